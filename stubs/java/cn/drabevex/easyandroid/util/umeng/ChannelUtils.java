/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: the
 * distribution channel, from the manifest's UMENG_CHANNEL meta-data.
 */
package cn.drabevex.easyandroid.util.umeng;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtils {

    public static boolean isChannelGoogle(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && "google".equalsIgnoreCase(info.metaData.getString("UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
