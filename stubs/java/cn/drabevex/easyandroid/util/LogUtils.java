/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: logging.
 */
package cn.drabevex.easyandroid.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "EasyAndroid";

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable throwable, String message) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
