/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: an alert
 * dialog built by chained setters; one is shown at a time per activity.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class EasyAlertDialogFragment extends DialogFragment {
    private static final String TAG = "EasyAlertDialogFragment";

    public interface OnClickListener {
        void onClick(EasyAlertDialogFragment dialogFragment, int which);
    }

    private int title;
    private CharSequence message;
    private int messageRes;
    private View view;
    private String[] items;
    private OnClickListener itemsListener;
    private int positiveText;
    private OnClickListener positiveListener;
    private int negativeText;
    private OnClickListener negativeListener;

    public static EasyAlertDialogFragment newInstance() {
        return new EasyAlertDialogFragment();
    }

    public EasyAlertDialogFragment title(int resId) {
        title = resId;
        return this;
    }

    public EasyAlertDialogFragment message(int resId) {
        messageRes = resId;
        return this;
    }

    public EasyAlertDialogFragment message(CharSequence text) {
        message = text;
        return this;
    }

    public EasyAlertDialogFragment view(View view) {
        this.view = view;
        return this;
    }

    public EasyAlertDialogFragment items(String[] items, OnClickListener listener) {
        this.items = items;
        itemsListener = listener;
        return this;
    }

    public EasyAlertDialogFragment positiveButton(int resId, OnClickListener listener) {
        positiveText = resId;
        positiveListener = listener;
        return this;
    }

    public EasyAlertDialogFragment negativeButton(int resId, OnClickListener listener) {
        negativeText = resId;
        negativeListener = listener;
        return this;
    }

    public void show(Activity activity) {
        show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
    }

    public static void dismissCurrent(Activity activity) {
        Fragment current = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(TAG);
        if (current instanceof DialogFragment) {
            ((DialogFragment) current).dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        if (title != 0) {
            builder.setTitle(title);
        }
        if (messageRes != 0) {
            builder.setMessage(messageRes);
        } else if (message != null) {
            builder.setMessage(message);
        }
        if (view != null) {
            builder.setView(view);
        }
        if (items != null) {
            builder.setItems(items, (dialog, which) -> {
                if (itemsListener != null) {
                    itemsListener.onClick(this, which);
                }
            });
        }
        if (positiveText != 0) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                if (positiveListener != null) {
                    positiveListener.onClick(this, which);
                }
            });
        }
        if (negativeText != 0) {
            builder.setNegativeButton(negativeText, (dialog, which) -> {
                if (negativeListener != null) {
                    negativeListener.onClick(this, which);
                }
            });
        }
        return builder.create();
    }
}
