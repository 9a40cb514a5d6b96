/*
 * Shows the signed-in user's favourite Hanzi as a pull-to-refresh list, either at the top level or
 * inside one catalog passed in the "catalog" extra. onResume calls load, which shows a loading
 * state and calls onRefresh when online. onRefresh fetches the list and sends both results and
 * errors through onEventMainThread, which hands them to the adapter as page 1. The adapter draws
 * rows with a "catalog" key as folders that open this same activity for that catalog. Rows with a
 * "zi" key are drawn as character entries that open FanjianHanziDetailActivity. The pushLeftIn
 * extra read in onCreate decides the exit animation in finish.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.entity.Hanzi;
import cn.drabevex.dict.fanjianconvert.http.FanjianHanziHttpClient;
import cn.drabevex.dict.fanjianconvert.util.FanjianHanziUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.character.TypeFaceUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the refresh listener so that a pull on mRefreshLayout calls onRefresh.
 */
public class FanjianHanziFavoriteActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener {
    RefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;
    LoadingLayout mLoadingLayout;
    FavoriteListAdapter mAdapter;

    TitleBar mTitleBar;
    /**
     * Empty for the top-level screen; when set, it becomes the title and is sent with the list
     * request.
     */
    String catalog;
    String pushLeftIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a current user the screen closes before any view is set up; pushLeftIn is still
        // null here, so the overridden finish takes the plain super.finish() path.
        if (UserBaseUtils.getCurUser(activity) == null) {
            finish();
            return;
        }

        pushLeftIn = BundleUtils.getExtra(getIntent(), "pushLeftIn", "");
        catalog = BundleUtils.getExtra(getIntent(), "catalog", "");
        setContentView(cn.drabevex.android.R.layout.common_list_recyclerview_activity);

        mLoadingLayout = ViewFindUtils.findView(this.view, R.id.loading_layout);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setTitle(TextUtils.isEmpty(catalog) ? getString(R.string.hanzi_favorite_title) : catalog);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        mAdapter = new FavoriteListAdapter(activity);
        // swipe_target is the RecyclerView inside the shared refresh layout, so the list is what
        // the pull gesture drives.
        mRecyclerView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.swipe_target);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setBackgroundColor(Color.WHITE);
        mRefreshLayout = ViewFindUtils.findView(view, cn.drabevex.android.R.id.refresh_layout);
        // Pull-to-refresh is on but load-more is off, so the whole list comes from one request and
        // is always handed over as page 1.
        mRefreshLayout.setRefreshEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setLoadEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up favourites added or removed on other screens.
        load();
    }

    /** Loads the list; when offline, nothing is requested and tapping the message tries again. */
    private void load() {
        if (NetworkUtils.isConnected(activity)) {
            // Only this path shows the loading view before requesting; a pull gesture calls
            // onRefresh directly and shows just the refresh spinner.
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            mLoadingLayout.showText(activity.getString(cn.drabevex.android.R.string.tips_no_network), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    load();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Drops a pull or retry that arrives after the activity is torn down.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        mRefreshLayout.setRefreshing(true);
        // Requests the "hanzi" favourites for the current catalog, with an empty catalog for the
        // top level, and maps the response to an EasyListEvent of JsonObject rows.
        FanjianHanziHttpClient.favoriteList(activity, "hanzi", catalog).observeToEasyList(JsonObject.class).subscribe(new Consumer<EasyListEvent<JsonObject>>() {
            @Override
            public void accept(EasyListEvent<JsonObject> jsonObjectEasyListEvent) throws Throwable {
                onEventMainThread(jsonObjectEasyListEvent);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                LogUtils.e(throwable, throwable.getMessage());
                // An error becomes an event with code -1, its message and a null list, so failures
                // go through the same display path as results.
                onEventMainThread(new EasyListEvent<JsonObject>(-1, throwable.getMessage(), null, null));
            }
        });
    }

    /**
     * Hands code, message and list to setPageItems together with the loading layout, refresh
     * layout and list, always as page 1; the listener it receives retries through onRefresh.
     */
    public void onEventMainThread(EasyListEvent<JsonObject> event) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, 1, new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    @Override
    public void finish() {
        // Only the value "1" selects the push-right-in / push-left-out animation pair; any other
        // value, including the "" default, closes with the default transition.
        if (TextUtils.equals(pushLeftIn, "1")) {
            super.finish(cn.drabevex.android.R.anim.easy_push_right_in, cn.drabevex.android.R.anim.easy_push_left_out);
        } else {
            super.finish();
        }
    }

    /**
     * Picks a row layout for each JSON object by the key it holds: "catalog" rows are drawn as
     * folders and "zi" rows as characters.
     */
    public static class FavoriteListAdapter extends MultiItemHeaderFooterAdapter<JsonObject> {
        public FavoriteListAdapter(final EasyActivity activity) {
            super(activity);
            addItemViewDelegate(new ItemViewDelegate<JsonObject>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.fanjian_hanzi_favorite_list_item_catalog;
                }

                @Override
                public boolean isForViewType(JsonObject item, int position) {
                    return GsonUtils.has(item, "catalog");
                }

                @Override
                public void convert(ViewHolder holder, final JsonObject object, int position) {
                    holder.setText(R.id.fanjian_hanzi_favorite_list_item_catalog, GsonUtils.get(object, "catalog", ""), TypeFaceUtils.createFromAsset(activity));
                    // A missing count defaults to 0 and is turned into a string before being
                    // formatted into hanzi_favorite_count_text.
                    holder.setText(R.id.fanjian_hanzi_favorite_list_item_count, String.format(activity.getString(R.string.hanzi_favorite_count_text), GsonUtils.get(object, "count", 0) + ""), TypeFaceUtils.createFromAsset(activity));
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens a new instance of this activity scoped to the tapped catalog;
                            // no pushLeftIn extra is passed, so that screen closes with the
                            // default animation.
                            activity.startActivity(new Intent(activity, FanjianHanziFavoriteActivity.class).putExtra("catalog", GsonUtils.get(object, "catalog", "")));
                        }
                    });
                }
            });
            addItemViewDelegate(new ItemViewDelegate<JsonObject>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.fanjian_hanzi_query_item;
                }

                @Override
                public boolean isForViewType(JsonObject item, int position) {
                    return GsonUtils.has(item, "zi");
                }

                @Override
                public void convert(ViewHolder holder, final JsonObject object, final int position) {
                    // A row that doesn't parse into a Hanzi is returned from without binding any
                    // of its views.
                    final Hanzi item = GsonUtils.fromJson(object, Hanzi.class);
                    if (item == null) {
                        return;
                    }
                    holder.setText(R.id.fanjian_hanzi_list_item_zi, item.getZi(), TypeFaceUtils.createFromAsset(activity));
                    holder.setText(R.id.fanjian_hanzi_list_item_pinyin, activity.getString(R.string.hanzi_query_pinyin) + ":" + item.getPinyingroup(), TypeFaceUtils.createFromAsset(activity));
                    holder.setText(R.id.fanjian_hanzi_list_item_bihua, activity.getString(R.string.hanzi_query_bihua) + ":" + item.getBihua(), TypeFaceUtils.createFromAsset(activity));
                    // The "结构" suffix is stripped, so "左右结构" shows as "左右" after the label.
                    holder.setText(R.id.fanjian_hanzi_list_item_jiegou, activity.getString(R.string.hanzi_query_jiegou) + ":" + item.getJiegou().replace("结构", ""), TypeFaceUtils.createFromAsset(activity));
                    holder.setText(R.id.fanjian_hanzi_list_item_bushou, activity.getString(R.string.hanzi_query_bushou) + ":" + item.getBushou(), TypeFaceUtils.createFromAsset(activity));
                    // At most two forms from this list are shown; both slots have their visibility
                    // set on every bind because holders are reused for other characters.
                    final List<String> list = FanjianHanziUtils.getFtOrJtList(item);
                    if (list.size() == 0) {
                        // INVISIBLE rather than GONE keeps the slots' space, so rows keep the same
                        // layout whether or not they have forms.
                        holder.setVisibility(R.id.fanjian_hanzi_list_item_ft, View.INVISIBLE);
                        holder.setVisibility(R.id.fanjian_hanzi_list_item_ft2, View.INVISIBLE);
                    }
                    if (list.size() >= 1) {
                        holder.setVisibility(R.id.fanjian_hanzi_list_item_ft, View.VISIBLE);
                        holder.setText(R.id.fanjian_hanzi_list_item_ft, list.get(0), TypeFaceUtils.createFromAsset(activity));
                        holder.setOnClickListener(R.id.fanjian_hanzi_list_item_ft, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty entry is still shown but opens nothing when tapped.
                                if (TextUtils.isEmpty(list.get(0))) {
                                    return;
                                }
                                activity.startActivity(new Intent(activity, FanjianHanziDetailActivity.class)
                                        .putExtra("zi", list.get(0)));
                            }
                        });
                    }
                    if (list.size() >= 2) {
                        holder.setVisibility(R.id.fanjian_hanzi_list_item_ft2, View.VISIBLE);
                        holder.setText(R.id.fanjian_hanzi_list_item_ft2, list.get(1), TypeFaceUtils.createFromAsset(activity));
                        holder.setOnClickListener(R.id.fanjian_hanzi_list_item_ft2, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TextUtils.isEmpty(list.get(1))) {
                                    return;
                                }
                                activity.startActivity(new Intent(activity, FanjianHanziDetailActivity.class)
                                        .putExtra("zi", list.get(1)));
                            }
                        });
                    } else {
                        // Reached when the list has zero or one entries; with one entry this hides
                        // the second slot.
                        holder.setVisibility(R.id.fanjian_hanzi_list_item_ft2, View.INVISIBLE);
                    }
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Collects a "zi_pinyin" string for every character row in list order
                            // and counts the catalog rows above the tapped one. For example, rows
                            // [catalog, catalog, X, Y] tapped at position 3 give a two-entry list
                            // and index 3 - 2 = 1, which points at Y. A missing pinyin yields
                            // "X_".
                            List<String> list = new ArrayList<>();
                            int index = position;
                            for (int i = 0; i < getList().size(); i++) {
                                if (!GsonUtils.has(getList().get(i), "catalog")) {
                                    list.add(GsonUtils.get(getList().get(i), "zi", "") + "_" + GsonUtils.get(getList().get(i), "pinyin", ""));
                                } else if (i < position) {
                                    index -= 1;
                                }
                            }
                            // zi_index is the row's place in zi_list, which leaves the catalog rows
                            // out, as a string; zi_list is JSON.
                            activity.startActivity(new Intent(activity, FanjianHanziDetailActivity.class)
                                    .putExtra("zi", item.getZi())
                                    .putExtra("zi_list", GsonUtils.toJson(list))
                                    .putExtra("zi_index", "" + index));
                        }
                    });
                }
            });
        }

        /**
         * Returns an empty string for every position.
         */
        public String getModeTitle(int position) {
            return "";
        }
    }

}
