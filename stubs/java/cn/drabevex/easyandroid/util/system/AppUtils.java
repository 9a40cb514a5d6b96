/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: whether a
 * package is installed.
 */
package cn.drabevex.easyandroid.util.system;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static boolean hasInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
