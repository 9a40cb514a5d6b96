/*
 * Stand-in for the app's copy of an open-source text reader view (not served by any registry): the
 * reader's settings. The page padding and paragraph margin (px) are read at each layout; the
 * reading positions are kept per file.
 */
package cn.drabevex.dict.fanjianconvert.txtreader.main;

import android.content.Context;
import android.content.SharedPreferences;

public class TxtConfig {
    public static int Page_PaddingTop = 0;
    public static int Page_Paragraph_margin = 0;

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("txt_reader_config", Context.MODE_PRIVATE);
    }

    public static void saveIsOnVerticalPageMode(Context context, Boolean vertical) {
        preferences(context).edit().putBoolean("vertical_page_mode", vertical).apply();
    }

    public static void saveIsShowSpecialChar(Context context, Boolean show) {
        preferences(context).edit().putBoolean("show_special_char", show).apply();
    }
}
