/*
 * Hosts a UserFragment under a title bar with a back action, and closes with a slide animation.
 * Each time it resumes, it finishes itself if the "restart_app" preference equals 1.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.os.Bundle;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

public class UserActivity extends EasyActivity {
    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_activity);

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        // commitNowAllowingStateLoss adds the fragment at once, with no back stack entry, even if
        // state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.user_mine_layout, new UserFragment())
                .disallowAddToBackStack().commitNowAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, not only at creation, so a flag set on another screen closes
        // this one when the user comes back.
        if (PreferencesUtils.get(this, "restart_app", 0) == 1) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Every call to finish, including the one in onResume, uses the left-in and right-out
        // slide animations.
        super.finish(cn.drabevex.android.R.anim.easy_push_left_in, cn.drabevex.android.R.anim.easy_push_right_out);
    }
}
