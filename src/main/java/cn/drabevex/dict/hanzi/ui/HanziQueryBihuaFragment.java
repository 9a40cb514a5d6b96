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
import cn.drabevex.easyandroid.data.result.ListResult;
import cn.drabevex.easyandroid.util.BundleArgs;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PrefsUtils;
import cn.drabevex.easyandroid.util.color.ColorUtils;
import cn.drabevex.easyandroid.util.json.JsonUtils;
import cn.drabevex.easyandroid.util.activity.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.LoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import ext.dict.hanzi.data.api.HanziApi;
import ext.dict.hanzi.data.asset.AssetReader;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

/**
 * Lists characters by stroke count. The stroke counts from bihua.json form the index column, and
 * matching characters load page by page on the right.
 */
public class HanziQueryBihuaFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {

    TitleBar titleBar;

    LoadingLayout loadingLayout;
    RefreshLayout refreshLayout;
    RecyclerView indexRecyclerView;
    RecyclerView hanziRecyclerView;
    IndexKeyListAdapter indexKeyAdapter;
    TextView subtitle1View;
    TextView subtitle3View;
    HanziListAdapter hanziAdapter;

    /**
     * These are the default arguments. Without a caller override there is no back action and the
     * texts are empty.
     */
    public HanziQueryBihuaFragment() {
        super();
        putArgument("showBackAction", "0");
        putArgument("title", "");
        putArgument("subtitle1", "");
        putArgument("subtitle3", "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hanzi_query_simple_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared layout has a second index column and subtitle that a stroke search does not
        // use, so both are hidden.
        ViewBinder.setVisibility(view, R.id.hanzi_query_simple_recyclerview_2, View.GONE);
        ViewBinder.setVisibility(view, R.id.hanzi_query_simple_subtitle_2, View.GONE);
        loadingLayout = ViewBinder.findView(view, R.id.hanzi_query_simple_loading_layout);
        titleBar = ViewBinder.findView(view, R.id.titlebar);
        titleBar.setTitle(BundleArgs.getString(getArguments(), "title", ""));
        if (TextUtils.equals(BundleArgs.getString(getArguments(), "showBackAction", ""), "1")) {
            titleBar.addLeftAction(new TitleBar.TitleBackAction(context));
        }
        titleBar.addRightAction(new TitleBar.TitleIconAction(R.drawable.ic_action_search) {
            @Override
            public void performAction(View v) {
                // Opens the query activity with no queryType, which shows the general query
                // screen.
                startActivity(new Intent(context, HanziQueryActivity.class));
            }
        });
        subtitle1View = ViewBinder.findView(view, R.id.hanzi_query_simple_subtitle_1);
        subtitle3View = ViewBinder.findView(view, R.id.hanzi_query_simple_subtitle_3);
        subtitle1View.setText(BundleArgs.getString(getArguments(), "subtitle1", ""));
        subtitle3View.setText(BundleArgs.getString(getArguments(), "subtitle3", ""));
        // Index order is the array order in bihua.json.
        List<String> indexKeys = JsonUtils.parseArray(AssetReader.readString(context, "bihua.json"), String.class);
        indexKeyAdapter = new IndexKeyListAdapter(context, indexKeys) {
            @Override
            public String getSuffix() {
                // Appended to each stroke count in the index list.
                return context.getString(R.string.hanzi_query_hua);
            }

            @Override
            public void onItemSelected() {
                // Any new stroke count restarts the results at page 1.
                onRefresh();
            }
        };
        indexRecyclerView = ViewBinder.findView(view, R.id.hanzi_query_simple_recyclerview_1);
        indexRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        indexRecyclerView.setAdapter(indexKeyAdapter);
        hanziAdapter = new HanziListAdapter(context) {
            @Override
            public void bindItem(ViewHolder holder, Hanzi item, int position) {
                super.bindItem(holder, item, position);
                holder.setTextWithColor(R.id.hanzi_list_item_pinyin, context.getString(R.string.hanzi_query_pinyin) + ":" + item.getPinyingroup(), ColorUtils.getThemeColor(context));
            }

            // Section header only on the first item of each radical group
            @Override
            public String getTitle(int pos) {
                // The pos == 0 check keeps getItem(pos - 1) from reading index -1. Headers are
                // right only while results arrive grouped by radical.
                if (pos == 0 || !TextUtils.equals(getItem(pos).getBushou(), getItem(pos - 1).getBushou())) {
                    return getItem(pos).getBushou() + context.getString(R.string.hanzi_query_bu);
                }
                return "";
            }
        };
        hanziRecyclerView = ViewBinder.findView(view, R.id.hanzi_query_simple_recyclerview_3);
        hanziRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        hanziRecyclerView.setAdapter(hanziAdapter);
        refreshLayout = ViewBinder.findView(view, R.id.hanzi_query_simple_refreshlayout);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setLoadMoreListener(hanziRecyclerView, this);
        // Preselects the first stroke count. It runs after hanziAdapter and refreshLayout are
        // assigned, because a selection refreshes and a refresh uses both.
        indexKeyAdapter.setSelectedItem(indexKeyAdapter.getItem(0));
        SwitchCompat filterCheck = ViewBinder.getView(view, R.id.hanzi_query_filter_tips);
        // The checked state is set before the listener is attached, so restoring it does not fire
        // a refresh. "1" means on and "" means off.
        filterCheck.setChecked(TextUtils.equals(PrefsUtils.getString(context, "search_changyong", ""), "1"));
        filterCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                PrefsUtils.putString(context, "search_changyong", checked?"1":"");
                // Changing the filter reloads from page 1 under the new setting.
                onRefresh();
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void onRefresh() {
        // Skips the query when the host activity is finishing.
        if (ActivityUtils.isFinishing(context)) {
            return;
        }
        // Only a full refresh shows the pull spinner. loadMore relies on the list's own footer
        // state.
        refreshLayout.setRefreshing(true);
        HanziApi.queryBihua(context, indexKeyAdapter.getSelectedItem(), hanziAdapter.getPageSize(), 1).observeToEasyList(Hanzi.class).subscribe(new Consumer<ListResult<Hanzi>>() {
            @Override
            public void accept(@NonNull ListResult<Hanzi> result) throws Throwable {
                showResult(result, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                LogUtils.logError(throwable, throwable.getMessage());
                // A failure becomes a result with code -1 and no list, so handleResult shows it
                // through the same error path as a failed response.
                showResult(new ListResult<Hanzi>(-1, throwable.getMessage(), null, null), 1);
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadMore() {
        if (ActivityUtils.isFinishing(context)) {
            return;
        }
        // Requests the page after the adapter's current one, for example page 3 when two pages are
        // shown.
        HanziApi.queryBihua(context, indexKeyAdapter.getSelectedItem(), hanziAdapter.getPageSize(), hanziAdapter.getPageNo() + 1).observeToEasyList(Hanzi.class).subscribe(new Consumer<ListResult<Hanzi>>() {
            @Override
            public void accept(@NonNull ListResult<Hanzi> result) throws Throwable {
                showResult(result, hanziAdapter.getPageNo() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                LogUtils.logError(throwable, throwable.getMessage());
                showResult(new ListResult<Hanzi>(-1, throwable.getMessage(), null, null), hanziAdapter.getPageNo() + 1);
            }
        });
    }

    public void showResult(ListResult<Hanzi> result, int pageNo) {
        // A response can arrive after the fragment is detached, and it is dropped then.
        if (!isAdded()) {
            return;
        }
        // The retry action in the error view restarts from page 1.
        hanziAdapter.handleResult(context, loadingLayout, refreshLayout, hanziRecyclerView, result.code, result.message, result.list, pageNo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    @Override
    public void reload() {
        // Shows the loading state and queries only when connected. Otherwise it shows an error
        // whose retry runs reload again and checks the network once more.
        if (NetworkUtils.isConnected(context)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
        }
    }
}
