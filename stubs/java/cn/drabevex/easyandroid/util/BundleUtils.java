/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: typed
 * reads of intent extras and fragment arguments, falling back to the default.
 */
package cn.drabevex.easyandroid.util;

import android.content.Intent;
import android.os.Bundle;

public class BundleUtils {

    public static <T> T getExtra(Intent intent, String key, T defaultValue) {
        return getExtra(intent == null ? null : intent.getExtras(), key, defaultValue);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getExtra(Bundle bundle, String key, T defaultValue) {
        if (bundle == null || bundle.get(key) == null) {
            return defaultValue;
        }
        Object value = bundle.get(key);
        if (defaultValue instanceof String && !(value instanceof String)) {
            value = value.toString();
        }
        if (defaultValue != null && !defaultValue.getClass().isInstance(value)
                && !(defaultValue instanceof CharSequence && value instanceof CharSequence)) {
            return defaultValue;
        }
        return (T) value;
    }
}
