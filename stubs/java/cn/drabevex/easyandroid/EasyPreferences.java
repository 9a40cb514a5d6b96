/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: library
 * flags. Store-verify mode (the app under a store's review) lets member-only settings through, so
 * this stand-in keeps it off, always.
 */
package cn.drabevex.easyandroid;

import android.content.Context;

public class EasyPreferences {

    public static boolean isStoreVerify(Context context) {
        return false;
    }
}
