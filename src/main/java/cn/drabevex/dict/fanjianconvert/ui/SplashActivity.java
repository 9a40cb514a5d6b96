/*
 * Launch screen built on EasySplashActivity: the preload and version update hooks are left empty,
 * and getMainActivityIntent sends the launch on to MainActivity.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.content.Intent;

import cn.drabevex.android.preload.Preload;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.ui.EasySplashActivity;

public class SplashActivity extends EasySplashActivity {

    @Override
    public void onPreloadFinish(EasyListEvent<Preload> preloads) {
        // 自定义启动页预加载处理
    }

    @Override
    public void onVersionUpdate(long oldVersion, long curVersion) {
        // 自定义版本更新处理
    }

    @Override
    public Intent getMainActivityIntent() {
        return new Intent(this, MainActivity.class);
    }
}
