/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: requests
 * to the dictionary server. The server's address is a setting: the string easy_http_host, unless
 * setHost has changed it (the tests point it at their own server on this machine).
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;

import cn.drabevex.easyandroid.R;

public class EasyHttp {
    private static String host;

    public static EasyHttpPost post(Context context) {
        return new EasyHttpPost(getHost(context));
    }

    public static void setHost(String host) {
        EasyHttp.host = host;
    }

    public static String getHost(Context context) {
        return host != null ? host : context.getString(R.string.easy_http_host);
    }
}
