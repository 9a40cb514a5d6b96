package cn.drabevex.dict.fanjianconvert.util;

import android.content.Context;

import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;

/**
 * The one convert type the translate screen, the file converter and the reader share: "exchange",
 * "s2t" or "t2s". Each value is also the suffix of the buttons' view ids and of the label strings
 * fanjian_convert_mode_<type>.
 */
public class FanjianConvertUtils {

    public static String getConvertType(Context context) {
        return PreferencesUtils.get(context, "fanjian_convert_type", "exchange");
    }

    public static void setConvertType(Context context, String type) {
        PreferencesUtils.set(context, "fanjian_convert_type", type);
    }

    public static CharSequence getConvertTypeText(Context context) {
        return context.getString(ResourceUtils.getStringId(context, "fanjian_convert_mode_" + getConvertType(context)));
    }
}
