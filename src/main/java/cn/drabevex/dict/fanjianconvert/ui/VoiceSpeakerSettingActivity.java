/*
 * Shows VoiceSpeakerSettingFragment with a white navigation bar, but only when there is a current
 * user. When UserBaseUtils.getCurUser returns null, it finishes before setting any content.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.graphics.Color;
import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;

public class VoiceSpeakerSettingActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UserBaseUtils.getCurUser(this) == null) {
            finish();
            // The return keeps the layout and fragment from being added to an activity that is
            // already finishing.
            return;
        }

        setContentView(R.layout.blank_activity);

        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new VoiceSpeakerSettingFragment())
                .disallowAddToBackStack().commitNowAllowingStateLoss();

        activity.setNavigationBar(Color.WHITE, null, null);
    }
}
