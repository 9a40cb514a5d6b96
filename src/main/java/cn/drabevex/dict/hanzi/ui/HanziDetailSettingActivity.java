/*
 * Settings screen for the character detail page. Each switch reads a boolean preference when the
 * screen is built and writes it back on every toggle. The background row stores a color string,
 * and two other rows open the voice and general setting screens. Pressing back always sets
 * RESULT_OK for a caller that started this screen for a result, whether or not anything changed.
 * onResume checks a one-shot "restart_app" preference flag and relaunches the app when it is set.
 */
package cn.drabevex.dict.hanzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyColorPickDialogFragment;
import cn.drabevex.easyandroid.util.PrefsUtils;
import cn.drabevex.easyandroid.util.app.ActivityUtils;
import cn.drabevex.easyandroid.util.app.RestartUtils;
import cn.drabevex.easyandroid.ui.EasySettingActivity;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

public class HanziDetailSettingActivity extends EasyActivity {
    @Override public void onBackPressed() {
        // This is set before super.onBackPressed finishes the activity, so the caller receives
        // RESULT_OK. The result does not say which setting changed, or whether any did.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override protected void onResume() {
        super.onResume();
        // The flag is reset to 0 before the launch intent starts, so the relaunched app does not
        // trigger another restart. This screen then finishes. The check runs on every resume,
        // including on return from the voice or general setting screens, so a flag raised while
        // those were open is acted on here.
        if (!ActivityUtils.isFinishing(activity) && PrefsUtils.getInt(activity, "restart_app", 0) == 1) {
            PrefsUtils.putInt(activity, "restart_app", 0);
            startActivity(RestartUtils.getLaunchIntent(activity, getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hanzi_detail_setting_activity);
        TitleBar titleBar = (TitleBar) ViewBinder.findView(rootView, R.id.titlebar);
        // The title bar is optional in the layout; without it the screen still works, just with no
        // title or back action.
        if (titleBar != null) {
            titleBar.setTitle(R.string.setting_show_title);
            titleBar.setLeftAction(new TitleBar.TitleBackAction(activity));
        }
        ViewBinder.setOnClickListener(rootView, R.id.setting_voice_speaker, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice settings are a separate screen. Returning from it resumes this one, which
                // runs the restart_app check again.
                startActivity(new Intent(activity, VoiceSpeakerSettingActivity.class));
            }
        });
        ViewBinder.setOnClickListener(rootView, R.id.setting_read_background_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two arrays are parallel by index: choosing items[i] stores colors[i]. Only
                // indices 0 to 5 are ever read from colors, because choice 6 opens the picker
                // instead of indexing the array.
                String[] colors = new String[]{"#E3EDCD", "#C7EDCC", "#FAF9DE", "#DCE2F1", "#EAEAEF", "#FFFFFF", ""};
                String[] items = new String[]{activity.getString(R.string.setting_eye_protection_color_0), activity.getString(R.string.setting_eye_protection_color_1), activity.getString(R.string.setting_eye_protection_color_2), activity.getString(R.string.setting_eye_protection_color_3), activity.getString(R.string.setting_eye_protection_color_4), activity.getString(R.string.setting_eye_protection_color_5), activity.getString(R.string.setting_eye_protection_color_6)};
                EasyAlertDialogFragment.newInstance().setItems(items, new EasyAlertDialogFragment.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(EasyAlertDialogFragment dialog, int which) {
                        // first six entries are preset colors, the last one opens the color picker
                        if (which <= 5) {
                            PrefsUtils.putString(activity, "read_background", colors[which]);
                            // The swatch is redrawn from the stored value, not from colors[which],
                            // so it always reflects what preferences now hold. Color.parseColor
                            // throws IllegalArgumentException for a string it cannot parse.
                            ViewBinder.setBackgroundColor(rootView, R.id.setting_read_background, Color.parseColor(PrefsUtils.getString(activity, "read_background", "#FFFFFF")));
                        }
                        if (which == 6) {
                            // The picker's color string is stored exactly as returned. Cancel
                            // passes no listener and nothing is written, so the previous color
                            // stays.
                            EasyColorPickDialogFragment.newInstance().setPositiveButton(R.string.dialog_ok, new EasyColorPickDialogFragment.OnColorPickedListener() {
                                @Override
                                public void onColorPicked(EasyColorPickDialogFragment dialog, String color, int colorInt) {
                                    PrefsUtils.putString(activity, "read_background", color);
                                    ViewBinder.setBackgroundColor(rootView, R.id.setting_read_background, Color.parseColor(PrefsUtils.getString(activity, "read_background", "#FFFFFF")));
                                }
                            }).setNegativeButton(R.string.dialog_cancel, null)
                                    .show(activity);
                        }
                    }
                }).show(activity);
            }
        });
        // This sets the initial swatch when the screen opens. With nothing stored, the read falls
        // back to "#FFFFFF" (white).
        ViewBinder.setBackgroundColor(rootView, R.id.setting_read_background, Color.parseColor(PrefsUtils.getString(activity, "read_background", "#FFFFFF")));


        // The switches are looked up through the activity rather than rootView. setChecked runs
        // before the listener is attached, so loading the saved state does not trigger a write.
        SwitchCompat showZhuyin = (SwitchCompat) ViewBinder.findView(activity, R.id.setting_show_zhuyin);
        // This is the only switch whose default is false. Until it is first toggled, it shows off.
        showZhuyin.setChecked(PrefsUtils.getBoolean(activity, "setting_show_zhuyin", false));
        showZhuyin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written at once. Leaving the screen does not save anything extra;
                // back only sets the result.
                PrefsUtils.putBoolean(activity, "setting_show_zhuyin", isChecked);
            }
        });

        // The remaining nine switches follow the same pattern, each defaulting to true. Each
        // preference key is spelled the same as its view id, e.g. R.id.setting_show_cangjie and
        // "setting_show_cangjie".
        SwitchCompat showCangjie = (SwitchCompat) ViewBinder.findView(activity, R.id.setting_show_cangjie);
        showCangjie.setChecked(PrefsUtils.getBoolean(activity, "setting_show_cangjie", true));
        showCangjie.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putBoolean(activity, "setting_show_cangjie", isChecked);
            }
        });

        SwitchCompat showUnicode = (SwitchCompat) ViewBinder.findView(activity, R.id.setting_show_unicode);
        // A default of true here means the switch shows on until the user first turns it off.
        showUnicode.setChecked(PrefsUtils.getBoolean(activity, "setting_show_unicode", true));
        showUnicode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putBoolean(activity, "setting_show_unicode", isChecked);
            }
        });

        SwitchCompat showSijiao = (SwitchCompat) ViewBinder.findView(activity, R.id.setting_show_sijiao);
        showSijiao.setChecked(PrefsUtils.getBoolean(activity, "setting_show_sijiao", true));
        showSijiao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putBoolean(activity, "setting_show_sijiao", isChecked);
            }
        });

        SwitchCompat showZhengma = (SwitchCompat) ViewBinder.findView(activity, R.id.setting_show_zhengma);
        showZhengma.setChecked(PrefsUtils.getBoolean(activity, "setting_show_zhengma", true));
        showZhengma.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putBoolean(activity, "setting_show_zhengma", isChecked);
            }
        });

        SwitchCompat showBishun = (SwitchCompat) ViewBinder.findView(activity, R.id.setting_show_bishun);
        showBishun.setChecked(PrefsUtils.getBoolean(activity, "setting_show_bishun", true));
        showBishun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putBoolean(activity, "setting_show_bishun", isChecked);
            }
        });

        SwitchCompat showXxjs = (SwitchCompat) ViewBinder.findView(activity, R.id.setting_show_xxjs);
        showXxjs.setChecked(PrefsUtils.getBoolean(activity, "setting_show_xxjs", true));
        showXxjs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putBoolean(activity, "setting_show_xxjs", isChecked);
            }
        });

        SwitchCompat showKxzd = (SwitchCompat) ViewBinder.findView(activity, R.id.setting_show_kxzd);
        showKxzd.setChecked(PrefsUtils.getBoolean(activity, "setting_show_kxzd", true));
        showKxzd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putBoolean(activity, "setting_show_kxzd", isChecked);
            }
        });

        SwitchCompat showSwjz = (SwitchCompat) ViewBinder.findView(activity, R.id.setting_show_swjz);
        showSwjz.setChecked(PrefsUtils.getBoolean(activity, "setting_show_swjz", true));
        showSwjz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putBoolean(activity, "setting_show_swjz", isChecked);
            }
        });

        SwitchCompat showEnglish = (SwitchCompat) ViewBinder.findView(activity, R.id.setting_show_english);
        showEnglish.setChecked(PrefsUtils.getBoolean(activity, "setting_show_english", true));
        showEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putBoolean(activity, "setting_show_english", isChecked);
            }
        });

        ViewBinder.setOnClickListener(rootView, R.id.setting_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // General settings open on a separate screen. As with voice settings, the
                // restart_app flag is checked when this screen resumes.
                startActivity(new Intent(activity, EasySettingActivity.class));
            }
        });

    }
}
