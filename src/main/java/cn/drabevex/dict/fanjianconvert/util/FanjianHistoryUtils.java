package cn.drabevex.dict.fanjianconvert.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;

/**
 * The history of converted texts, output file paths and web addresses, newest first. Adding an
 * entry again moves it to the top; blank text is not kept.
 */
public class FanjianHistoryUtils {
    private static final String KEY = "fanjian_history";
    private static final int MAX = 200;

    public static void add(Context context, String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return;
        }
        List<String> list = list(context);
        list.remove(text);
        list.add(0, text);
        save(context, list.size() > MAX ? list.subList(0, MAX) : list);
    }

    public static List<String> list(Context context) {
        List<String> list = GsonUtils.fromJsonArray(PreferencesUtils.get(context, KEY, "[]"), String.class);
        return list == null ? new ArrayList<>() : list;
    }

    public static void remove(Context context, String text) {
        List<String> list = list(context);
        list.remove(text);
        save(context, list);
    }

    public static void clear(Context context) {
        save(context, new ArrayList<>());
    }

    private static void save(Context context, List<String> list) {
        PreferencesUtils.set(context, KEY, GsonUtils.toJson(list));
    }
}
