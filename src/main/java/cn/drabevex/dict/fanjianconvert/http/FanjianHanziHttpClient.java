/*
 * Builds the POST requests for the dictionary server. The five search methods differ only in their
 * path and parameter name, and all of them go through query. That helper adds the search_changyong
 * preference, the page size and a page number of at least 1. The detail and favourite requests
 * start from user instead, which carries the signed-in user's id. Each method returns the built
 * EasyHttpPost, which callers turn into a list stream with observeToEasyList.
 */
package cn.drabevex.dict.fanjianconvert.http;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.android.user.User;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.PreferencesUtils;

/**
 * The dictionary server's requests: searches and look-ups send the 常用 switch; favourites belong
 * to the signed-in user.
 */
public class FanjianHanziHttpClient {

    public static EasyHttpPost hanziQuery(Context context, String query, int count, int page) {
        return query(context, "/api/dict/hanziQuery", "query", query, count, page);
    }

    public static EasyHttpPost hanziQuerypy(Context context, String py, int count, int page) {
        return query(context, "/api/dict/hanziQuerypy", "py", py, count, page);
    }

    public static EasyHttpPost hanziQuerybs(Context context, String bushou, int count, int page) {
        return query(context, "/api/dict/hanziQuerybs", "bushou", bushou, count, page);
    }

    public static EasyHttpPost hanziQuerybh(Context context, String bihua, int count, int page) {
        return query(context, "/api/dict/hanziQuerybh", "bihua", bihua, count, page);
    }

    public static EasyHttpPost hanziQueryjg(Context context, String jiegou, int count, int page) {
        return query(context, "/api/dict/hanziQueryjg", "jiegou", jiegou, count, page);
    }

    /**
     * Unlike the searches, this request carries the user id and no search_changyong value.
     */
    public static EasyHttpPost hanziDetail(Context context, String zi) {
        ArrayMap<String, String> map = user(context);
        map.put("zi", zi);
        return EasyHttp.post(context).url("/api/dict/hanziDetail").params(map);
    }

    public static EasyHttpPost favoriteList(Context context, String type, String catalog) {
        ArrayMap<String, String> map = user(context);
        map.put("type", type);
        map.put("catalog", catalog);
        return EasyHttp.post(context).url("/api/dict/favoriteList").params(map);
    }

    public static EasyHttpPost favoriteAdd(Context context, String type, String zi, String catalog) {
        ArrayMap<String, String> map = user(context);
        map.put("type", type);
        map.put("zi", zi);
        map.put("catalog", catalog);
        return EasyHttp.post(context).url("/api/dict/favoriteAdd").params(map);
    }

    private static EasyHttpPost query(Context context, String url, String key, String value, int count, int page) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // The value is sent as stored: the stroke search writes "1" when its filter switch is on
        // and "" when it is off, and "" is also the default when nothing is saved.
        map.put("searchChangyong", PreferencesUtils.get(context, "search_changyong", ""));
        map.put(key, value);
        map.put("count", count + "");
        // Pages below 1 are sent as "1", so page 0 and page -2 both become "1", while page 3 stays
        // "3".
        map.put("page", page < 1 ? "1" : "" + page);
        return EasyHttp.post(context).url(url).params(map);
    }

    private static ArrayMap<String, String> user(Context context) {
        User user = UserBaseUtils.getCurUser(context);
        ArrayMap<String, String> map = new ArrayMap<>();
        // With no signed-in user the id is sent as an empty string rather than left out, so the
        // parameter is always present.
        map.put("userId", user == null ? "" : user.id);
        return map;
    }
}
