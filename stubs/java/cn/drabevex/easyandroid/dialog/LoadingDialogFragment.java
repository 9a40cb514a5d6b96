/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: a modal
 * progress dialog with a text.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class LoadingDialogFragment extends DialogFragment {
    private static final String TAG = "LoadingDialogFragment";
    private int text;

    public static LoadingDialogFragment newInstance() {
        return new LoadingDialogFragment();
    }

    public LoadingDialogFragment text(int resId) {
        text = resId;
        return this;
    }

    public void show(Activity activity) {
        setCancelable(false);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, TAG).commitNowAllowingStateLoss();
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
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(requireContext()));
        TextView textView = new TextView(requireContext());
        textView.setPadding(padding, 0, 0, 0);
        if (text != 0) {
            textView.setText(text);
        }
        layout.addView(textView);
        return new AlertDialog.Builder(requireActivity()).setView(layout).create();
    }
}
