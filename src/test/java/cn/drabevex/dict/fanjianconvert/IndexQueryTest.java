/*
 * Tests each index look-up of the query screen against the local dictionary server. The screen has
 * up to three lists: keys, values filtered by the chosen key, and the characters for the chosen
 * value. A click in one list reloads the next, so every click is followed by loaded, which waits
 * for the swipe refresh to end and then drains the main looper. choose picks a key and then a
 * value, chooseKey picks only a key for two-column look-ups, and header reads the section title
 * above a character row. The tests check that this title appears only where the grouping value
 * changes.
 */
package cn.drabevex.dict.fanjianconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.drabevex.dict.fanjianconvert.entity.Bushou;
import cn.drabevex.dict.fanjianconvert.entity.Hanzi;
import cn.drabevex.dict.fanjianconvert.entity.Pinyin;
import cn.drabevex.dict.fanjianconvert.ui.FanjianHanziDetailActivity;
import cn.drabevex.dict.fanjianconvert.ui.FanjianHanziQueryActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;

/** The look-ups by index: a key column, a value column filtered by it, and the characters. */
@RunWith(RobolectricTestRunner.class)
public class IndexQueryTest {
    @Rule
    public DictServerRule server = new DictServerRule();

    /**
     * open sets this field and every helper below reads it, so each test must call open first.
     */
    private FanjianHanziQueryActivity activity;

    void open(String queryType) throws Exception {
        Screens.freshClicks();
        activity = Robolectric.buildActivity(FanjianHanziQueryActivity.class, new Intent().putExtra("queryType", queryType)).setup().get();
        loaded();
    }

    /** Waits for the characters of the current selection. */
    void loaded() throws Exception {
        // The refresh layout spins while a list loads. Once it stops, idling runs any binding work
        // that is still posted.
        SwipeRefreshLayout refresh = activity.findViewById(R.id.fanjian_hanzi_query_simple_refreshlayout);
        Screens.await(() -> !refresh.isRefreshing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    RecyclerView column(int id) {
        return Screens.list(activity, id);
    }

    @SuppressWarnings("unchecked")
    <T> List<T> items(int id) {
        // The unchecked cast uses whatever element type the caller expects: String keys in the
        // first list, Pinyin or Bushou values in the second, and Hanzi in the third.
        return ((MultiItemHeaderFooterAdapter<T>) column(id).getAdapter()).getList();
    }

    View row(int id, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // rows on screen can be reached this way.
        return column(id).findViewHolderForAdapterPosition(position).itemView;
    }

    String header(int position) {
        TextView title = row(R.id.fanjian_hanzi_query_simple_recyclerview_3, position).findViewById(R.id.fanjian_hanzi_list_item_title);
        // A hidden title means the row continues the group above it. That case maps to an empty
        // string so it can be compared with a computed expected header.
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : "";
    }

    /** Picks a key and then the value it finds, and gives the characters listed for it. */
    List<Hanzi> choose(String key, java.util.function.ToIntFunction<List<Object>> value) throws Exception {
        // The key is found by its value in the first list, so the caller needs no position.
        row(R.id.fanjian_hanzi_query_simple_recyclerview_1, items(R.id.fanjian_hanzi_query_simple_recyclerview_1).indexOf(key)).performClick();
        loaded();
        // The function receives the second list only after it has reloaded for the chosen key, and
        // returns the position to click.
        row(R.id.fanjian_hanzi_query_simple_recyclerview_2, value.applyAsInt(items(R.id.fanjian_hanzi_query_simple_recyclerview_2))).performClick();
        loaded();
        return items(R.id.fanjian_hanzi_query_simple_recyclerview_3);
    }

    @Test
    public void simplifiedAndTraditionalByPinyin() throws Exception {
        open("fanjian");
        // the first letter and its first pinyin are chosen on open
        assertEquals("an", ((Pinyin) items(R.id.fanjian_hanzi_query_simple_recyclerview_2).get(0)).getPy());
        assertTrue(items(R.id.fanjian_hanzi_query_simple_recyclerview_3).size() > 0);

        // Picks key G and then value guo, so every listed character must have py guo.
        List<Hanzi> guo = choose("G", pinyins("guo"));
        assertEquals("guo", guo.get(0).getPy());
        // Holds the position of 国 among the listed characters.
        int first = -1;
        for (int i = 0; i < guo.size(); i++) {
            assertEquals("guo", guo.get(i).getPy());
            if ("国".equals(guo.get(i).getZi())) {
                first = i;
            }
        }
        // its traditional form opens the detail page
        TextView ft = row(R.id.fanjian_hanzi_query_simple_recyclerview_3, first).findViewById(R.id.fanjian_hanzi_list_item_ft);
        assertEquals("國", ft.getText().toString());
        // Clicking the traditional form opens the detail screen for 國 itself, not for the
        // simplified character.
        ft.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FanjianHanziDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("國", detail.getStringExtra("zi"));
        // The first row's header is its full pinyin.
        assertEquals(guo.get(0).getPinyin(), header(0));
    }

    @Test
    public void kangxiDictionaryByRadicalGroupsByRemainingStrokes() throws Exception {
        open("kxzd");
        // Picks key 3, then scans the value list for the 氵 radical. If 氵 is absent, the scan runs
        // past the end and get throws.
        List<Hanzi> found = choose("3", radicals -> {
            int water = 0;
            while (!"氵".equals(((Bushou) radicals.get(water)).getBushou())) {
                water++;
            }
            return water;
        });
        assertTrue(found.size() > 3);
        for (int i = 0; i < found.size(); i++) {
            assertEquals("氵", found.get(i).getBushou());
            // A header appears on the first row and wherever the total stroke count changes. It
            // shows bihua_buwai, so a row with bihua_buwai 4 shows 余4画.
            boolean changes = i == 0 || found.get(i).getBihua() != found.get(i - 1).getBihua();
            assertEquals(changes ? "余" + found.get(i).getBihua_buwai() + "画" : "", header(i));
            // Total stroke counts must never decrease down the list.
            assertTrue(i == 0 || found.get(i).getBihua() >= found.get(i - 1).getBihua());
        }
    }

    @Test
    public void shuowenByPinyin() throws Exception {
        open("swjz");
        // The Shuowen look-up is keyed by letter and then by pinyin, like the pinyin look-up.
        List<Hanzi> found = choose("S", pinyins("shi"));
        assertTrue(found.size() > 3);
        for (Hanzi hanzi : found) {
            assertEquals("shi", hanzi.getPy());
        }
        // Clicking the second character passes it as zi and its position as zi_index "1".
        row(R.id.fanjian_hanzi_query_simple_recyclerview_3, 1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(found.get(1).getZi(), detail.getStringExtra("zi"));
        assertEquals("1", detail.getStringExtra("zi_index"));
    }

    @Test
    public void byPinyin() throws Exception {
        open("pinyin");
        List<Hanzi> found = choose("H", pinyins("hao"));
        assertEquals("好", found.get(0).getZi());
        for (int i = 0; i < found.size(); i++) {
            assertEquals("hao", found.get(i).getPy());
            // Characters share the py hao but can differ in full pinyin, and a header shows the
            // full pinyin each time it changes.
            boolean changes = i == 0 || !found.get(i).getPinyin().equals(found.get(i - 1).getPinyin());
            assertEquals(changes ? found.get(i).getPinyin() : "", header(i));
        }
    }

    @Test
    public void byRadicalGroupsByRemainingStrokes() throws Exception {
        open("bushou");
        // Picks key 2, then the 亻 radical, which is found the same way as 氵 above.
        List<Hanzi> found = choose("2", radicals -> {
            int person = 0;
            while (!"亻".equals(((Bushou) radicals.get(person)).getBushou())) {
                person++;
            }
            return person;
        });
        assertTrue(found.size() > 5);
        for (int i = 0; i < found.size(); i++) {
            assertEquals("亻", found.get(i).getBushou());
            boolean changes = i == 0 || found.get(i).getBihua() != found.get(i - 1).getBihua();
            assertEquals(changes ? "余" + found.get(i).getBihua_buwai() + "画" : "", header(i));
        }
    }

    @Test
    public void byStrokeCountGroupsByRadical() throws Exception {
        open("bihua");
        // The stroke-count look-up has no value list, so the second column is hidden and chooseKey
        // is used instead of choose.
        assertEquals(View.GONE, activity.findViewById(R.id.fanjian_hanzi_query_simple_recyclerview_2).getVisibility());
        // the first count, one stroke, is listed on open
        assertEquals("一", ((Hanzi) items(R.id.fanjian_hanzi_query_simple_recyclerview_3).get(0)).getZi());
        List<Hanzi> found = chooseKey("6");
        assertTrue(found.size() > 5);
        for (int i = 0; i < found.size(); i++) {
            assertEquals(6, found.get(i).getBihua());
            boolean changes = i == 0 || !found.get(i).getBushou().equals(found.get(i - 1).getBushou());
            // Headers show the radical followed by 部 and appear where the radical changes.
            assertEquals(changes ? found.get(i).getBushou() + "部" : "", header(i));
        }
    }

    @Test
    public void byStructureGroupsByRadical() throws Exception {
        open("jiegou");
        List<Hanzi> found = chooseKey("品字结构");
        assertTrue(found.size() > 0);
        for (int i = 0; i < found.size(); i++) {
            assertEquals("品字结构", found.get(i).getJiegou());
            boolean changes = i == 0 || !found.get(i).getBushou().equals(found.get(i - 1).getBushou());
            assertEquals(changes ? found.get(i).getBushou() + "部" : "", header(i));
        }
        // The last row passes its position, found.size() - 1, as zi_index in string form.
        row(R.id.fanjian_hanzi_query_simple_recyclerview_3, found.size() - 1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(found.get(found.size() - 1).getZi(), detail.getStringExtra("zi"));
        assertEquals("" + (found.size() - 1), detail.getStringExtra("zi_index"));
    }

    /** Picks a key of a two-column look-up and gives the characters listed for it. */
    List<Hanzi> chooseKey(String key) throws Exception {
        // Unlike choose, this helper clicks nothing in the second list.
        row(R.id.fanjian_hanzi_query_simple_recyclerview_1, items(R.id.fanjian_hanzi_query_simple_recyclerview_1).indexOf(key)).performClick();
        loaded();
        return items(R.id.fanjian_hanzi_query_simple_recyclerview_3);
    }

    /** Finds a pinyin in the (filtered) pinyin column. */
    private static java.util.function.ToIntFunction<List<Object>> pinyins(String py) {
        // Returns the index of the first value whose py equals the wanted pinyin. If the filtered
        // list lacks it, the test fails with the pinyin as the message.
        return shown -> {
            for (int i = 0; i < shown.size(); i++) {
                if (((Pinyin) shown.get(i)).getPy().equals(py)) {
                    return i;
                }
            }
            throw new AssertionError(py);
        };
    }
}
