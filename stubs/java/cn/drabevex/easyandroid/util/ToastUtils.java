/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: short
 * toasts.
 */
package cn.drabevex.easyandroid.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
