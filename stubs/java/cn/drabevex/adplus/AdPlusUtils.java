/*
 * Stand-in for the maker's ad library cn.drabevex.adplus: the notice for a feature that only VIP
 * users have. No billing or ad reward is rebuilt, so it only explains and closes.
 */
package cn.drabevex.adplus;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import cn.drabevex.easyandroid.R;

public class AdPlusUtils {

    public static void showFreeForFunction(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.ad_plus_free_for_function)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }
}
