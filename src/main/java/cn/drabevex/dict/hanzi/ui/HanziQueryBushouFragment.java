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
import cn.drabevex.dict.hanzi.adapter.IndexValueListAdapter;
import cn.drabevex.dict.hanzi.entity.Bushou;
import cn.drabevex.dict.hanzi.entity.Hanzi;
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
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.LoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import hanzi.data.api.HanziApi;
import hanzi.data.asset.AssetReader;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

/**
 * Character lookup by radical, in three lists: stroke counts, the radicals with that count, and
 * the characters paged from HanziApi for the selected radical.
 */
public class HanziQueryBushouFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener{
    TitleBar titleBar;
    TextView subtitle1View;
    TextView subtitle2View;
    TextView subtitle3View;
    RecyclerView indexKeyRecyclerView;
    RecyclerView bushouRecyclerView;
    RecyclerView hanziRecyclerView;
    RefreshLayout refreshLayout;
    LoadingLayout loadingLayout;
    IndexKeyListAdapter indexKeyAdapter;
    IndexValueListAdapter<Bushou> bushouAdapter;
    HanziListAdapter hanziAdapter;

    /**
     * Defaults so every argument read in onViewCreated has a value. Callers override them with
     * putArgument before the view is created.
     */
    public HanziQueryBushouFragment() {
        // Default arguments
        putArgument("showBackAction", "0");
        putArgument("title", "");
        putArgument("subtitle1", "");
        putArgument("subtitle2", "");
        putArgument("subtitle3", "");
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
        // The back action is added only for the exact string "1". The default "0" hides it.
        if(TextUtils.equals(BundleArgs.getString(getArguments(), "showBackAction", ""), "1")) {
            titleBar.addLeftAction(new TitleBar.TitleBackAction(activity));
        }
        titleBar.addRightAction(new TitleBar.TitleIconAction(R.drawable.ic_action_search) {
            @Override
            public void onAction(View v) {
                startActivity(new Intent(activity, HanziQueryActivity.class));
            }
        });

        subtitle1View = ViewBinder.findView(view, R.id.hanzi_query_simple_subtitle_1);
        subtitle2View = ViewBinder.findView(view, R.id.hanzi_query_simple_subtitle_2);
        subtitle3View = ViewBinder.findView(view, R.id.hanzi_query_simple_subtitle_3);
        subtitle1View.setText(BundleArgs.getString(getArguments(), "subtitle1", ""));
        subtitle2View.setText(BundleArgs.getString(getArguments(), "subtitle2", ""));
        subtitle3View.setText(BundleArgs.getString(getArguments(), "subtitle3", ""));

        List<String> bushouBihuas = JsonUtils.parseList(AssetReader.readText(activity, "bushou_bihua.json"), String.class);
        indexKeyAdapter = new IndexKeyListAdapter(activity, bushouBihuas) {
            @Override
            public String getSuffix() {
                return activity.getString(R.string.hanzi_query_hua);
            }

            @Override
            public void onItemSelected() {
                // Picking a stroke count refilters the radicals. Through applyFilter this
                // reselects and reloads too.
                bushouAdapter.applyFilter(selectedItem);
            }
        };
        indexKeyRecyclerView = ViewBinder.findView(view, R.id.hanzi_query_simple_recyclerview_1);
        indexKeyRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        indexKeyRecyclerView.setAdapter(indexKeyAdapter);

        List<Bushou> bushouList = JsonUtils.parseList(AssetReader.readText(activity, "bushou.json"), Bushou.class);
        bushouAdapter = new IndexValueListAdapter<Bushou>(activity, bushouList) {
            @Override
            public void applyFilter(String filter) {
                // Show only the radicals with the selected stroke count
                if(filter != null && items != null && items.size() > 0) {
                    clear();
                    for(Bushou item : items) {
                        // Radicals match a stroke count by string equality on getBihua.
                        if(TextUtils.equals(filter, item.getBihua())) {
                            add(item);
                        }
                    }
                }
                // Runs even when the filter was skipped. A null filter or an empty source list
                // leaves the radical list as it was. An empty match keeps the current selection
                // and the characters already shown.
                if (getFilterList().size() > 0) {
                    setSelectedItem(getFilterList().get(0));
                    bushouRecyclerView.scrollToPosition(0);
                    // Drops the previous radical's characters before reloading, so they never show
                    // under the new selection.
                    hanziAdapter.clear();
                    reloadIfOnline();
                }
            }

            @Override
            public String getKeyAt(int index) {
                // A missing item yields an empty key instead of a null.
                return getItem(index) != null ? getItem(index).getBushou() : "";
            }

            @Override
            public String getSelectedKey() {
                return selectedItem != null ? selectedItem.getBushou() : "";
            }

            @Override
            public String getSuffix() {
                return "";
            }

            @Override
            public void onItemSelected() {
                // Picking a radical refreshes directly, with no network check or loading view,
                // unlike reloadIfOnline.
                onRefresh();
            }
        };
        bushouRecyclerView = ViewBinder.findView(view, R.id.hanzi_query_simple_recyclerview_2);
        bushouRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        bushouRecyclerView.setAdapter(bushouAdapter);

        hanziAdapter = new HanziListAdapter(activity) {
            @Override
            public void convert(ViewHolder holder, Hanzi data, int position) {
                super.convert(holder, data, position);
                // The pinyin line gets a label, a colon and the theme color.
                holder.setText(R.id.hanzi_list_item_pinyin, activity.getString(R.string.hanzi_query_pinyin)+":"+data.getPinyingroup(), ColorUtils.getThemeColor(activity));
            }

            @Override
            public String getTitle(int position) {
                // Group header shown on the first item of each stroke count
                if(position == 0 || getItem(position).getBihua() != getItem(position - 1).getBihua()) {
                    return activity.getString(R.string.hanzi_query_left)
                            + getItem(position).getBihua_buwai() + activity.getString(R.string.hanzi_query_hua);
                }
                return "";
            }
        };
        hanziRecyclerView = ViewBinder.findView(view, R.id.hanzi_query_simple_recyclerview_3);
        hanziRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        hanziRecyclerView.setAdapter(hanziAdapter);
        refreshLayout = ViewBinder.findView(view, R.id.hanzi_query_simple_refreshlayout);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setLoadMoreListener(hanziRecyclerView, this);
        // Order matters. The stroke count is selected first, then the radical list is filtered to
        // it. That filter picks the first radical and starts the first load.
        indexKeyAdapter.setSelectedItem(indexKeyAdapter.getItem(0));
        bushouAdapter.applyFilter(indexKeyAdapter.getItem(0));
        bushouAdapter.setSelectedItem(bushouAdapter.getItem(0));

        final SwitchCompat switchCompat = ViewBinder.getView(view, R.id.hanzi_query_filter_tips);
        // The switch is on only when the stored value is exactly "1".
        switchCompat.setChecked(TextUtils.equals(PrefsUtils.getString(activity, "search_changyong", ""), "1"));
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting is stored as "1" or an empty string. It is written before the
                // refresh starts.
                PrefsUtils.putString(activity, "search_changyong", isChecked ? "1" : "");
                onRefresh();
            }
        });
    }

    public void reloadIfOnline() {
        if(NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            // Retrying checks the network again, so every tap either loads or shows this error
            // once more.
            loadingLayout.showError(getString(R.string.tips_no_network), v -> {
                reloadIfOnline();
            });
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onRefresh() {
        // No request is started while the activity is finishing.
        if(ActivityUtils.isFinishing(activity)) {
            return;
        }
        // The refresh indicator is shown before the request. showPageResult is handed the layout
        // so it can end it.
        refreshLayout.setRefreshing(true);
        // Always asks for page 1. It needs a selected radical, so the radical list must not be
        // empty when this runs.
        HanziApi.queryByBushou(activity, bushouAdapter.getSelectedItem().getBushou(), hanziAdapter.getPageSize(), 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<ListResult<Hanzi>>() {
                    @Override
                    public void accept(@NonNull ListResult<Hanzi> result) throws Throwable {
                        showResult(result, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LogUtils.error(throwable, throwable.getMessage());
                        // Failures take the same path as results. Code -1 with a null list lets
                        // the adapter show its error state.
                        showResult(new ListResult<Hanzi>(-1, throwable.getMessage(),null, null), 1);
                    }
                });
    }

    @Override
    @SuppressLint("CheckResult")
    public void onLoadMore() {
        if(ActivityUtils.isFinishing(activity)) {
            return;
        }
        HanziApi.queryByBushou(activity, bushouAdapter.getSelectedItem().getBushou(), hanziAdapter.getPageSize(), hanziAdapter.getPage() + 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<ListResult<Hanzi>>() {
                    @Override
                    public void accept(@NonNull ListResult<Hanzi> result) throws Throwable {
                        // The page number is read from the adapter when the result arrives, not
                        // when the request is made.
                        showResult(result, hanziAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LogUtils.error(throwable, throwable.getMessage());
                        showResult(new ListResult<Hanzi>(-1, throwable.getMessage(),null, null), hanziAdapter.getPage() + 1);
                    }
                });
    }

    public void showResult(ListResult<Hanzi> result, int page) {
        // A response can arrive after the fragment is detached. Updating views then is skipped.
        if(!isAdded()) {
            return;
        }
        hanziAdapter.showPageResult(activity, loadingLayout, refreshLayout, hanziRecyclerView, result.code, result.message, result.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the result view always reloads from page 1.
                onRefresh();
            }
        });
    }
}
