/*
 * Collects download options as extras on one Intent through chainable setters; start then checks
 * that a url is set and the network is connected before starting DownloadService with that Intent.
 */
package com.dalviria.easyandroid.http.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.j.Logger;
import com.dalviria.easyandroid.j.NetworkUtil;
import com.dalviria.easyandroid.j.ToastUtil;

public class DownloadIntent {

    /**
     * Every setter writes into this one instance, so setting a key again replaces its earlier
     * value, and repeated start calls send the same extras.
     */
    private Intent intent = new Intent();

    public DownloadIntent url(String url) {
        intent.putExtra("url", url);
        return this;
    }

    public DownloadIntent dir(String dir) {
        intent.putExtra("dir", dir);
        return this;
    }

    public DownloadIntent fileName(String fileName) {
        intent.putExtra("fileName", fileName);
        return this;
    }

    public DownloadIntent showNotification(boolean showNotification) {
        intent.putExtra("showNotification", showNotification);
        return this;
    }

    public DownloadIntent autoOpen(boolean autoOpen) {
        intent.putExtra("autoOpen", autoOpen);
        return this;
    }

    public void start(Context context) {
        // A missing or empty url returns here before the network check, so no service is started.
        if (TextUtils.isEmpty(intent.getStringExtra("url"))) {
            ToastUtil.show(context, "url is empty");
            Logger.e("extra url is empty");
            return;
        }
        if (!NetworkUtil.isConnected(context)) {
            ToastUtil.show(context, R.string.tips_no_network);
            Logger.e("network is not connected");
            return;
        }
        // The target class is set only once both checks have passed.
        intent.setClass(context, DownloadService.class);
        context.startService(intent);
    }
}
