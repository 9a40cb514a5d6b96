package cn.drabevex.dict.fanjianconvert.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;

/**
 * The history of converted texts, output file paths and web addresses, newest first. Adding an
 * entry again moves it to the top; blank text is not kept. The search history is kept the same
 * way under its own key.
 */
public class FanjianHistoryUtils {
    private static final String KEY = "fanjian_history";
    private static final int MAX = 200;

    public static void add(Context context, String text) {
        add(context, KEY, MAX, text);
    }

    /** Adds the text at the top of the list kept under key, which keeps at most max entries. */
    static void add(Context context, String key, int max, String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return;
        }
        List<String> list = list(context, key);
        list.remove(text);
        list.add(0, text);
        save(context, key, list.size() > max ? list.subList(0, max) : list);
    }

    public static List<String> list(Context context) {
        return list(context, KEY);
    }

    static List<String> list(Context context, String key) {
        List<String> list = GsonUtils.fromJsonArray(PreferencesUtils.get(context, key, "[]"), String.class);
        return list == null ? new ArrayList<>() : list;
    }

    public static void remove(Context context, String text) {
        List<String> list = list(context);
        list.remove(text);
        save(context, KEY, list);
    }

    public static void clear(Context context) {
        save(context, KEY, new ArrayList<>());
    }

    static void save(Context context, String key, List<String> list) {
        PreferencesUtils.set(context, key, GsonUtils.toJson(list));
    }
}
