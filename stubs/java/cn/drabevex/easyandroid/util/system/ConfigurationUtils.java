/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: applies
 * the font scale chosen in the settings (pref "font_scale", 1 by default).
 */
package cn.drabevex.easyandroid.util.system;

import android.app.Activity;
import android.content.res.Configuration;

import cn.drabevex.easyandroid.util.PreferencesUtils;

public class ConfigurationUtils {

    @SuppressWarnings("deprecation")
    public static void updateFontScale(Activity activity) {
        float scale = PreferencesUtils.get(activity, "font_scale", 1f);
        Configuration configuration = activity.getResources().getConfiguration();
        if (configuration.fontScale != scale) {
            configuration.fontScale = scale;
            activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        }
    }
}
