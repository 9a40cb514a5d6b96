/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: the
 * settings screen, on the app's layout setting_activity. An app can put its own subclass in its
 * place through the string cn_drabevex_easyandroid_ui_EasySettingActivity.
 */
package cn.drabevex.easyandroid.ui;

import android.os.Bundle;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

public class EasySettingActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.easy_setting_title);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
    }
}
