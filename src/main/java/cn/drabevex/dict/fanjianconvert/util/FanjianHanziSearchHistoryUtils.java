package cn.drabevex.dict.fanjianconvert.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;

/**
 * The characters looked up in the search screen, newest first, at most 30.
 */
public class FanjianHanziSearchHistoryUtils {
    private static final String KEY = "fanjian_hanzi_search_history";
    private static final int MAX = 30;

    public static void historyAdd(Context context, String zi) {
        if (TextUtils.isEmpty(zi)) {
            return;
        }
        List<String> list = historyList(context);
        list.remove(zi);
        list.add(0, zi);
        PreferencesUtils.set(context, KEY, GsonUtils.toJson(list.size() > MAX ? list.subList(0, MAX) : list));
    }

    public static void historyClear(Context context) {
        PreferencesUtils.set(context, KEY, "[]");
    }

    public static List<String> historyList(Context context) {
        return GsonUtils.fromJsonArray(PreferencesUtils.get(context, KEY, "[]"), String.class);
    }
}
