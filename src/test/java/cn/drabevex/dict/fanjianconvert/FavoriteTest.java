/*
 * Exercises favourites end to end against the local dictionary server. Characters are added from
 * the detail screen's title-bar action, listed on the favourites screen by catalog, and opened
 * from that list either as a catalog or as a character. detail opens a detail screen and waits for
 * its pinyin before returning the action icon, and favorite clicks that icon, picks a catalog in
 * the dialog and waits for the confirmation toast. open and rows read the favourites list once its
 * refresh has ended. A user must be signed in through UserBaseUtils before favouriting, and the
 * second test also covers the signed-out exit and the offline retry.
 */
package cn.drabevex.dict.fanjianconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dict.fanjianconvert.ui.FanjianHanziDetailActivity;
import cn.drabevex.dict.fanjianconvert.ui.FanjianHanziFavoriteActivity;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
    /**
     * The rule starts a new server before each test and stops it after that test.
     */
    @Rule
    public DictServerRule server = new DictServerRule();

    /** The favourite action of the character's detail page, once the page is loaded. */
    private static ImageView detail(String zi) throws Exception {
        // Only zi is passed here, with no zi_list or zi_index.
        FanjianHanziDetailActivity detail = Robolectric.buildActivity(FanjianHanziDetailActivity.class, new Intent().putExtra("zi", zi)).setup().get();
        // Waiting for the pinyin ensures the page's data has come back from the server before the
        // icon is examined.
        Screens.await(() -> ((TextView) detail.findViewById(R.id.fanjian_hanzi_detail_pinyin)).getText().length() > 0);
        return (ImageView) Screens.rightAction(detail.findViewById(R.id.titlebar));
    }

    /** Adds a character through its detail page: to the top (no catalog) or to a new catalog. */
    private static void favorite(String zi, String newCatalog) throws Exception {
        ImageView icon = detail(zi);
        // A character that is not yet a favourite must show the empty favourite icon.
        assertEquals(R.drawable.ic_action_favorite, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Resetting the recorded dialogs and toasts means the waits below match only what this
        // click produces, not a dialog or toast left from an earlier favourite.
        ShadowDialog.reset();
        ShadowToast.reset();
        icon.performClick();
        Screens.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the catalog dialog adds the character with no catalog, and the last item
        // creates a new catalog. For example, with three items, last is 2.
        int last = choose.getListView().getAdapter().getCount() - 1;
        choose.getListView().performItemClick(null, newCatalog == null ? 0 : last, 0);
        if (newCatalog != null) {
            // The new catalog's name is typed into the dialog's edit box and then confirmed.
            Screens.edit().setText(newCatalog);
            Screens.allow();
        }
        // The toast 已收藏 marks the save as done, after which the icon must switch to the favourited
        // drawable.
        Screens.await(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_action_favorited, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static FanjianHanziFavoriteActivity open(Intent intent) throws Exception {
        FanjianHanziFavoriteActivity activity = Robolectric.buildActivity(FanjianHanziFavoriteActivity.class, intent).setup().get();
        // The list loads as the screen opens, so rows are read only after the swipe refresh stops.
        SwipeRefreshLayout refresh = activity.findViewById(cn.drabevex.android.R.id.refresh_layout);
        Screens.await(() -> !refresh.isRefreshing());
        return activity;
    }

    private static RecyclerView list(FanjianHanziFavoriteActivity activity) {
        return Screens.list(activity, cn.drabevex.android.R.id.swipe_target);
    }

    @SuppressWarnings("unchecked")
    private static List<JsonObject> rows(FanjianHanziFavoriteActivity activity) {
        // getList returns the adapter's data rows as JSON objects, which GsonUtils.get reads field
        // by field below.
        return ((MultiItemHeaderFooterAdapter<JsonObject>) list(activity).getAdapter()).getList();
    }

    @Test
    public void favouritesAreListedByCatalog() throws Exception {
        // A signed-in user is needed; without one, the favourite action opens the user screen
        // instead, as DetailTest checks.
        UserBaseUtils.login(RuntimeEnvironment.getApplication(), "小明");
        favorite("好", "常用");
        favorite("国", "地名");
        // Passing null adds 中 and 人 without a catalog.
        favorite("中", null);
        favorite("人", null);
        // the page opened again shows it favourited
        assertEquals(R.drawable.ic_action_favorited, shadowOf(detail("好").getDrawable()).getCreatedFromResId());

        // An intent with no extras opens the top level. It shows the two catalog rows first and
        // then the two characters without a catalog, four rows in all.
        FanjianHanziFavoriteActivity top = open(new Intent());
        List<JsonObject> rows = rows(top);
        assertEquals(4, rows.size());
        assertEquals("常用", GsonUtils.get(rows.get(0), "catalog", ""));
        // A catalog row shows how many characters it holds, and 常用 holds one.
        assertEquals("1个字", ((TextView) list(top).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fanjian_hanzi_favorite_list_item_count)).getText().toString());
        assertEquals("地名", GsonUtils.get(rows.get(1), "catalog", ""));

        // a character below the catalogs opens on itself
        list(top).findViewHolderForAdapterPosition(3).itemView.performClick();
        // The last row, 人, starts the detail screen with a zi_list and a zi_index that point back
        // at 人 itself.
        Intent detail = shadowOf(top).getNextStartedActivity();
        assertEquals("人", detail.getStringExtra("zi"));
        List<String> zis = GsonUtils.fromJsonArray(detail.getStringExtra("zi_list"), String.class);
        // Entries in zi_list hold more than the character, so only the first char is compared.
        assertEquals("人", zis.get(Integer.parseInt(detail.getStringExtra("zi_index"))).substring(0, 1));

        // Clicking a catalog row opens another favourites screen for that catalog, titled with its
        // name and listing only its characters.
        list(top).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent catalog = shadowOf(top).getNextStartedActivity();
        assertEquals(FanjianHanziFavoriteActivity.class.getName(), catalog.getComponent().getClassName());
        FanjianHanziFavoriteActivity common = open(catalog);
        assertEquals("常用", ((TextView) common.findViewById(cn.drabevex.android.R.id.titlebar_title)).getText().toString());
        assertEquals(1, rows(common).size());
        assertEquals("好", GsonUtils.get(rows(common).get(0), "zi", ""));
    }

    @Test
    public void signedOutLeavesAndOfflineRetryLoadsOnceOnline() throws Exception {
        // With no user signed in, the favourites screen is already finishing right after create.
        assertTrue(Robolectric.buildActivity(FanjianHanziFavoriteActivity.class).create().get().isFinishing());

        UserBaseUtils.login(RuntimeEnvironment.getApplication(), "小明");
        favorite("中", null);
        // The active network is saved so that it can be restored after going offline.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the screen show the retry message instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FanjianHanziFavoriteActivity activity = Robolectric.buildActivity(FanjianHanziFavoriteActivity.class).setup().get();
        TextView message = activity.findViewById(cn.drabevex.android.R.id.loading_layout_text);
        assertEquals("网络不可用，点击重试", message.getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ((View) message.getParent()).performClick();
        // Once the network is back, clicking the message's parent retries the load, and the single
        // favourite 中 appears.
        Screens.await(() -> rows(activity).size() == 1);
        // Idling runs any main-thread work that is still posted after the load.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
