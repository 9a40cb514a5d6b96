/*
 * Settings screen for the character detail view: it wires a title bar, links to a speaker settings
 * screen and a general settings screen, a read background color chooser and ten on/off switches,
 * all backed by PreferencesUtils keys. Each switch is set from its stored value when the screen is
 * created and writes its key back on every change. The background color is stored as a color
 * string under "read_background" and drawn onto a swatch view at creation and after each choice.
 * Leaving with Back returns RESULT_OK, and each resume checks a "restart_app" flag that can
 * relaunch the whole app.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyColorPickDialogFragment;
import cn.drabevex.easyandroid.ui.EasySettingActivity;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

/**
 * Relies on the activity and view members inherited from EasyActivity for every lookup, preference
 * call and dialog below.
 */
public class FanjianHanziDetailSettingActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the lookups below, because they search this layout for
        // their ids.
        setContentView(R.layout.fanjian_hanzi_detail_setting_activity);

        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        // The title bar is treated as optional, but the switches further down are used without a
        // null check, so the layout must contain every switch id.
        if(titleBar != null){
            titleBar.setTitle(R.string.setting_show_title);
            titleBar.setLeftAction(new TitleBar.BackAction(activity));
        }

        ViewFindUtils.setOnClickListener(view, R.id.setting_voice_speaker, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, VoiceSpeakerSettingActivity.class));
            }
        });

        ViewFindUtils.setOnClickListener(view, R.id.setting_read_background_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the last entry opens the custom color picker instead of a preset
                final String[] colors = new String[]{"#E3EDCD", "#C7EDCC", "#FAF9DE", "#DCE2F1", "#EAEAEF", "#FFFFFF", ""};
                // Labels for the dialog, index-aligned with colors: the label the user taps at
                // position i selects colors[i], so both arrays must keep the same seven entries in
                // the same order.
                String[] items = new String[]{
                        activity.getString(cn.drabevex.android.R.string.setting_eye_protection_color_0),
                        activity.getString(cn.drabevex.android.R.string.setting_eye_protection_color_1),
                        activity.getString(cn.drabevex.android.R.string.setting_eye_protection_color_2),
                        activity.getString(cn.drabevex.android.R.string.setting_eye_protection_color_3),
                        activity.getString(cn.drabevex.android.R.string.setting_eye_protection_color_4),
                        activity.getString(cn.drabevex.android.R.string.setting_eye_protection_color_5),
                        activity.getString(cn.drabevex.android.R.string.setting_eye_protection_color_6),
                };
                EasyAlertDialogFragment.newInstance().items(items, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        // Positions 0 to 5 store a preset, for example which = 2 stores "#FAF9DE";
                        // position 6 is never stored and opens the picker instead.
                        if(which <= 5){
                            PreferencesUtils.set(activity, "read_background", colors[which]);
                            // The swatch is repainted from the stored value rather than from
                            // colors[which], so it always shows what was actually saved, falling
                            // back to "#FFFFFF" when the key is absent.
                            ViewFindUtils.setBackgroundColor(view, R.id.setting_read_background, Color.parseColor(PreferencesUtils.get(activity, "read_background", "#FFFFFF")));
                        }
                        if(which == 6){
                            // The picker is a second dialog shown from inside the first dialog's
                            // callback, so the list dialog's choice and the custom color are two
                            // separate steps.
                            EasyColorPickDialogFragment.newInstance()
                                    .positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyColorPickDialogFragment.OnColorSelectListener() {
                                        @Override
                                        public void onColorSelected(EasyColorPickDialogFragment fragment, String color, int colorInt) {
                                            // The picked string is stored as given, and the next
                                            // line passes it to Color.parseColor, so it must be in
                                            // a form that method accepts, such as "#RRGGBB", or
                                            // parsing throws IllegalArgumentException.
                                            PreferencesUtils.set(activity, "read_background", color);
                                            ViewFindUtils.setBackgroundColor(view, R.id.setting_read_background, Color.parseColor(PreferencesUtils.get(activity, "read_background", "#FFFFFF")));
                                        }
                                    })
                                    .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                                    .show(activity);
                        }
                    }
                }).show(activity);
            }
        });

        // Paints the swatch once at startup so it reflects the saved choice before the user opens
        // the dialog.
        ViewFindUtils.setBackgroundColor(view, R.id.setting_read_background, Color.parseColor(PreferencesUtils.get(activity, "read_background", "#FFFFFF")));

        SwitchCompat showZhuyin = ViewFindUtils.findView(activity, R.id.setting_show_zhuyin);
        // This is the only switch whose default is false; all the others default to true when
        // their key has never been written.
        showZhuyin.setChecked(PreferencesUtils.get(activity, "setting_show_zhuyin", false));
        // The listener is attached after setChecked, so loading the saved state does not fire it
        // and write the same value back.
        showZhuyin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.set(activity, "setting_show_zhuyin", isChecked);
            }
        });

        // Same pattern as above: read the key with its default, then persist every toggle
        // immediately under the same key.
        SwitchCompat showCangjie = ViewFindUtils.findView(activity, R.id.setting_show_cangjie);
        showCangjie.setChecked(PreferencesUtils.get(activity, "setting_show_cangjie", true));
        showCangjie.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.set(activity, "setting_show_cangjie", isChecked);
            }
        });

        SwitchCompat showUnicode = ViewFindUtils.findView(activity, R.id.setting_show_unicode);
        showUnicode.setChecked(PreferencesUtils.get(activity, "setting_show_unicode", true));
        showUnicode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.set(activity, "setting_show_unicode", isChecked);
            }
        });

        // The key string is repeated in get and set, so renaming one without the other would split
        // the setting across two keys.
        SwitchCompat showSijiao = ViewFindUtils.findView(activity, R.id.setting_show_sijiao);
        showSijiao.setChecked(PreferencesUtils.get(activity, "setting_show_sijiao", true));
        showSijiao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.set(activity, "setting_show_sijiao", isChecked);
            }
        });

        SwitchCompat showZhengma = ViewFindUtils.findView(activity, R.id.setting_show_zhengma);
        showZhengma.setChecked(PreferencesUtils.get(activity, "setting_show_zhengma", true));
        showZhengma.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.set(activity, "setting_show_zhengma", isChecked);
            }
        });

        SwitchCompat showBishun = ViewFindUtils.findView(activity, R.id.setting_show_bishun);
        showBishun.setChecked(PreferencesUtils.get(activity, "setting_show_bishun", true));
        showBishun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.set(activity, "setting_show_bishun", isChecked);
            }
        });

        // As with the other switches, nothing is saved on exit; each change is written at the
        // moment it happens.
        SwitchCompat showXxjs = ViewFindUtils.findView(activity, R.id.setting_show_xxjs);
        showXxjs.setChecked(PreferencesUtils.get(activity, "setting_show_xxjs", true));
        showXxjs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.set(activity, "setting_show_xxjs", isChecked);
            }
        });

        SwitchCompat showKxzd = ViewFindUtils.findView(activity, R.id.setting_show_kxzd);
        showKxzd.setChecked(PreferencesUtils.get(activity, "setting_show_kxzd", true));
        showKxzd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.set(activity, "setting_show_kxzd", isChecked);
            }
        });

        SwitchCompat showSwjz = ViewFindUtils.findView(activity, R.id.setting_show_swjz);
        showSwjz.setChecked(PreferencesUtils.get(activity, "setting_show_swjz", true));
        showSwjz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.set(activity, "setting_show_swjz", isChecked);
            }
        });

        // Last of the ten switches; its key follows the same "setting_show_" prefix as the rest.
        SwitchCompat showEnglish = ViewFindUtils.findView(activity, R.id.setting_show_english);
        showEnglish.setChecked(PreferencesUtils.get(activity, "setting_show_english", true));
        showEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.set(activity, "setting_show_english", isChecked);
            }
        });

        // Opens the shared settings screen from the easyandroid library; returning from it
        // triggers onResume below, which may restart the app.
        ViewFindUtils.setOnClickListener(view, R.id.setting_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, EasySettingActivity.class));
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed, because that call finishes the
        // activity and a result set afterwards would not reach the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // relaunch the app when a setting elsewhere asked for a restart
        if(!ActivityUtils.isDestroyed(activity) && PreferencesUtils.get(activity, "restart_app", 0) == 1){
            // The flag is cleared before relaunching so the new instance does not see it and
            // restart again in a loop.
            PreferencesUtils.set(activity, "restart_app", 0);
            // Builds the app's own launch intent and adds FLAG_ACTIVITY_CLEAR_TASK so the existing
            // task's activities are removed and the app starts again from its launch screen.
            startActivity(PackageManagerUtils.getLaunchIntentForPackage(activity, getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
            // Finishes this screen so it does not stay behind the relaunched app.
            finish();
        }
    }
}
