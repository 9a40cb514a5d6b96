/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: the status
 * bar height.
 */
package cn.drabevex.easyandroid.util.statusbar;

import android.content.Context;

public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
