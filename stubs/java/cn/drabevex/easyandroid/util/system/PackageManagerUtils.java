/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: a
 * package's launch intent (null when it has none).
 */
package cn.drabevex.easyandroid.util.system;

import android.content.Context;
import android.content.Intent;

public class PackageManagerUtils {

    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
