/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: the base
 * activity with the members the app calls.
 */
package cn.drabevex.easyandroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class EasyActivity extends AppCompatActivity {
    protected EasyActivity activity;
    /** The content root, set by setContentView. */
    protected View view;
    /** The theme colour as "#RRGGBB", from the colour titlebar_background. */
    protected String themeColor;
    private boolean hasInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        themeColor = String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(this, R.color.titlebar_background));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(android.R.id.content), false));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.view = view;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // runs once, after onCreate has built the screen
        if (!isFinishing() && !hasInit) {
            hasInit = true;
            onInitData();
        }
    }

    public void onInitData() {
    }

    /** Whether activity results are handed on to this screen's fragments. */
    public boolean isActivityResultToFragment() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isActivityResultToFragment()) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public boolean hasInit() {
        return hasInit;
    }

    public void setStatusBar(int color, Object unused) {
        getWindow().setStatusBarColor(color);
    }

    public void setNavigationBar(int color, View anchor, Object unused) {
        getWindow().setNavigationBarColor(color);
    }

    public void finish(int enterAnim, int exitAnim) {
        super.finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * A library screen can be replaced by the app: a string resource named after the class, dots
     * as underscores, holds the class that is started instead.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (intent.getComponent() != null && getPackageName().equals(intent.getComponent().getPackageName())) {
            int id = getResources().getIdentifier(intent.getComponent().getClassName().replace('.', '_'), "string", getPackageName());
            if (id != 0) {
                intent.setClassName(this, getString(id));
            }
        }
        super.startActivityForResult(intent, requestCode, options);
    }
}
