/*
 * Lists the signed-in user's favorites: either catalog rows that group characters, or character
 * rows. With no current user, the screen finishes in onCreate. Each onResume shows loading and
 * calls onRefresh when the network is connected; otherwise it shows an error with a retry.
 * onRefresh asks HanziApi for favorites of type "hanzi" filtered by catalog, and routes both
 * success and failure through showList to the adapter. Tapping a catalog row opens another
 * instance filtered to that catalog. Tapping a character row opens HanziDetailActivity with every
 * listed character and the tapped one's index.
 */
package cn.drabevex.dict.hanzi.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.user.UserUtils;
import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.hanzi.entity.Hanzi;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.data.result.ListResult;
import cn.drabevex.easyandroid.util.BundleArgs;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.app.ActivityUtils;
import cn.drabevex.easyandroid.util.color.ColorUtils;
import cn.drabevex.easyandroid.util.json.JsonUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.delegate.ItemViewDelegate;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import app.dict.hanzi.data.api.HanziApi;
import app.dict.hanzi.data.util.AssetReader;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HanziFavoriteActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener {

    LoadingLayout loadingLayout;
    TitleBar titleBar;
    RecyclerView recyclerView;
    RefreshLayout refreshLayout;

    FavoriteListAdapter adapter;

    /**
     * pushLeftIn "1" selects slide animations in finish. An empty catalog gives the default title
     * and is passed to the API unchanged.
     */
    String pushLeftIn;
    String catalog;

    @Override public void finish() {
        // finish can run from onCreate before pushLeftIn is read. Then pushLeftIn is null,
        // TextUtils.equals(null, "1") is false, and the plain finish is used.
        if (TextUtils.equals(pushLeftIn, "1")) {
            super.finishWithAnim(cn.drabevex.android.R.anim.easy_push_right_in, cn.drabevex.android.R.anim.easy_push_left_out);
        } else {
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing inside onCreate makes Android skip onStart and onResume, so the unset views
        // are never touched.
        if (UserUtils.getCurrentUser(activity) == null) {
            finish();
            return;
        }
        pushLeftIn = BundleArgs.getString(getIntent(), "pushLeftIn", "");
        catalog = BundleArgs.getString(getIntent(), "catalog", "");
        setContentView(R.layout.common_list_recyclerview_activity);
        loadingLayout = (LoadingLayout) ViewBinder.findView(rootView, R.id.loading_layout);
        titleBar = (TitleBar) ViewBinder.findView(rootView, R.id.titlebar);
        // A catalog sub-list shows its catalog name as the title; the top-level list uses the
        // default favorites title.
        titleBar.setTitle(TextUtils.isEmpty(catalog) ? getString(R.string.hanzi_favorite_title) : catalog);
        titleBar.setLeftAction(new TitleBar.TitleBackAction(activity));

        adapter = new FavoriteListAdapter(activity);
        recyclerView = (RecyclerView) ViewBinder.findView(rootView, R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(Color.WHITE);
        refreshLayout = (RefreshLayout) ViewBinder.findView(rootView, R.id.refresh_layout);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        // Load-more is off because the whole list arrives in one response.
        refreshLayout.setLoadEnabled(false);
    }

    @SuppressLint("CheckResult") @Override public void onRefresh() {
        // A late callback or retry after finishing must not touch the views.
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        // This turns the spinner on for every call path, including the ones from onResume and from
        // the retry button.
        refreshLayout.setRefreshing(true);
        HanziApi.getFavoriteList(activity, "hanzi", catalog)
                .observeToEasyList(JsonObject.class)
                .subscribe(new Consumer<ListResult<JsonObject>>() {
                    @Override
                    public void accept(@NonNull ListResult<JsonObject> listResult) throws Throwable {
                        showList(listResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LogUtils.error(throwable, throwable.getMessage());
                        // Failures become a ListResult with code -1, the error message and null
                        // data, so showList handles success and failure along one path.
                        showList(new ListResult<JsonObject>(-1, throwable.getMessage(), null, null));
                    }
                });
    }

    @Override public void onResume() {
        super.onResume();
        // The list is fetched again on every resume. Returning from the detail page or a catalog
        // sub-list therefore shows fresh data.
        if (NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
        }
    }

    public void showList(ListResult<JsonObject> listResult) {
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        // The retry listener calls onRefresh directly; it skips the network check that onResume
        // performs.
        adapter.showResult(activity, loadingLayout, refreshLayout, recyclerView, listResult.code, listResult.message, listResult.data, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }


    public static class FavoriteListAdapter extends MultiItemHeaderFooterAdapter<JsonObject> {
        public String getPageTitle(int position) {
            // The adapter returns an empty title for every position.
            return "";
        }

        public FavoriteListAdapter(EasyActivity activity) {
            super(activity);

            // catalog rows
            this.addDelegate(new ItemViewDelegate<JsonObject>() {
                @Override
                public boolean isForType(JsonObject jsonObject, int position) {
                    // A row that has a "catalog" key uses this layout; the second delegate takes
                    // rows that have a "zi" key.
                    return JsonUtils.has(jsonObject, "catalog");
                }

                @Override
                public int getLayoutId() {
                    return R.layout.hanzi_favorite_list_item_catalog;
                }

                @Override
                public void bind(ViewHolder holder, JsonObject jsonObject, int position) {
                    holder.setText(R.id.hanzi_favorite_list_item_catalog, JsonUtils.getString(jsonObject, "catalog", ""), ColorUtils.getTextColor(activity));
                    // count falls back to 0 when absent. It is turned into a String before being
                    // formatted into the resource text.
                    holder.setText(R.id.hanzi_favorite_list_item_count, String.format(activity.getString(R.string.hanzi_favorite_count_text), ("" + JsonUtils.getInt(jsonObject, "count", 0))), ColorUtils.getTextColor(activity));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The sub-list receives no pushLeftIn extra, so it closes with the
                            // plain finish.
                            activity.startActivity(new Intent(activity, HanziFavoriteActivity.class).putExtra("catalog", JsonUtils.getString(jsonObject, "catalog", "")));
                        }
                    });
                }
            });

            // character rows
            this.addDelegate(new ItemViewDelegate<JsonObject>() {
                @Override
                public boolean isForType(JsonObject jsonObject, int position) {
                    return JsonUtils.has(jsonObject, "zi");
                }

                @Override
                public int getLayoutId() {
                    return R.layout.hanzi_query_item;
                }

                @Override
                public void bind(ViewHolder holder, JsonObject jsonObject, final int position) {
                    // When parsing returns null, nothing on the row is bound or made clickable.
                    final Hanzi hanzi = JsonUtils.parse(jsonObject, Hanzi.class);
                    if (hanzi != null) {
                        holder.setText(R.id.hanzi_list_item_zi, hanzi.getZi(), ColorUtils.getTextColor(activity));
                        holder.setText(R.id.hanzi_list_item_pinyin, activity.getString(R.string.hanzi_query_pinyin) + ":" + hanzi.getPinyingroup(), ColorUtils.getTextColor(activity));
                        holder.setText(R.id.hanzi_list_item_bihua, activity.getString(R.string.hanzi_query_bihua) + ":" + hanzi.getBihua(), ColorUtils.getTextColor(activity));
                        // The structure text loses its "结构" suffix, so "左右结构" shows as "左右".
                        holder.setText(R.id.hanzi_list_item_jiegou, activity.getString(R.string.hanzi_query_jiegou) + ":" + hanzi.getJiegou().replace("结构", ""), ColorUtils.getTextColor(activity));
                        holder.setText(R.id.hanzi_list_item_bushou, activity.getString(R.string.hanzi_query_bushou) + ":" + hanzi.getBushou(), ColorUtils.getTextColor(activity));
                        // The number of traditional forms decides the two slots. With 0, both are
                        // hidden. With 1, the first shows and the second is hidden. With 2 or
                        // more, both show and any extra forms are ignored. INVISIBLE keeps the
                        // space each slot takes.
                        final List<String> ftChars = AssetReader.getTraditionalList(hanzi);
                        if (ftChars.size() == 0) {
                            holder.setVisibility(R.id.hanzi_list_item_ft, View.INVISIBLE);
                            holder.setVisibility(R.id.hanzi_list_item_ft2, View.INVISIBLE);
                        }
                        if (ftChars.size() >= 1) {
                            holder.setVisibility(R.id.hanzi_list_item_ft, View.VISIBLE);
                            holder.setText(R.id.hanzi_list_item_ft, ftChars.get(0), ColorUtils.getTextColor(activity));
                            holder.setOnClickListener(R.id.hanzi_list_item_ft, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // An empty traditional form opens nothing.
                                    if (TextUtils.isEmpty(ftChars.get(0))) {
                                        return;
                                    }
                                    // This opens the detail page with only the character and no
                                    // list, so the pager there has a single page.
                                    activity.startActivity(new Intent(activity, HanziDetailActivity.class).putExtra("zi", ftChars.get(0)));
                                }
                            });
                        }
                        if (ftChars.size() >= 2) {
                            holder.setVisibility(R.id.hanzi_list_item_ft2, View.VISIBLE);
                            holder.setText(R.id.hanzi_list_item_ft2, ftChars.get(1), ColorUtils.getTextColor(activity));
                            holder.setOnClickListener(R.id.hanzi_list_item_ft2, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (TextUtils.isEmpty(ftChars.get(1))) {
                                        return;
                                    }
                                    activity.startActivity(new Intent(activity, HanziDetailActivity.class).putExtra("zi", ftChars.get(1)));
                                }
                            });
                        } else {
                            holder.setVisibility(R.id.hanzi_list_item_ft2, View.INVISIBLE);
                        }
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // pass every listed character as "zi_pinyin" so the detail page can swipe through them
                                List<String> ziNames = new ArrayList<>();
                                // This assumes that position is the row's index in getList().
                                // Example: rows [catalog A, X, catalog B, Y], tap Y at position 3.
                                // ziNames becomes ["X_px", "Y_py"] and index becomes 3 - 2 = 1,
                                // which points to Y.
                                int index = position;
                                for (int i = 0; i < FavoriteListAdapter.this.getList().size(); i++) {
                                    // Catalog rows are skipped, so ziNames holds character rows
                                    // only, and the index drops by one for each catalog row above.
                                    if (!JsonUtils.has(FavoriteListAdapter.this.getList().get(i), "catalog")) {
                                        ziNames.add(JsonUtils.getString(FavoriteListAdapter.this.getList().get(i), "zi", "") + "_" + JsonUtils.getString(FavoriteListAdapter.this.getList().get(i), "pinyin", ""));
                                    } else if (i < position) {
                                        index -= 1;
                                    }
                                }
                                // zi_index is sent as a string because HanziDetailActivity reads
                                // it with getString and parses it there.
                                activity.startActivity(new Intent(activity, HanziDetailActivity.class).putExtra("zi", hanzi.getZi()).putExtra("zi_list", JsonUtils.toJson(ziNames)).putExtra("zi_index", "" + index));
                            }
                        });
                    }
                }
            });
        }
    }
}
