/*
 * Adds one switch to the settings screen that decides whether the app may read the clipboard, and
 * stores the choice under "setting_fanjian_clipboard_dialog_switch". The listener is attached
 * before the initial state is set, and it does nothing until hasInit() is true. In store verify
 * mode the switch is hidden and the listener returns early. Turning the switch on first reads the
 * clipboard through ClipboardUtils, and the type that comes back decides the stored value and the
 * final switch state.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.ui.EasySettingActivity;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;

public class SettingActivity extends EasySettingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SwitchCompat expressSearchDialogSwitch = ViewFindUtils.findView(view, R.id.setting_fanjian_clipboard_dialog_switch);
        expressSearchDialogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returns without writing preferences while hasInit() is false.
                if (!hasInit()) {
                    return;
                }
                if (EasyPreferences.isStoreVerify(activity)) {
                    return;
                }
                if (isChecked) {
                    ClipboardUtils.getClipboardText(activity, new ClipboardUtils.ClipboardListener<CharSequence>() {
                        @Override
                        public void onClipboard(int type, CharSequence data) {
                            PreferencesUtils.set(activity, "setting_fanjian_clipboard_dialog_switch", type + "");
                            ClipboardUtils.allowUseClipboard(activity, type);
                            // If type is not 1, the switch turns back off, which runs this
                            // listener again with isChecked false and stores "0".
                            expressSearchDialogSwitch.setChecked(type == 1);
                        }
                    });
                } else {
                    PreferencesUtils.set(activity, "setting_fanjian_clipboard_dialog_switch", "0");
                    ClipboardUtils.allowUseClipboard(activity, 0);
                }
            }
        });
        // On only when the stored value is "1" (the default when nothing is stored) and
        // allowUseClipboard returns nonzero; e.g. stored "1" with allowUseClipboard 0 shows the
        // switch off.
        expressSearchDialogSwitch.setChecked(TextUtils.equals(PreferencesUtils.get(activity, "setting_fanjian_clipboard_dialog_switch", "1"), "1") && ClipboardUtils.allowUseClipboard(activity) != 0);
        // Hidden in store verify mode, matching the early return in the listener.
        expressSearchDialogSwitch.setVisibility(EasyPreferences.isStoreVerify(activity) ? View.GONE : View.VISIBLE);
    }
}
