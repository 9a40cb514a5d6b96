/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: whether an
 * activity is gone.
 */
package cn.drabevex.easyandroid.util.system;

import android.app.Activity;

public class ActivityUtils {

    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
