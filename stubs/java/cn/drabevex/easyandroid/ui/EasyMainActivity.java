/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: the main
 * screen, a view pager over a bottom navigation bar; back can ask before leaving the app.
 */
package cn.drabevex.easyandroid.ui;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.R;

public class EasyMainActivity extends EasyActivity {
    protected boolean showExitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_main_activity);
    }

    @Override
    public void onBackPressed() {
        if (!showExitDialog) {
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.easy_exit_message)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> finish())
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
