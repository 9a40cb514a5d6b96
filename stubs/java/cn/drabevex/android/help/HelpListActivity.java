/*
 * Stand-in for the maker's app module cn.drabevex.android, which no registry serves: the help page,
 * a plain list of the app's help entries (string array help_list), numbered when showNumber is 1.
 */
package cn.drabevex.android.help;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

public class HelpListActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_list_activity);
        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.user_help_title);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        boolean number = TextUtils.equals(BundleUtils.getExtra(getIntent(), "showNumber", ""), "1");
        StringBuilder text = new StringBuilder();
        String[] entries = getResources().getStringArray(R.array.help_list);
        for (int i = 0; i < entries.length; i++) {
            text.append(number ? (i + 1) + ". " : "").append(entries[i]).append("\n\n");
        }
        ((TextView) ViewFindUtils.findView(view, R.id.help_list_text)).setText(text.toString().trim());
    }
}
