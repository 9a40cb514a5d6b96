/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: a colour
 * picker. A row of swatches fills in the code, which can also be typed as #RRGGBB or #AARRGGBB;
 * the positive button hands on the code and its colour when it parses.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class EasyColorPickDialogFragment extends DialogFragment {
    private static final String[] SWATCHES = {"#000000", "#444444", "#FFFFFF", "#FFFFD2", "#C7EDCC", "#DCE2F1", "#B71C1C", "#1565C0"};

    public interface OnColorSelectListener {
        void onColorSelected(EasyColorPickDialogFragment dialogFragment, String colorCode, int color);
    }

    private int positiveText;
    private OnColorSelectListener listener;
    private int negativeText;

    public static EasyColorPickDialogFragment newInstance() {
        return new EasyColorPickDialogFragment();
    }

    public EasyColorPickDialogFragment positiveButton(int resId, OnColorSelectListener listener) {
        positiveText = resId;
        this.listener = listener;
        return this;
    }

    public EasyColorPickDialogFragment negativeButton(int resId, Object unused) {
        negativeText = resId;
        return this;
    }

    public void show(Activity activity) {
        show(((FragmentActivity) activity).getSupportFragmentManager(), "EasyColorPickDialogFragment");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout swatches = new LinearLayout(requireContext());
        EditText code = new EditText(requireContext());
        code.setHint("#RRGGBB");
        for (String swatch : SWATCHES) {
            View view = new View(requireContext());
            view.setBackgroundColor(Color.parseColor(swatch));
            view.setOnClickListener(v -> code.setText(swatch));
            swatches.addView(view, new LinearLayout.LayoutParams(size, size, 1));
        }
        layout.addView(swatches);
        layout.addView(code);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity()).setView(layout);
        if (positiveText != 0) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                String text = code.getText().toString().trim();
                try {
                    int color = Color.parseColor(text);
                    if (listener != null) {
                        listener.onColorSelected(this, text, color);
                    }
                } catch (IllegalArgumentException ignored) {
                    // not a colour: nothing is chosen
                }
            });
        }
        if (negativeText != 0) {
            builder.setNegativeButton(negativeText, null);
        }
        return builder.create();
    }
}
