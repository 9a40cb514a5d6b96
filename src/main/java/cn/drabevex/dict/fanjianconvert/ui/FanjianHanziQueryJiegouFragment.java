/*
 * Shows a list of index keys read from an asset file and, beside it, a paged list of characters
 * fetched over HTTP for the selected key. onViewCreated builds the views and both adapters and
 * selects the first key. onInitData, onRefresh and onLoad all read that selection and the views,
 * so they need onViewCreated to have run. onRefresh asks for page 1 and onLoad asks for the page
 * after the adapter's current page. Both use one shared disposable and send results and errors
 * alike through showResultList into the adapter's setPageItems.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.annotation.SuppressLint;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.adapter.FanjianHanziListAdapter;
import cn.drabevex.dict.fanjianconvert.adapter.FanjianHanziIndexKeyListAdapter;
import cn.drabevex.dict.fanjianconvert.entity.Hanzi;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.character.TypeFaceUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import cn.drabevex.dict.fanjianconvert.http.FanjianHanziHttpClient;
import cn.drabevex.dict.fanjianconvert.util.FanjianHanziUtils;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

/**
 * Browses characters by index keys read from the jiegou.json asset. Selecting a key reloads page 1
 * of its results, and load-more appends later pages.
 */
public class FanjianHanziQueryJiegouFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {
    TitleBar titleBar;
    TextView subtitle1View;
    TextView subtitle3View;
    RecyclerView indexRecyclerView;
    RecyclerView resultRecyclerView;
    RefreshLayout refreshLayout;
    LoadingLayout loadingLayout;

    /**
     * indexAdapter's selected item is the key sent with every request. hanziAdapter supplies the
     * page size and the current page number that onLoad counts from.
     */
    FanjianHanziIndexKeyListAdapter indexAdapter;
    FanjianHanziListAdapter hanziAdapter;
    /**
     * Starting as an already-disposed instance makes the first dispose() call a no-op with no null
     * check. Because refresh and load share it, starting either one cancels whatever request the
     * other left pending.
     */
    Disposable disposable = Disposable.disposed();

    public FanjianHanziQueryJiegouFragment() {
        // The back arrow appears only when the "showBackAction" argument is "1". The title and
        // subtitles default to empty strings.
        put("showBackAction", "0");
        put("title", "");
        put("subtitle1", "");
        put("subtitle3", "");
    }

    @Override
    @SuppressLint("CheckResult")
    public void onLoad() {
        // No request is started once the activity is finishing.
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Cancelling the pending request first means only the newest response can reach
        // showResultList, so an old page cannot land under a newer selection.
        disposable.dispose();
        // The same key and page size as the refresh, one page further on. For example, with page 2
        // bound in the adapter, this requests page 3.
        disposable = FanjianHanziHttpClient.hanziQueryjg(activity, indexAdapter.getSelectItem(), hanziAdapter.getPageSize(), hanziAdapter.getPage() + 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<EasyListEvent<Hanzi>>() {
                    @Override
                    public void accept(@NonNull EasyListEvent<Hanzi> listResult) throws Throwable {
                        // The page is read from the adapter when the response arrives, so it is
                        // one past whatever page is bound at that moment.
                        showResultList(listResult, hanziAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        // The throwable's message is passed as the result message, with code -1
                        // and null data, for showResultList to show.
                        showResultList(new EasyListEvent<Hanzi>(-1, throwable.getMessage(), null, null), hanziAdapter.getPage() + 1);
                    }
                });
    }

    @Override
    public void onInitData() {
        // The first load happens here, not in onViewCreated. Without a connection an error view is
        // shown whose retry runs this check again.
        if (NetworkUtils.isConnected(activity)) {
            // The loading text is shown before the request. loadingLayout is later handed to
            // setPageItems together with the result.
            loadingLayout.showLoadingText("");
            onRefresh();
        } else {
            loadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanjian_hanzi_query_simple_fragment, container, false);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onRefresh() {
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // The indicator is switched on before the request. refreshLayout goes to setPageItems with
        // the result so the indicator can be ended there.
        refreshLayout.setRefreshing(true);
        disposable.dispose();
        // Always requests page 1 for whatever key indexAdapter holds selected. onViewCreated
        // selects item 0 so a key exists before any refresh.
        disposable = FanjianHanziHttpClient.hanziQueryjg(activity, indexAdapter.getSelectItem(), hanziAdapter.getPageSize(), 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<EasyListEvent<Hanzi>>() {
                    @Override
                    public void accept(@NonNull EasyListEvent<Hanzi> listResult) throws Throwable {
                        showResultList(listResult, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        // A failed refresh is turned into a code -1 result with null lists and
                        // still reported as page 1. The error then shows in the same place as
                        // normal results.
                        showResultList(new EasyListEvent<Hanzi>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingLayout = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_loading_layout);
        titleBar = ViewFindUtils.findView(view, R.id.titlebar);

        // The layout has three columns. The second column and its subtitle are hidden because this
        // screen uses only index keys and results.
        ViewFindUtils.setVisibility(view, R.id.fanjian_hanzi_query_simple_recyclerview_2, View.GONE);
        ViewFindUtils.setVisibility(view, R.id.fanjian_hanzi_query_simple_subtitle_2, View.GONE);

        // Title and subtitles come from the fragment arguments. The constructor puts empty
        // defaults, so a caller that sets none gets blank text.
        titleBar.setTitle(BundleUtils.getExtra(getArguments(), "title", ""));
        if(TextUtils.equals(BundleUtils.getExtra(getArguments(), "showBackAction", ""), "1")) {
            titleBar.setLeftAction(new TitleBar.BackAction(activity));
        }

        // The search icon on the right always opens FanjianHanziQueryActivity, whatever key is
        // selected.
        titleBar.setRightAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_search) {
            @Override
            public void performAction(View view) {
                startActivity(new Intent(activity, FanjianHanziQueryActivity.class));
            }
        });

        subtitle1View = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_subtitle_1);
        subtitle3View = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_subtitle_3);
        subtitle1View.setText(BundleUtils.getExtra(getArguments(), "subtitle1", ""));
        subtitle3View.setText(BundleUtils.getExtra(getArguments(), "subtitle3", ""));

        // The asset is parsed as a JSON array of strings. Its element 0 is the key selected by
        // default further down.
        ArrayList<String> indexKeyList = GsonUtils.fromJsonArray(FanjianHanziUtils.readAssetsFile(activity, "jiegou.json"), String.class);
        // The adapter's refresh hook reloads page 1 directly. It skips the network check and
        // loading text that onInitData uses.
        indexAdapter = new FanjianHanziIndexKeyListAdapter(activity, indexKeyList) {
            @Override
            public void refresh() {
                onRefresh();
            }

            @Override
            public String getUnit() {
                // The keys get no unit string. The radical screen, by contrast, gives its stroke
                // counts the stroke unit.
                return "";
            }
        };

        indexRecyclerView = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_recyclerview_1);
        indexRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        indexRecyclerView.setAdapter(indexAdapter);

        // 汉字列表
        hanziAdapter = new FanjianHanziListAdapter(activity) {
            @Override
            public String getModeTitle(int position) {
                // A section title is shown only where getBushou differs from the previous item.
                // For example, bushou A, A, B gives titles at positions 0 and 2. Only neighbouring
                // items are grouped.
                return position == 0 || !TextUtils.equals(getItem(position).getBushou(), getItem(position - 1).getBushou()) ? (getItem(position).getBushou() + activity.getString(R.string.hanzi_query_bu)) : "";
            }

            @Override
            public void convert(ViewHolder holder, Hanzi model, int position) {
                // super.convert binds the row first. The pinyin text set after it is the value
                // left on that view.
                super.convert(holder, model, position);

                // Label, a colon, then the pinyin group, drawn with the typeface loaded from
                // assets. Unlike the radical screen, no text color is set here.
                holder.setText(R.id.fanjian_hanzi_list_item_pinyin
                        , activity.getString(R.string.hanzi_query_pinyin) + ":" +model.getPinyingroup()
                        , TypeFaceUtils.createFromAsset(activity));
            }
        };

        resultRecyclerView = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_recyclerview_3);
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        resultRecyclerView.setAdapter(hanziAdapter);

        refreshLayout = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_refreshlayout);
        // One instance handles both gestures. Pull-to-refresh calls onRefresh, and scrolling
        // resultRecyclerView to its end triggers onLoad through the same fragment.
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(FanjianHanziQueryJiegouFragment.this);
        refreshLayout.setOnLoadListener(resultRecyclerView, FanjianHanziQueryJiegouFragment.this);

        // 默认选中第一项
        indexAdapter.setSelectItem(indexAdapter.getItem(0));

        // 常用筛选
        SwitchCompat filterTips = ViewFindUtils.getView(view, R.id.fanjian_hanzi_query_filter_tips);
        // The switch starts checked only when the stored value is exactly "1". A missing or any
        // other value shows it unchecked.
        filterTips.setChecked(TextUtils.equals(PreferencesUtils.get(activity, "search_changyong", ""), "1"));
        filterTips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is stored as "1" or an empty string. It is written before onRefresh
                // runs, so the saved setting already matches the switch when the reload starts.
                PreferencesUtils.set(activity, "search_changyong", isChecked ? "1" : "");
                // This is the same preference key as on the query screen. Toggling saves it and
                // reloads page 1 for the selected key.
                onRefresh();
            }
        });
    }

    /**
     * Every response, successful or the -1 error built in the callbacks, arrives here with the
     * page it was requested for.
     */
    public void showResultList(EasyListEvent<Hanzi> modelListResult, int page) {
        // Responses that arrive after the fragment is detached are dropped.
        if(!isAdded()) {
            return;
        }
        // The adapter gets the loading view, the refresh indicator and the list together with
        // code, message, list and page. Building the list and showing error or empty states is
        // left to it.
        hanziAdapter.setPageItems(activity, loadingLayout, refreshLayout, resultRecyclerView, modelListResult.code, modelListResult.message, modelListResult.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the result view restarts from page 1 for the current key rather
                // than repeating a failed load-more page.
                onRefresh();
            }
        });
    }
}
