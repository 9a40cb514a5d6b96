/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: the launch
 * screen. It shows the app name, reports a changed version and the (empty) preload, then opens the
 * main screen.
 */
package cn.drabevex.easyandroid.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import cn.drabevex.android.preload.Preload;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.R;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.PreferencesUtils;

public abstract class EasySplashActivity extends EasyActivity {
    private static final long SPLASH_MILLIS = 800;

    public abstract void onPreloadFinish(EasyListEvent<Preload> preloads);

    public abstract void onVersionUpdate(long oldVersion, long curVersion);

    public abstract Intent getMainActivityIntent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_splash_activity);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        long oldVersion = PreferencesUtils.get(activity, "easy_version_code", 0L);
        long curVersion = versionCode();
        if (oldVersion != curVersion) {
            PreferencesUtils.set(activity, "easy_version_code", curVersion);
            onVersionUpdate(oldVersion, curVersion);
        }
        onPreloadFinish(new EasyListEvent<>(0, "", new ArrayList<>(), null));
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isFinishing()) {
                startActivity(getMainActivityIntent());
                finish();
            }
        }, SPLASH_MILLIS);
    }

    private long versionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
