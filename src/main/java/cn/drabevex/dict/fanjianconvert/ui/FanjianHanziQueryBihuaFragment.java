/*
 * Lists characters by stroke count: a left column of stroke counts read from the bihua.json asset,
 * and a paged list of matching characters grouped under radical headers. Picking a count, pulling
 * to refresh or flipping the filter switch all run onRefresh, which asks
 * FanjianHanziHttpClient.hanziQuerybh for page 1. Reaching the list end runs onLoad for the next
 * page. Both send their result or error through showResult into hanziAdapter.setPageItems. The
 * shared disposable keeps one request alive at a time. onViewCreated must have run before
 * onInitData, onRefresh or onLoad, since they use the views and adapters it sets.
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
import androidx.core.content.ContextCompat;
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
import cn.drabevex.easyandroid.util.character.TypeFaceUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import cn.drabevex.dict.fanjianconvert.http.FanjianHanziHttpClient;
import cn.drabevex.dict.fanjianconvert.util.FanjianHanziUtils;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

/**
 * The refresh layout calls onRefresh on a pull and onLoad for more rows, as wired in
 * onViewCreated.
 */
public class FanjianHanziQueryBihuaFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    TitleBar titleBar;

    LoadingLayout loadingLayout;
    RefreshLayout refreshLayout;
    RecyclerView indexRecyclerView;
    RecyclerView hanziRecyclerView;
    FanjianHanziIndexKeyListAdapter indexKeyAdapter;
    TextView subtitle1View;
    TextView subtitle3View;
    FanjianHanziListAdapter hanziAdapter;
    /**
     * Starts already disposed, so the first dispose() call has nothing to cancel. Each request
     * replaces it, and disposing the old one first stops a slower earlier response from reaching
     * showResult after a newer request.
     */
    Disposable disposable = Disposable.disposed();

    /**
     * Defaults for every key that onViewCreated reads back. The back button appears only when a
     * caller changes showBackAction to "1".
     */
    public FanjianHanziQueryBihuaFragment() {
        super();
        put("showBackAction", "0");
        put("title", "");
        put("subtitle1", "");
        put("subtitle3", "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanjian_hanzi_query_simple_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared layout has three columns. This screen uses only the first and third, so the
        // middle list and its subtitle are hidden.
        ViewFindUtils.setVisibility(view, R.id.fanjian_hanzi_query_simple_recyclerview_2, View.GONE);
        ViewFindUtils.setVisibility(view, R.id.fanjian_hanzi_query_simple_subtitle_2, View.GONE);
        loadingLayout = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_loading_layout);
        titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(BundleUtils.getExtra(getArguments(), "title", ""));
        if (TextUtils.equals(BundleUtils.getExtra(getArguments(), "showBackAction", ""), "1")) {
            titleBar.setLeftAction(new TitleBar.BackAction(activity));
        }
        titleBar.setRightAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_search) {
            @Override
            public void performAction(View v) {
                startActivity(new Intent(activity, FanjianHanziQueryActivity.class));
            }
        });
        subtitle1View = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_subtitle_1);
        subtitle3View = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_subtitle_3);
        subtitle1View.setText(BundleUtils.getExtra(getArguments(), "subtitle1", ""));
        subtitle3View.setText(BundleUtils.getExtra(getArguments(), "subtitle3", ""));
        // Each string in the asset becomes one row and is later sent unchanged as the query key.
        List<String> indexKeys = GsonUtils.fromJsonArray(FanjianHanziUtils.readAssetsFile(activity, "bihua.json"), String.class);
        indexKeyAdapter = new FanjianHanziIndexKeyListAdapter(activity, indexKeys) {
            @Override
            public String getUnit() {
                // Appended after each key, so a key such as "5" is shown followed by the
                // hanzi_query_hua text.
                return activity.getString(R.string.hanzi_query_hua);
            }

            @Override
            public void refresh() {
                // Runs after the tapped key is stored, so the reload from page 1 queries the new
                // stroke count.
                onRefresh();
            }
        };
        indexRecyclerView = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_recyclerview_1);
        indexRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        indexRecyclerView.setAdapter(indexKeyAdapter);
        hanziAdapter = new FanjianHanziListAdapter(activity) {
            @Override
            public void convert(ViewHolder holder, Hanzi item, int position) {
                super.convert(holder, item, position);
                // Replaces the pinyin line the base class wrote with getPinyingroup() and
                // recolours it.
                holder.setText(R.id.fanjian_hanzi_list_item_pinyin, activity.getString(R.string.hanzi_query_pinyin) + ":" + item.getPinyingroup(), TypeFaceUtils.createFromAsset(activity));
                ((TextView) holder.getView(R.id.fanjian_hanzi_list_item_pinyin)).setTextColor(ContextCompat.getColor(activity, R.color.titlebar_background));
            }

            // Section header only on the first item of each radical group
            @Override
            public String getModeTitle(int pos) {
                // Headers mark changes between neighbouring rows: radicals 口, 口, 木 give headers at
                // positions 0 and 2 only. A radical that comes back after another one gets a
                // second header.
                if (pos == 0 || !TextUtils.equals(getItem(pos).getBushou(), getItem(pos - 1).getBushou())) {
                    return getItem(pos).getBushou() + activity.getString(R.string.hanzi_query_bu);
                }
                // An empty title makes the base convert hide the header view.
                return "";
            }
        };
        hanziRecyclerView = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_recyclerview_3);
        hanziRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        hanziRecyclerView.setAdapter(hanziAdapter);
        refreshLayout = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_refreshlayout);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(hanziRecyclerView, this);
        // Only a tap calls refresh(), so this just marks the first key; the first query is left to
        // onInitData.
        indexKeyAdapter.setSelectItem(indexKeyAdapter.getItem(0));
        SwitchCompat filterCheck = ViewFindUtils.getView(view, R.id.fanjian_hanzi_query_filter_tips);
        // The switch is on only when the stored value is exactly "1".
        filterCheck.setChecked(TextUtils.equals(PreferencesUtils.get(activity, "search_changyong", ""), "1"));
        filterCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Stores "1" or an empty string, the same values read when the view is set up,
                // then reloads from page 1.
                PreferencesUtils.set(activity, "search_changyong", checked?"1":"");
                onRefresh();
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void onRefresh() {
        // No request is started once the activity is destroyed.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Only a full refresh shows the pull spinner. onLoad relies on the list's own footer
        // state.
        refreshLayout.setRefreshing(true);
        disposable.dispose();
        // Asks for page 1 of the selected key with the adapter's page size, 40 as set in
        // FanjianHanziListAdapter, so the first call covers up to 40 characters.
        disposable = FanjianHanziHttpClient.hanziQuerybh(activity, indexKeyAdapter.getSelectItem(), hanziAdapter.getPageSize(), 1).observeToEasyList(Hanzi.class).subscribe(new Consumer<EasyListEvent<Hanzi>>() {
            @Override
            public void accept(@NonNull EasyListEvent<Hanzi> result) throws Throwable {
                // The page number handed on matches the one requested.
                showResult(result, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                LogUtils.e(throwable, throwable.getMessage());
                // A failure becomes a result with code -1 and no list, so showResult shows it
                // through the same error path as a failed response.
                showResult(new EasyListEvent<Hanzi>(-1, throwable.getMessage(), null, null), 1);
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        disposable.dispose();
        // Requests the page after the adapter's current one. The page number for showResult is
        // read again from the adapter when the response or error arrives.
        disposable = FanjianHanziHttpClient.hanziQuerybh(activity, indexKeyAdapter.getSelectItem(), hanziAdapter.getPageSize(), hanziAdapter.getPage() + 1).observeToEasyList(Hanzi.class).subscribe(new Consumer<EasyListEvent<Hanzi>>() {
            @Override
            public void accept(@NonNull EasyListEvent<Hanzi> result) throws Throwable {
                showResult(result, hanziAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                LogUtils.e(throwable, throwable.getMessage());
                // Errors while loading more take the same code -1 route as in onRefresh.
                showResult(new EasyListEvent<Hanzi>(-1, throwable.getMessage(), null, null), hanziAdapter.getPage() + 1);
            }
        });
    }

    public void showResult(EasyListEvent<Hanzi> result, int pageNo) {
        // A response may arrive after the fragment is detached; its views and activity are then
        // not used.
        if (!isAdded()) {
            return;
        }
        // The listener is the retry action handed to setPageItems, and it restarts from page 1
        // through onRefresh.
        hanziAdapter.setPageItems(activity, loadingLayout, refreshLayout, hanziRecyclerView, result.code, result.message, result.list, pageNo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    @Override
    public void onInitData() {
        // Shows the loading state and queries only when connected. Otherwise it shows an error
        // whose retry runs onInitData again and checks the network once more.
        if (NetworkUtils.isConnected(activity)) {
            // The loading layout is passed to setPageItems later through showResult.
            loadingLayout.showLoadingText("");
            onRefresh();
        } else {
            loadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }
}
