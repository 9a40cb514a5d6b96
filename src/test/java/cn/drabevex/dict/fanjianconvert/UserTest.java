/*
 * Tests the user centre and the screens reached from it. Favourites and the voice settings screen
 * stay closed until a nickname is set in the user-info dialog. After that, favourites open and
 * VoiceSpeakerSettingActivity no longer finishes itself; history, help and a pending-restart
 * preference are checked too. The settings switch for the clipboard offer is stored as "0" or "1"
 * under its own preference key. With it off, FanjianActivity shows no dialog and leaves its input
 * empty. The last test checks the home tile for the companion dictionary: a store-page view intent
 * when that package is absent, and a launcher intent with FLAG_ACTIVITY_CLEAR_TASK once it is
 * installed.
 */
package cn.drabevex.dict.fanjianconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.drabevex.android.help.HelpListActivity;
import cn.drabevex.dict.fanjianconvert.ui.FanjianActivity;
import cn.drabevex.dict.fanjianconvert.ui.FanjianHanziFavoriteActivity;
import cn.drabevex.dict.fanjianconvert.ui.MainActivity;
import cn.drabevex.dict.fanjianconvert.ui.SettingActivity;
import cn.drabevex.dict.fanjianconvert.ui.UserActivity;
import cn.drabevex.dict.fanjianconvert.ui.VoiceSpeakerSettingActivity;
import cn.drabevex.easyandroid.util.PreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    /**
     * Each call builds a new UserActivity through resume, which the restart check at the end
     * relies on.
     */
    private UserActivity user() {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return user;
    }

    @Test
    public void favouritesAndVoiceSettingsNeedTheLocalSignIn() {
        UserActivity user = user();
        user.findViewById(R.id.user_mine_favorite).performClick();
        // Before sign-in the favourites click starts nothing, and the voice settings screen
        // finishes during its own setup.
        assertNull(shadowOf(user).getNextStartedActivity());
        assertTrue(Robolectric.buildActivity(VoiceSpeakerSettingActivity.class).setup().get().isFinishing());

        user.findViewById(R.id.user_mine_user_info).performClick();
        // Screens.edit finds the first text box of the dialog on top; confirming it sets the
        // nickname, which counts as the local sign-in.
        Screens.edit().setText("小明");
        Screens.allow();
        assertEquals("小明", ((TextView) user.findViewById(R.id.user_mine_nick_name)).getText().toString());
        user.findViewById(R.id.user_mine_favorite).performClick();
        assertEquals(FanjianHanziFavoriteActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(VoiceSpeakerSettingActivity.class).setup().get().isFinishing());

        user.findViewById(R.id.user_mine_history).performClick();
        // The history entry reuses FanjianActivity with "queryType" set to "history" instead of a
        // screen of its own.
        assertEquals("history", shadowOf(user).getNextStartedActivity().getStringExtra("queryType"));
        user.findViewById(R.id.user_mine_help).performClick();
        Intent help = shadowOf(user).getNextStartedActivity();
        HelpListActivity helpList = Robolectric.buildActivity(HelpListActivity.class, help).setup().get();
        assertTrue(((TextView) helpList.findViewById(cn.drabevex.android.R.id.help_list_text)).getText().toString().startsWith("1. 文字转换"));

        // a pending restart closes the user centre whenever it comes back
        PreferencesUtils.set(user, "restart_app", 1);
        // Setting "restart_app" to 1 makes the next user centre that resumes finish itself.
        assertTrue(user().isFinishing());
    }

    @Test
    public void settingsSwitchStopsTheClipboardOffer() {
        UserActivity user = user();
        user.findViewById(R.id.user_mine_setting).performClick();
        Intent settings = shadowOf(user).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        SwitchCompat offer = setting.findViewById(R.id.setting_fanjian_clipboard_dialog_switch);
        // The offer switch starts checked; one click turns it off and stores "0" as a string.
        assertTrue(offer.isChecked());
        offer.performClick();
        assertEquals("0", PreferencesUtils.get(setting, "setting_fanjian_clipboard_dialog_switch", ""));

        Context context = RuntimeEnvironment.getApplication();
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", "简体字"));
        // With the offer off, one second of looper time after opening shows no dialog, and the
        // clipboard text never reaches the input.
        FanjianActivity translate = Robolectric.buildActivity(FanjianActivity.class, new Intent().putExtra("queryType", "translate")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", ((EditText) translate.findViewById(R.id.fanjian_translate_edit_input)).getText().toString());

        // turned on again, it asks for the consent and stays on when given
        offer.performClick();
        // Turning the switch back on asks for consent first; once the consent is given, it stays
        // checked and stores "1".
        Screens.allow();
        assertTrue(offer.isChecked());
        assertEquals("1", PreferencesUtils.get(setting, "setting_fanjian_clipboard_dialog_switch", ""));
    }

    @Test
    public void companionTileOpensTheAppOrItsStorePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the companion package absent, the tile starts ACTION_VIEW on a market: URI naming
        // that package.
        main.findViewById(R.id.fanjian_home_hanzi).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=cn.drabevex.dict.hanzi", store.getDataString());

        // Installing the package and registering its launcher activity with a MAIN/LAUNCHER filter
        // lets the package manager resolve a launch intent. The tile then starts that component
        // with FLAG_ACTIVITY_CLEAR_TASK set.
        PackageInfo companion = new PackageInfo();
        companion.packageName = "cn.drabevex.dict.hanzi";
        shadowOf(main.getPackageManager()).installPackage(companion);
        ComponentName launcher = new ComponentName("cn.drabevex.dict.hanzi", "cn.drabevex.dict.hanzi.ui.SplashActivity");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        main.findViewById(R.id.fanjian_home_hanzi).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(launcher, open.getComponent());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
