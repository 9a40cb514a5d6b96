/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: drops a
 * click that follows the previous one within 500 ms.
 */
package cn.drabevex.easyandroid.util;

import android.os.SystemClock;

public class ClickUtils {
    private static long lastClick = -1000;

    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now >= lastClick && now - lastClick < 500;
        lastClick = now;
        return fast;
    }
}
