/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: clipboard
 * access behind the user's consent. The consent is stored (1 allowed, 0 refused, unset until
 * asked); it is asked for once, and again only when the settings screen turns clipboard use back
 * on. Listeners hear status 1 with the text when reading is allowed, else 0 with null.
 */
package cn.drabevex.easyandroid.util.system;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import cn.drabevex.easyandroid.R;
import cn.drabevex.easyandroid.ui.EasySettingActivity;
import cn.drabevex.easyandroid.util.PreferencesUtils;

public class ClipboardUtils {
    private static final String KEY = "easy_allow_use_clipboard";

    public interface ClipboardListener<T> {
        void onClipboard(int status, T data);
    }

    public static int allowUseClipboard(Context context) {
        return PreferencesUtils.get(context, KEY, -1);
    }

    public static void allowUseClipboard(Context context, int type) {
        PreferencesUtils.set(context, KEY, type);
    }

    public static void getClipboardText(Activity activity, ClipboardListener<CharSequence> listener) {
        int allow = allowUseClipboard(activity);
        if (allow == 1) {
            listener.onClipboard(1, read(activity));
        } else if (allow == 0 && !(activity instanceof EasySettingActivity)) {
            listener.onClipboard(0, null);
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.dialog_allow_use_clipboard_message)
                    .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                        allowUseClipboard(activity, 1);
                        listener.onClipboard(1, read(activity));
                    })
                    .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> {
                        allowUseClipboard(activity, 0);
                        listener.onClipboard(0, null);
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    public static void copyToClipboard(Context context, String text, ClipboardListener<CharSequence> listener) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
        if (listener != null) {
            listener.onClipboard(1, text);
        }
    }

    private static CharSequence read(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager.getPrimaryClip();
        return clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(context);
    }
}
