/*
 * Keeps the characters looked up in the search screen in the same kind of preference list as the
 * convert history, but under its own key and cap. FanjianHistoryUtils.add drops blank input, moves
 * a repeat to the top and trims to the cap.
 */
package cn.drabevex.dict.fanjianconvert.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The characters looked up in the search screen, newest first, at most 30.
 */
public class FanjianHanziSearchHistoryUtils {
    private static final String KEY = "fanjian_hanzi_search_history";
    private static final int MAX = 30;

    public static void historyAdd(Context context, String zi) {
        FanjianHistoryUtils.add(context, KEY, MAX, zi);
    }

    public static void historyClear(Context context) {
        FanjianHistoryUtils.save(context, KEY, new ArrayList<>());
    }

    public static List<String> historyList(Context context) {
        return FanjianHistoryUtils.list(context, KEY);
    }
}
