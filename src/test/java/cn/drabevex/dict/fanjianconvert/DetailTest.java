/*
 * Drives the Hanzi detail screen under Robolectric against a local dictionary server that
 * DictServerRule starts. Each test builds the activity from an intent made by detail, drains the
 * main looper in open, and then uses page to wait until the current ViewPager fragment shows a
 * pinyin, because character data arrives from the server asynchronously. The tests cover three
 * things: paging through a character list to both ends, the settings screen whose result restarts
 * the detail screen with new options, and the favourite action when no user is signed in.
 */
package cn.drabevex.dict.fanjianconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.drabevex.dict.fanjianconvert.ui.FanjianHanziDetailActivity;
import cn.drabevex.dict.fanjianconvert.ui.FanjianHanziDetailSettingActivity;
import cn.drabevex.dict.fanjianconvert.ui.SettingActivity;
import cn.drabevex.dict.fanjianconvert.ui.UserActivity;
import cn.drabevex.dict.fanjianconvert.ui.VoiceSpeakerSettingActivity;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * The rule starts a new server before each test and stops it after that test.
     */
    @Rule
    public DictServerRule server = new DictServerRule();

    /**
     * Builds the extras the detail screen reads. zi is the entry at position index, zi_index is
     * that same position kept as a string, and zi_list is the whole array as JSON. For example,
     * detail("1", "中_zhōng", "国_guó") gives zi "国_guó" and zi_index "1". index must parse as an
     * int inside the bounds of zis, or the call throws.
     */
    private static Intent detail(String index, String... zis) {
        return new Intent().putExtra("zi", zis[Integer.parseInt(index)]).putExtra("zi_index", index)
                .putExtra("zi_list", GsonUtils.toJson(java.util.Arrays.asList(zis)));
    }

    private static FanjianHanziDetailActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume. Idling the main looper
        // afterwards runs the work that startup posted.
        FanjianHanziDetailActivity activity = Robolectric.buildActivity(FanjianHanziDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The page shown, once its character has come from the server. */
    private static View page(FanjianHanziDetailActivity activity) throws Exception {
        ViewPager pager = activity.findViewById(R.id.fanjian_hanzi_detail_viewpager);
        EasyViewPagerFragmentAdapter<?> pages = (EasyViewPagerFragmentAdapter<?>) pager.getAdapter();
        // Fragments are created and filled asynchronously. The wait lasts until the current page's
        // fragment has a view and its pinyin field is non-empty, which shows that server data has
        // been bound.
        Screens.await(() -> {
            View page = pages.getCreatedFragment(pager.getCurrentItem()).getView();
            return page != null && ((TextView) page.findViewById(R.id.fanjian_hanzi_detail_pinyin)).getText().length() > 0;
        });
        return pages.getCreatedFragment(pager.getCurrentItem()).getView();
    }

    private static String zi(View page) {
        return ((TextView) page.findViewById(R.id.fanjian_hanzi_detail_zi)).getText().toString();
    }

    @Test
    public void pagesOfTheListMoveForwardAndBackToTheEnds() throws Exception {
        // Each entry is the character, an underscore and its pinyin. The screen shows only the
        // character, so the checks below compare against substring(0, 1).
        String[] zis = {"中_zhōng", "国_guó", "人_rén", "大_dà", "小_xiǎo", "山_shān", "水_shuǐ", "上_shàng"};
        // Opening at index 1 makes the first page 国, not the head of the list.
        FanjianHanziDetailActivity activity = open(detail("1", zis));
        View page = page(activity);
        assertEquals("国", zi(page));
        assertEquals("拼音:guó", ((TextView) page.findViewById(R.id.fanjian_hanzi_detail_pinyin)).getText().toString());
        assertEquals("部首:囗", ((TextView) page.findViewById(R.id.fanjian_hanzi_detail_bushou)).getText().toString());
        assertEquals("笔画:8", ((TextView) page.findViewById(R.id.fanjian_hanzi_detail_bihua)).getText().toString());
        // The first explanation section must hold the traditional form 國.
        assertEquals("國", ((TextView) ((ViewGroup) page.findViewById(R.id.fanjian_hanzi_detail_explain_layout)).getChildAt(0)
                .findViewById(R.id.fanjian_hanzi_detail_text)).getText().toString());

        // Clicks forward from the second entry through the last and checks each page's character.
        // page(activity) is fetched again after every click because the pager then shows a
        // different fragment.
        for (int i = 2; i < zis.length; i++) {
            page.findViewById(cn.drabevex.android.R.id.fanjian_hanzi_detail_forward).performClick();
            page = page(activity);
            assertEquals(zis[i].substring(0, 1), zi(page));
        }
        // One more forward at the last entry stays on 上, so forward neither wraps nor leaves at
        // the end.
        page.findViewById(cn.drabevex.android.R.id.fanjian_hanzi_detail_forward).performClick();
        assertEquals("上", zi(page(activity)));
        // Walks back from the second-to-last entry down to index 0, fetching the current page
        // again before each click.
        for (int i = zis.length - 2; i >= 0; i--) {
            page(activity).findViewById(cn.drabevex.android.R.id.fanjian_hanzi_detail_back).performClick();
            assertEquals(zis[i].substring(0, 1), zi(page(activity)));
        }
        // Back on the first entry finishes the activity instead of moving.
        page(activity).findViewById(cn.drabevex.android.R.id.fanjian_hanzi_detail_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsChangeThePageAfterItsRestart() throws Exception {
        // A one-entry list is used because only the sections and background matter here.
        FanjianHanziDetailActivity activity = open(detail("0", "水_shuǐ"));
        View page = page(activity);
        // With default settings the explanation includes an English section, titled 英文.
        assertTrue(sections(page).contains("英文"));
        page.findViewById(cn.drabevex.android.R.id.fanjian_hanzi_detail_setting).performClick();
        // Robolectric does not launch the settings screen, so it is built by hand from the
        // captured intent. The same intent is passed to receiveResult later.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        FanjianHanziDetailSettingActivity setting = Robolectric.buildActivity(FanjianHanziDetailSettingActivity.class, settings).setup().get();
        ((SwitchCompat) setting.findViewById(R.id.setting_show_english)).performClick();
        // The background option opens a list dialog. Idling lets the dialog show before its first
        // item is clicked.
        setting.findViewById(R.id.setting_read_background_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The speaker and more options only start other screens, so the test checks their targets
        // without opening them.
        setting.findViewById(R.id.setting_voice_speaker).performClick();
        assertEquals(VoiceSpeakerSettingActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.setting_more).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // Leaving settings with back reports RESULT_OK, and that result is what the detail screen
        // acts on.
        setting.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());

        // Delivering that result makes the detail screen finish and start itself again. The intent
        // it started is opened to get the restarted page.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        View restarted = page(open(shadowOf(activity).getNextStartedActivity()));
        assertEquals("水", zi(restarted));
        // After the restart the English section is gone. The page background has the colour of the
        // first background option picked above.
        assertTrue(!sections(restarted).contains("英文"));
        assertEquals(0xFFE3EDCD, ((ColorDrawable) restarted.getBackground()).getColor());
    }

    /**
     * Joins the title of every explanation section, each followed by a space, so that one title
     * can be checked with contains. An empty layout gives an empty string.
     */
    private static String sections(View page) {
        ViewGroup explain = page.findViewById(R.id.fanjian_hanzi_detail_explain_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < explain.getChildCount(); i++) {
            titles.append(((TextView) explain.getChildAt(i).findViewById(R.id.fanjian_hanzi_detail_text_title)).getText()).append(' ');
        }
        return titles.toString();
    }

    @Test
    public void favouriteAsksForTheSignInFirst() throws Exception {
        // No user is signed in here, so the title bar's favourite action opens the user screen
        // instead of adding the character.
        FanjianHanziDetailActivity activity = open(detail("0", "好_hǎo"));
        Screens.rightAction(page(activity).findViewById(R.id.titlebar)).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
