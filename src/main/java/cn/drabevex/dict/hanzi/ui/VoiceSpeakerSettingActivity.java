/*
 * Hosts VoiceSpeakerSettingFragment in blank_activity and finishes at once when UserUtils reports
 * no current user.
 */
package cn.drabevex.dict.hanzi.ui;

import android.os.Bundle;

import cn.drabevex.android.user.UserUtils;
import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.easyandroid.EasyActivity;

public class VoiceSpeakerSettingActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserUtils.getCurrentUser(this) == null) {
            // The return keeps setContentView and the fragment transaction from running after
            // finish.
            finish();
            return;
        }
        setContentView(R.layout.blank_activity);
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new VoiceSpeakerSettingFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
    }
}
