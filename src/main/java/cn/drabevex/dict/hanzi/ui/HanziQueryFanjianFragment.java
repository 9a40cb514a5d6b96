/*
 * Lets the user pick a pinyin initial letter and then a pinyin syllable, and lists the matching
 * hanzi, fetched page by page from the server, each with up to two traditional forms. Letters from
 * pinyin_letter.json fill the left list, and picking one filters the syllables from pinyin.json
 * through the value adapter's applyFilter, which selects the first syllable and starts a load.
 * onRefresh and onLoadMore post the selected syllable and a page number to
 * /api/dict/hanziQuerypyfj, and onPageLoaded passes each result to
 * HanziListAdapter.handleLoadResult. The "search_changyong" preference, set by the filter switch,
 * goes with every request, and requestDisposable holds the one request still subscribed.
 */
package cn.drabevex.dict.hanzi.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.hanzi.adapter.IndexKeyListAdapter;
import cn.drabevex.dict.hanzi.adapter.IndexValueListAdapter;
import cn.drabevex.dict.hanzi.entity.Hanzi;
import cn.drabevex.dict.hanzi.entity.Pinyin;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.data.result.ListResult;
import cn.drabevex.easyandroid.util.BundleArgs;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PrefsUtils;
import cn.drabevex.easyandroid.util.activity.ActivityUtils;
import cn.drabevex.easyandroid.util.color.ColorUtils;
import cn.drabevex.easyandroid.util.json.JsonUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.LoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import app.dict.common.data.util.AssetReader;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HanziQueryFanjianFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {
    LoadingLayout loadingLayout;
    TitleBar titleBar;
    TextView subtitle1, subtitle2, subtitle3;
    RecyclerView keyRecyclerView;
    RecyclerView valueRecyclerView;
    RecyclerView resultRecyclerView;
    RefreshLayout refreshLayout;
    IndexKeyListAdapter keyAdapter;
    IndexValueListAdapter<Pinyin> valueAdapter;
    HanziListAdapter resultAdapter;
    /**
     * Current search subscription. onRefresh and onLoadMore dispose it before starting a new
     * request, so a late response from a replaced request never reaches onPageLoaded.
     */
    Disposable requestDisposable;

    /**
     * Default arguments, read back in onViewCreated. Only a showBackAction of "1" adds a back
     * action to the title bar, and the title and subtitles show empty until the caller sets them.
     */
    public HanziQueryFanjianFragment() {
        putArgument("showBackAction", "0");
        putArgument("title", "");
        putArgument("subtitle1", "");
        putArgument("subtitle2", "");
        putArgument("subtitle3", "");
    }

    /**
     * Builds the search POST. A page below 1 is sent as "1" (page 0 gives "1", page 3 gives "3"),
     * count is sent as decimal text, and searchChangyong is "1" when the filter switch is on,
     * otherwise empty.
     */
    public static EasyHttpPost buildSearchPost(Context context, String py, int count, int page) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("searchChangyong", PrefsUtils.getString(context, "search_changyong", ""));
        params.put("py", py);
        params.put("count", count + "");
        params.put("page", page < 1 ? "1" : page + "");
        return ((EasyHttpPost) EasyHttp.post(context).url("/api/dict/hanziQuerypyfj"))
                .params(params);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hanzi_query_simple_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingLayout = ViewBinder.findView(view, R.id.hanzi_query_simple_loading_layout);
        titleBar = ViewBinder.findView(view, R.id.titlebar);
        titleBar.setTitle(BundleArgs.getString(getArguments(), "title", ""));
        if (TextUtils.equals(BundleArgs.getString(getArguments(), "showBackAction", ""), "1")) {
            titleBar.setLeftAction(new TitleBar.TitleBackAction(activity));
        }
        titleBar.addRightAction(new TitleBar.TitleIconAction(R.drawable.ic_action_search) {
            @Override
            public void onActionClick(View v) {
                HanziQueryFanjianFragment.this.startActivity(new Intent(HanziQueryFanjianFragment.this.activity, HanziQueryActivity.class));
            }
        });

        subtitle1 = ViewBinder.findView(view, R.id.hanzi_query_simple_subtitle_1);
        subtitle2 = ViewBinder.findView(view, R.id.hanzi_query_simple_subtitle_2);
        subtitle3 = ViewBinder.findView(view, R.id.hanzi_query_simple_subtitle_3);
        subtitle1.setText(BundleArgs.getString(getArguments(), "subtitle1", ""));
        subtitle2.setText(BundleArgs.getString(getArguments(), "subtitle2", ""));
        subtitle3.setText(BundleArgs.getString(getArguments(), "subtitle3", ""));


        // keyAdapter's onItemSelected uses valueAdapter, which is assigned only further down; this
        // works because it runs only on a later user selection.
        ArrayList<String> letters = JsonUtils.fromJsonList(AssetReader.readAsset(activity, "pinyin_letter.json"), String.class);
        keyAdapter = new IndexKeyListAdapter(activity, letters) {
            @Override
            public void onItemSelected() {
                valueAdapter.applyFilter(selectedItem);
            }

            @Override
            public String getSuffix() {
                return "";
            }
        };
        keyRecyclerView = ViewBinder.findView(view, R.id.hanzi_query_simple_recyclerview_1);
        keyRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        keyRecyclerView.setAdapter(keyAdapter);

        ArrayList<Pinyin> pinyins = JsonUtils.fromJsonList(AssetReader.readAsset(activity, "pinyin.json"), Pinyin.class);
        valueAdapter = new IndexValueListAdapter<Pinyin>(activity, pinyins) {
            // Shows only the pinyins of the given letter, selects the first one and reloads the results
            @Override
            public void applyFilter(String letter) {
                // Rebuilds the shown syllables from items, keeping those whose letter equals the
                // chosen one. A null letter or empty items skips the rebuild, so the list shown
                // before stays in place.
                if (letter != null && items != null && items.size() > 0) {
                    clear();
                    for (Pinyin item : items) {
                        if (TextUtils.equals(letter, item.getLetter())) {
                            add(item);
                        }
                    }
                }
                // When at least one syllable is shown, the first is selected, the list scrolls to
                // the top, old results are cleared and page 1 loads. If no syllable has that
                // letter, nothing is selected and no request is sent.
                if (getList().size() > 0) {
                    setSelectedItem(getList().get(0));
                    valueRecyclerView.scrollToPosition(0);
                    resultAdapter.clear();
                    loadIfOnline();
                }
            }

            @Override
            public String getKeyAt(int index) {
                // Returns "" when there is no item at the index, so the row shows blank text
                // instead of failing.
                return getItem(index) != null ? getItem(index).getPy() : "";
            }

            @Override
            public String getSelectedKey() {
                return selectedItem != null ? selectedItem.getPy() : "";
            }

            @Override
            public void onItemSelected() {
                // Picking a syllable reloads page 1 directly; unlike applyFilter, it doesn't check
                // the network or clear the old results first.
                HanziQueryFanjianFragment.this.onRefresh();
            }

            @Override
            public String getSuffix() {
                return "";
            }
        };
        valueRecyclerView = ViewBinder.findView(view, R.id.hanzi_query_simple_recyclerview_2);
        valueRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        valueRecyclerView.setAdapter(valueAdapter);

        resultAdapter = new HanziListAdapter(activity);
        resultRecyclerView = ViewBinder.findView(view, R.id.hanzi_query_simple_recyclerview_3);
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        resultRecyclerView.setAdapter(resultAdapter);

        refreshLayout = ViewBinder.findView(view, R.id.hanzi_query_simple_refreshlayout);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        // Load-more is driven by scrolling the result list, and each trigger calls onLoadMore for
        // the next page.
        refreshLayout.setOnLoadMoreListener(resultRecyclerView, this);

        // Must run after resultAdapter and valueRecyclerView are set, since applyFilter uses both.
        // It selects the first letter, fills the syllables for that letter and starts the first
        // load.
        keyAdapter.setSelectedItem(keyAdapter.getItem(0));
        valueAdapter.applyFilter(keyAdapter.getItem(0));
        valueAdapter.setSelectedItem(valueAdapter.getItem(0));

        // The switch reflects the stored preference, with "1" meaning checked. Toggling stores "1"
        // or "" and reloads page 1, so the next buildSearchPost already sends the new value.
        SwitchCompat libiemu = ViewBinder.findViewOptional(view, R.id.hanzi_query_filter_tips);
        libiemu.setChecked(TextUtils.equals(PrefsUtils.getString(activity, "search_changyong", ""), "1"));
        libiemu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putString(activity, "search_changyong", isChecked ? "1" : "");
                onRefresh();
            }
        });
    }

    /**
     * Online, it shows the loading view and loads page 1. Offline, it shows the no-network error,
     * whose retry click calls this method again and so checks the connection afresh.
     */
    public void loadIfOnline() {
        if (NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    loadIfOnline();
                }
            });
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onRefresh() {
        // Skips the request while the host activity is finishing, so no spinner or request starts
        // for a screen that is going away.
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        refreshLayout.setRefreshing(true);
        if(requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        // Always asks for page 1 with the adapter's page size (40, set in HanziListAdapter). This
        // needs a selected syllable, which applyFilter provides once at least one syllable
        // matches.
        requestDisposable = buildSearchPost(activity, valueAdapter.getSelectedItem().getPy(), resultAdapter.getPageSize(),  1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<ListResult<Hanzi>>() {
                    @Override
                    public void accept(@NonNull ListResult<Hanzi> hanziListResult) throws Throwable {
                        onPageLoaded(hanziListResult, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LogUtils.error(throwable, throwable.getMessage());
                        // A failure becomes a ListResult with code -1, the error message and no
                        // list, so errors reach the same handleLoadResult path as server results.
                        onPageLoaded(new ListResult<Hanzi>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void onLoadMore() {
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        if(requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        // Asks for the page after the adapter's current one; with page 1 loaded, this requests
        // page 2.
        requestDisposable = buildSearchPost(activity, valueAdapter.getSelectedItem().getPy(), resultAdapter.getPageSize(), resultAdapter.getPage() + 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<ListResult<Hanzi>>() {
                    @Override
                    public void accept(@NonNull ListResult<Hanzi> hanziListResult) throws Throwable {
                        // The page number is read again when the response arrives and passed on
                        // with the result.
                        onPageLoaded(hanziListResult, resultAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LogUtils.error(throwable, throwable.getMessage());
                        onPageLoaded(new ListResult<Hanzi>(-1, throwable.getMessage(), null, null), resultAdapter.getPage() + 1);
                    }
                });
    }

    public void onPageLoaded(ListResult<Hanzi> result, int page) {
        // Responses can arrive after the fragment has left its activity; they are dropped then,
        // since the views and activity can no longer be used.
        if (!isAdded()) {
            return;
        }
        // The adapter decides from the code, message, list and page how to fill or append rows and
        // which loading or error state to show. Its retry click reloads from page 1.
        resultAdapter.handleLoadResult(activity, loadingLayout, refreshLayout, resultRecyclerView, result.code, result.message, result.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    /**
     * Rows for the hanzi results. The page size of 40 set here is the count sent with every search
     * request.
     */
    public static class HanziListAdapter extends CommonHeaderFooterAdapter<Hanzi> {
        public HanziListAdapter(EasyActivity activity) {
            super(activity, R.layout.hanzi_query_fanjian_item);
            setPageSize(40);
        }

        @Override
        public void convert(ViewHolder holder, final Hanzi hanzi, int position) {
            if (hanzi != null) {
                // The pinyin header row is hidden unless getGroupTitle returns text for this
                // position.
                holder.setVisibility(R.id.hanzi_list_item_title, TextUtils.isEmpty(getGroupTitle(position)) ? View.GONE : View.VISIBLE);
                holder.setText(R.id.hanzi_list_item_title, TextUtils.isEmpty(getGroupTitle(position)) ? "" : getGroupTitle(position), ColorUtils.getTextColor(activity));
                holder.setText(R.id.hanzi_list_item_zi, hanzi.getZi(), ColorUtils.getTextColor(activity));
                holder.setText(R.id.hanzi_list_item_pinyin, activity.getString(R.string.hanzi_query_pinyin) + ":" + hanzi.getPinyin(), ColorUtils.getTextColor(activity));
                holder.setText(R.id.hanzi_list_item_bihua, activity.getString(R.string.hanzi_query_bihua) + ":" + hanzi.getBihua(), ColorUtils.getTextColor(activity));
                // Drops "结构" from the structure text, so "左右结构" shows as "左右".
                holder.setText(R.id.hanzi_list_item_jiegou, activity.getString(R.string.hanzi_query_jiegou) + ":" + hanzi.getJiegou().replace("结构", ""), ColorUtils.getTextColor(activity));
                holder.setText(R.id.hanzi_list_item_bushou, activity.getString(R.string.hanzi_query_bushou) + ":" + hanzi.getBushou(), ColorUtils.getTextColor(activity));
                // Traditional forms of this hanzi. With none, both slots are hidden; with one, the
                // else branch below hides the second slot; forms past the second aren't shown.
                // Each case sets visibility itself because rows are reused and could keep an
                // earlier row's state. INVISIBLE keeps the slots' space, so the row layout doesn't
                // shift.
                final List<String> ft = AssetReader.getFanti(hanzi);
                if(ft.size() == 0) {
                    holder.setVisibility(R.id.hanzi_list_item_ft, View.INVISIBLE);
                    holder.setVisibility(R.id.hanzi_list_item_ft2, View.INVISIBLE);
                }
                if (ft.size() >= 1) {
                    holder.setVisibility(R.id.hanzi_list_item_ft, View.VISIBLE);
                    holder.setText(R.id.hanzi_list_item_ft, ft.get(0), ColorUtils.getTextColor(activity));
                    holder.setOnClickListener(R.id.hanzi_list_item_ft, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty traditional form opens no detail screen.
                            if (TextUtils.isEmpty(ft.get(0))) {
                                return;
                            }
                            activity.startActivity(new Intent(activity, HanziDetailActivity.class).putExtra("zi", ft.get(0)));
                        }
                    });
                }
                if (ft.size() >= 2) {
                    holder.setVisibility(R.id.hanzi_list_item_ft2, View.VISIBLE);
                    holder.setText(R.id.hanzi_list_item_ft2, ft.get(1), ColorUtils.getTextColor(activity));
                    holder.setOnClickListener(R.id.hanzi_list_item_ft2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(ft.get(1))) {
                                return;
                            }
                            activity.startActivity(new Intent(activity, HanziDetailActivity.class).putExtra("zi", ft.get(1)));
                        }
                    });
                } else {
                    holder.setVisibility(R.id.hanzi_list_item_ft2, View.INVISIBLE);
                }

                // Tapping a row opens the detail screen for this hanzi with every loaded row as a
                // JSON list of "zi_pinyin" strings, such as "中_zhōng", and this row's position as
                // zi_index. The list is built at tap time, so it includes pages loaded after the
                // row was bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> ziList = new ArrayList<String>();
                        for(int i = 0; i < getList().size(); i++) {
                            ziList.add(getList().get(i).getZi() + "_" + getList().get(i).getPinyin());
                        }
                        activity.startActivity(new Intent(activity, HanziDetailActivity.class)
                                .putExtra("zi", hanzi.getZi())
                                .putExtra("zi_list", JsonUtils.toJson(ziList))
                                .putExtra("zi_index", position + ""));
                    }
                });
            }
        }

        // The pinyin header is shown only on the first item of each pinyin group
        public String getGroupTitle(int position) {
            // Compares each item's pinyin with the one before it. Position 0 always gets a title,
            // so pinyins a, a, ai give "a", "", "ai".
            if (position != 0) {
                if (TextUtils.equals(getItem(position).getPinyin(), getItem(position - 1).getPinyin())) {
                    return "";
                }
            }
            return getItem(position).getPinyin();
        }
    }
}
