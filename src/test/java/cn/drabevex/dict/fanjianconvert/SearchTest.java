/*
 * Tests the character search screen against the dictionary server provided by DictServerRule.
 * Typing in the title bar's search box fetches matches, a pull-up load appends the next page, and
 * a tapped row opens the detail screen and is added to the history. The history strip shows while
 * the box is empty and can be cleared, and the common-characters switch narrows the list. Each
 * test calls open(), which resets the shared click-throttle state before building
 * FanjianHanziQueryActivity. type() then waits for the refresh indicator to stop before reading
 * the adapter's rows.
 */
package cn.drabevex.dict.fanjianconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.drabevex.dict.fanjianconvert.adapter.FanjianHanziListAdapter;
import cn.drabevex.dict.fanjianconvert.entity.Hanzi;
import cn.drabevex.dict.fanjianconvert.ui.FanjianHanziDetailActivity;
import cn.drabevex.dict.fanjianconvert.ui.FanjianHanziQueryActivity;
import cn.drabevex.dict.fanjianconvert.ui.FanjianHanziQueryFragment;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.view.flowlayout.FlowLayout;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public DictServerRule server = new DictServerRule();

    /**
     * Set by open(); list(), rows() and type() all read this activity, so open() must run first in
     * each test.
     */
    private FanjianHanziQueryActivity activity;

    /**
     * The click throttle keeps its last click in a static that outlives a test, so it is reset
     * before each activity is built. Without the reset, a click early in a test could be dropped
     * as too quick.
     */
    private FanjianHanziQueryActivity open() throws ReflectiveOperationException {
        Screens.freshClicks();
        activity = Robolectric.buildActivity(FanjianHanziQueryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Screens.list lays the list out at 1080x8000 so its rows are bound and
     * findViewHolderForAdapterPosition finds them.
     */
    private RecyclerView list() {
        return Screens.list(activity, R.id.fanjian_hanzi_query_suggest_recyclerview);
    }

    /**
     * Reads the adapter's backing list rather than the views, so it also counts rows that were not
     * laid out.
     */
    private List<Hanzi> rows() {
        return ((FanjianHanziListAdapter) list().getAdapter()).getList();
    }

    /** Types into the search box and waits for the server's answer. */
    private List<Hanzi> type(String text) throws Exception {
        ((EditText) activity.findViewById(cn.drabevex.android.R.id.titlebar_search)).setText(text);
        // The search starts from setText, so the test waits until the refresh indicator stops
        // before reading the rows.
        SwipeRefreshLayout refresh = activity.findViewById(R.id.fanjian_hanzi_query_suggest_refresh_layout);
        Screens.await(() -> !refresh.isRefreshing());
        return rows();
    }

    @Test
    public void typingListsMatchesFromTheServerAndPulledUpPagesFollow() throws Exception {
        open();
        // "s" must give a full first page of 40 rows, every one with pinyin starting with "s".
        List<Hanzi> found = type("s");
        assertEquals(40, found.size());
        for (Hanzi hanzi : found) {
            assertTrue(hanzi.getPy(), hanzi.getPy().startsWith("s"));
        }
        String last = found.get(39).getZi();
        FanjianHanziQueryFragment fragment = (FanjianHanziQueryFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // onLoad asks for the next page. The first 40 rows must stay in place, so row 39 keeps the
        // same character, and row 40 is a new "s" match.
        fragment.onLoad();
        Screens.await(() -> rows().size() > 40);
        assertEquals(last, rows().get(39).getZi());
        assertTrue(rows().get(40).getPy().startsWith("s"));

        // A single character finds exactly one row, that character itself.
        assertEquals("国", type("国").get(0).getZi());
        // After "国" gives one row, the next call sends "sh i"; its first row has pinyin "shi", so
        // the blank is removed before the query.
        assertEquals(1, rows().size());
        // blanks go, on every page alike
        assertEquals("shi", type("sh i").get(0).getPy());

        // a row opens the detail pages on it, and is kept in the history
        type("国");
        // Position 0 is bound thanks to the forced layout in Screens.list, so its item view can
        // take the click.
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FanjianHanziDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("国", detail.getStringExtra("zi"));
        // zi_index is the tapped position as a string, and zi_list is a JSON array of
        // "character_pinyin" entries, here "国_guó" first.
        assertEquals("0", detail.getStringExtra("zi_index"));
        assertEquals("国_guó", GsonUtils.fromJsonArray(detail.getStringExtra("zi_list"), String.class).get(0));
    }

    @Test
    public void historyShowsWhileTheBoxIsEmptyAndClears() throws Exception {
        open();
        // Tapping the row stores 国 in the history, so the empty box shown next must list exactly
        // one chip for it.
        type("国");
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        type("");
        View history = activity.findViewById(R.id.fanjian_hanzi_query_history_layout);
        assertEquals(View.VISIBLE, history.getVisibility());
        FlowLayout chips = activity.findViewById(R.id.fanjian_hanzi_query_history_flowlayout);
        assertEquals(1, chips.getChildCount());
        assertEquals("国", ((TextView) chips.getChildAt(0).findViewById(cn.drabevex.android.R.id.goods_search_hotwords_item_text)).getText().toString());
        // Discards the detail intent left from the row tap, so the next read returns the one the
        // chip starts.
        shadowOf(activity).getNextStartedActivity();
        chips.getChildAt(0).performClick();
        assertEquals("国", shadowOf(activity).getNextStartedActivity().getStringExtra("zi"));
        // clearing the box drops the search still running
        EditText box = activity.findViewById(cn.drabevex.android.R.id.titlebar_search);
        // The box is cleared right after "s" is typed. After a second of real time and a drained
        // looper the list is still empty and the history still shows, so the late answer to "s" is
        // not shown.
        box.setText("s");
        box.setText("");
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows().size());
        assertEquals(View.VISIBLE, history.getVisibility());
        // Moving the looper clock on 600 ms puts time between this click and the chip click before
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        activity.findViewById(R.id.fanjian_hanzi_query_history_delete).performClick();
        assertEquals(0, chips.getChildCount());
        type("");
        // With the history cleared, an empty box hides the whole history layout (GONE) instead of
        // showing an empty strip.
        assertEquals(View.GONE, history.getVisibility());

        // the search action with an empty box only asks for input
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // With the box empty, the right title-bar action only shows the toast asking for
        // characters or pinyin.
        Screens.rightAction(activity.findViewById(R.id.titlebar)).performClick();
        assertEquals("请输入汉字或拼音", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commonCharactersSwitchNarrowsTheList() throws Exception {
        open();
        // all is the unfiltered row count for "ji"; turning the switch on reloads the list, and
        // the test waits until it has fewer rows.
        int all = type("ji").size();
        ((SwitchCompat) activity.findViewById(R.id.fanjian_hanzi_query_filter_tips)).setChecked(true);
        // Every remaining row must have is_changyong equal to 1, and at least one must remain, so
        // the filter narrows the list without emptying it.
        Screens.await(() -> rows().size() < all);
        for (Hanzi hanzi : rows()) {
            assertEquals(hanzi.getZi(), 1, hanzi.getIs_changyong());
        }
        assertTrue(rows().size() > 0);
    }
}
