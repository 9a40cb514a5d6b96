package cn.drabevex.dict.hanzi.ui;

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
import cn.drabevex.dict.hanzi.adapter.HanziListAdapter;
import cn.drabevex.dict.hanzi.adapter.IndexKeyListAdapter;
import cn.drabevex.dict.hanzi.entity.Hanzi;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.data.entity.ListResult;
import cn.drabevex.easyandroid.util.BundleArgs;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PrefsUtils;
import cn.drabevex.easyandroid.util.app.ActivityUtils;
import cn.drabevex.easyandroid.util.json.JsonUtils;
import cn.drabevex.easyandroid.util.ui.ColorUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.LoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import hanzidict.core.data.source.api.HanziApi;
import hanzidict.core.data.source.util.AssetReader;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

/**
 * Browses characters by index keys read from the jiegou.json asset. Selecting a key reloads page 1
 * of its results, and load-more appends later pages.
 */
public class HanziQueryJiegouFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {
    TitleBar titleBar;
    TextView subtitle1View;
    TextView subtitle3View;
    RecyclerView indexRecyclerView;
    RecyclerView resultRecyclerView;
    RefreshLayout refreshLayout;
    LoadingLayout loadingLayout;

    IndexKeyListAdapter indexAdapter;
    HanziListAdapter hanziAdapter;

    public HanziQueryJiegouFragment() {
        // The back arrow appears only when the "showBackAction" argument is "1". The title and
        // subtitles default to empty strings.
        putDefaultArgument("showBackAction", "0");
        putDefaultArgument("title", "");
        putDefaultArgument("subtitle1", "");
        putDefaultArgument("subtitle3", "");
    }

    @Override
    @SuppressLint("CheckResult")
    public void onLoadMore() {
        // No request is started once the activity is finishing.
        if(ActivityUtils.isFinishing(activity)) {
            return;
        }
        HanziApi.queryByJiegou(activity, indexAdapter.getSelectedItem(), hanziAdapter.getPageSize(), hanziAdapter.getPage() + 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<ListResult<Hanzi>>() {
                    @Override
                    public void accept(@NonNull ListResult<Hanzi> listResult) throws Throwable {
                        // The page is read from the adapter when the response arrives, so it is
                        // one past whatever page is bound at that moment.
                        showResultList(listResult, hanziAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LogUtils.error(throwable, throwable.getMessage());
                        // The throwable's message is passed as the result message, with code -1
                        // and null data, for bindResult to show.
                        showResultList(new ListResult<Hanzi>(-1, throwable.getMessage(), null, null), hanziAdapter.getPage() + 1);
                    }
                });
    }

    @Override
    public void logPageView() {
        // The first load happens here, not in onViewCreated. Without a connection an error view is
        // shown whose retry runs this check again.
        if (NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logPageView();
                }
            });
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hanzi_query_simple_fragment, container, false);
        return view;
    }

    @Override
    @SuppressLint("CheckResult")
    public void onRefresh() {
        if(ActivityUtils.isFinishing(activity)) {
            return;
        }
        refreshLayout.setRefreshing(true);
        HanziApi.queryByJiegou(activity, indexAdapter.getSelectedItem(), hanziAdapter.getPageSize(), 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<ListResult<Hanzi>>() {
                    @Override
                    public void accept(@NonNull ListResult<Hanzi> listResult) throws Throwable {
                        showResultList(listResult, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LogUtils.error(throwable, throwable.getMessage());
                        showResultList(new ListResult<Hanzi>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingLayout = ViewBinder.findView(view, R.id.hanzi_query_simple_loading_layout);
        titleBar = ViewBinder.findView(view, R.id.titlebar);

        // The layout has three columns. The second column and its subtitle are hidden because this
        // screen uses only index keys and results.
        ViewBinder.setVisibility(view, R.id.hanzi_query_simple_recyclerview_2, View.GONE);
        ViewBinder.setVisibility(view, R.id.hanzi_query_simple_subtitle_2, View.GONE);

        titleBar.setTitle(BundleArgs.getString(getArguments(), "title", ""));
        if(TextUtils.equals(BundleArgs.getString(getArguments(), "showBackAction", ""), "1")) {
            titleBar.setLeftAction(new TitleBar.TitleBackAction(activity));
        }

        titleBar.addRightAction(new TitleBar.TitleIconAction(R.drawable.ic_action_search) {
            @Override
            public void performAction(View view) {
                startActivity(new Intent(activity, HanziQueryActivity.class));
            }
        });

        subtitle1View = ViewBinder.findView(view, R.id.hanzi_query_simple_subtitle_1);
        subtitle3View = ViewBinder.findView(view, R.id.hanzi_query_simple_subtitle_3);
        subtitle1View.setText(BundleArgs.getString(getArguments(), "subtitle1", ""));
        subtitle3View.setText(BundleArgs.getString(getArguments(), "subtitle3", ""));

        ArrayList<String> indexKeyList = JsonUtils.fromJsonList(AssetReader.readAsset(activity, "jiegou.json"), String.class);
        indexAdapter = new IndexKeyListAdapter(activity, indexKeyList) {
            @Override
            public void onItemSelected() {
                onRefresh();
            }

            @Override
            public String getSuffix() {
                return "";
            }
        };

        indexRecyclerView = ViewBinder.findView(view, R.id.hanzi_query_simple_recyclerview_1);
        indexRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        indexRecyclerView.setAdapter(indexAdapter);

        // 汉字列表
        hanziAdapter = new HanziListAdapter(activity) {
            @Override
            public String getTitle(int position) {
                // A section title is shown only where getBushou differs from the previous item.
                // For example, bushou A, A, B gives titles at positions 0 and 2. Only neighbouring
                // items are grouped.
                return position == 0 || !TextUtils.equals(getItem(position).getBushou(), getItem(position - 1).getBushou()) ? (getItem(position).getBushou() + activity.getString(R.string.hanzi_query_bu)) : "";
            }

            @Override
            public void convert(ViewHolder holder, Hanzi model, int position) {
                super.convert(holder, model, position);

                holder.setText(R.id.hanzi_list_item_pinyin
                        , activity.getString(R.string.hanzi_query_pinyin) + ":" +model.getPinyingroup()
                        , ColorUtils.getTypeface(activity));
            }
        };

        resultRecyclerView = ViewBinder.findView(view, R.id.hanzi_query_simple_recyclerview_3);
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        resultRecyclerView.setAdapter(hanziAdapter);

        refreshLayout = ViewBinder.findView(view, R.id.hanzi_query_simple_refreshlayout);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(HanziQueryJiegouFragment.this);
        refreshLayout.setLoadMoreListener(resultRecyclerView, HanziQueryJiegouFragment.this);

        // 默认选中第一项
        indexAdapter.setSelectedItem(indexAdapter.getItem(0));

        // 常用筛选
        SwitchCompat filterTips = ViewBinder.getView(view, R.id.hanzi_query_filter_tips);
        filterTips.setChecked(TextUtils.equals(PrefsUtils.getString(activity, "search_changyong", ""), "1"));
        filterTips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putString(activity, "search_changyong", isChecked ? "1" : "");
                // This is the same preference key as on the query screen. Toggling saves it and
                // reloads page 1 for the selected key.
                onRefresh();
            }
        });
    }

    public void showResultList(ListResult<Hanzi> modelListResult, int page) {
        // Responses that arrive after the fragment is detached are dropped.
        if(!isAdded()) {
            return;
        }
        hanziAdapter.bindResult(activity, loadingLayout, refreshLayout, resultRecyclerView, modelListResult.code, modelListResult.message, modelListResult.data, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }
}
