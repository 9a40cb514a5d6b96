/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: opens an
 * app's page in the app store.
 */
package cn.drabevex.easyandroid.util.system;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketUtils {

    public static void openAppDetail(Context context, String packageName, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no store on this device
        }
    }
}
