/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: library
 * flags. Store-verify mode (the app under a store's review) is off unless the pref says so.
 */
package cn.drabevex.easyandroid;

import android.content.Context;

import cn.drabevex.easyandroid.util.PreferencesUtils;

public class EasyPreferences {

    public static boolean isStoreVerify(Context context) {
        return PreferencesUtils.get(context, "easy_store_verify", false);
    }
}
