/*
 * Browses characters by radical in three columns: stroke counts from the bushou_bihua.json asset,
 * the radicals from bushou.json that have the picked count, and a paged list of characters for the
 * picked radical. A stroke tap calls bushouAdapter.filterList, which narrows the radicals, selects
 * the first, clears the characters and goes through reloadIfOnline to onRefresh. A radical tap
 * calls onRefresh directly. onRefresh fetches page 1 and onLoad the next page through
 * FanjianHanziHttpClient.hanziQuerybs, and both end in showResult. The shared disposable keeps one
 * request alive, and both fetches need a radical to be selected.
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
import cn.drabevex.dict.fanjianconvert.adapter.FanjianHanziIndexValueListAdapter;
import cn.drabevex.dict.fanjianconvert.entity.Bushou;
import cn.drabevex.dict.fanjianconvert.entity.Hanzi;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.character.TypeFaceUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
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
 * Receives pull-to-refresh through onRefresh and next-page requests through onLoad from the
 * refresh layout.
 */
public class FanjianHanziQueryBushouFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener{
    TitleBar titleBar;
    TextView subtitle1View;
    TextView subtitle2View;
    TextView subtitle3View;
    RecyclerView indexKeyRecyclerView;
    RecyclerView bushouRecyclerView;
    RecyclerView hanziRecyclerView;
    RefreshLayout refreshLayout;
    LoadingLayout loadingLayout;
    FanjianHanziIndexKeyListAdapter indexKeyAdapter;
    /**
     * Keeps the full radical list in its list field while only the filtered rows are shown.
     */
    FanjianHanziIndexValueListAdapter<Bushou> bushouAdapter;
    FanjianHanziListAdapter hanziAdapter;
    /**
     * Starts disposed, so the first dispose() is a no-op. Each new request disposes the one before
     * it, so an older response cannot land after a newer radical was chosen.
     */
    Disposable disposable = Disposable.disposed();

    /**
     * Defaults so every argument read in onViewCreated has a value. Callers override them with
     * put before the view is created.
     */
    public FanjianHanziQueryBushouFragment() {
        // Default arguments
        put("showBackAction", "0");
        put("title", "");
        put("subtitle1", "");
        put("subtitle2", "");
        put("subtitle3", "");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanjian_hanzi_query_simple_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike the stroke-count screen, all three columns and subtitles stay visible here.
        loadingLayout = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_loading_layout);
        titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(BundleUtils.getExtra(getArguments(), "title", ""));
        // The back button is added only when showBackAction is exactly "1".
        if(TextUtils.equals(BundleUtils.getExtra(getArguments(), "showBackAction", ""), "1")) {
            titleBar.setLeftAction(new TitleBar.BackAction(activity));
        }
        titleBar.setRightAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_search) {
            @Override
            public void performAction(View v) {
                startActivity(new Intent(activity, FanjianHanziQueryActivity.class));
            }
        });

        subtitle1View = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_subtitle_1);
        subtitle2View = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_subtitle_2);
        subtitle3View = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_subtitle_3);
        subtitle1View.setText(BundleUtils.getExtra(getArguments(), "subtitle1", ""));
        subtitle2View.setText(BundleUtils.getExtra(getArguments(), "subtitle2", ""));
        subtitle3View.setText(BundleUtils.getExtra(getArguments(), "subtitle3", ""));

        // These keys are compared as strings with Bushou.getBihua() in filterList, so key "3"
        // picks only radicals whose getBihua() is "3".
        List<String> bushouBihuas = GsonUtils.fromJsonArray(FanjianHanziUtils.readAssetsFile(activity, "bushou_bihua.json"), String.class);
        indexKeyAdapter = new FanjianHanziIndexKeyListAdapter(activity, bushouBihuas) {
            @Override
            public String getUnit() {
                return activity.getString(R.string.hanzi_query_hua);
            }

            @Override
            public void refresh() {
                // Picking a stroke count refilters the radicals. Through filterList this
                // reselects and reloads too.
                bushouAdapter.filterList(select);
            }
        };
        indexKeyRecyclerView = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_recyclerview_1);
        indexKeyRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        indexKeyRecyclerView.setAdapter(indexKeyAdapter);

        // Read once. The adapter keeps this full list, and filterList builds the shown rows from
        // it each time.
        List<Bushou> bushouList = GsonUtils.fromJsonArray(FanjianHanziUtils.readAssetsFile(activity, "bushou.json"), Bushou.class);
        // Its constructor hands the base adapter no items, so no radical is shown until filterList
        // adds some.
        bushouAdapter = new FanjianHanziIndexValueListAdapter<Bushou>(activity, bushouList) {
            @Override
            public void filterList(String filter) {
                // Show only the radicals with the selected stroke count
                if(filter != null && list != null && list.size() > 0) {
                    // Only the shown rows are cleared. The list field keeps every radical, so each
                    // new filter starts from the full set.
                    clear();
                    for(Bushou item : list) {
                        if(TextUtils.equals(filter, item.getBihua())) {
                            addItem(item);
                        }
                    }
                }
                // When the filter matches no radical the column is left empty, and the old
                // selected radical and its characters stay with no reload.
                if (getList().size() > 0) {
                    setSelectItem(getList().get(0));
                    // Scrolls back to the top so the newly selected first radical is in view.
                    bushouRecyclerView.scrollToPosition(0);
                    // Clears the old radical's characters before the reload so they are not shown
                    // under the new selection.
                    hanziAdapter.clear();
                    reloadIfOnline();
                }
            }

            @Override
            public String getItemContent(int index) {
                // A position with no item gives an empty label.
                return getItem(index) != null ? getItem(index).getBushou() : "";
            }

            @Override
            public String getSelectContent() {
                // Returns an empty string when no radical is selected.
                return select != null ? select.getBushou() : "";
            }

            @Override
            public String getUnit() {
                // Radicals are shown without a unit.
                return "";
            }

            @Override
            public void refresh() {
                // Runs after the tapped radical is stored, so onRefresh queries it from page 1.
                onRefresh();
            }
        };
        bushouRecyclerView = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_recyclerview_2);
        bushouRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        bushouRecyclerView.setAdapter(bushouAdapter);

        hanziAdapter = new FanjianHanziListAdapter(activity) {
            @Override
            public void convert(ViewHolder holder, Hanzi data, int position) {
                super.convert(holder, data, position);
                // Replaces the base pinyin text with getPinyingroup() and recolours it, as the
                // stroke-count screen does.
                holder.setText(R.id.fanjian_hanzi_list_item_pinyin, activity.getString(R.string.hanzi_query_pinyin)+":"+data.getPinyingroup(), TypeFaceUtils.createFromAsset(activity));
                ((TextView) holder.getView(R.id.fanjian_hanzi_list_item_pinyin)).setTextColor(ContextCompat.getColor(activity, R.color.titlebar_background));
            }

            @Override
            public String getModeTitle(int position) {
                // Group header shown on the first item of each stroke count
                if(position == 0 || getItem(position).getBihua() != getItem(position - 1).getBihua()) {
                    // Rows are grouped by getBihua(), but the header shows getBihua_buwai()
                    // between the hanzi_query_left and hanzi_query_hua texts.
                    return activity.getString(R.string.hanzi_query_left)
                            + getItem(position).getBihua_buwai() + activity.getString(R.string.hanzi_query_hua);
                }
                // An empty title hides the header in the base convert.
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
        // Starts the screen by marking the first stroke count and then filtering radicals for it.
        // The filter step also selects the first radical and starts the first character load
        // through reloadIfOnline. The refresh layout and hanziAdapter are set above because that
        // path uses them.
        indexKeyAdapter.setSelectItem(indexKeyAdapter.getItem(0));
        bushouAdapter.filterList(indexKeyAdapter.getItem(0));
        // Selects the first shown radical again, which filterList already chose when any matched,
        // and rebinds the column.
        bushouAdapter.setSelectItem(bushouAdapter.getItem(0));

        final SwitchCompat switchCompat = ViewFindUtils.getView(view, R.id.fanjian_hanzi_query_filter_tips);
        // On only when the stored value is exactly "1".
        switchCompat.setChecked(TextUtils.equals(PreferencesUtils.get(activity, "search_changyong", ""), "1"));
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores "1" or an empty string and reloads page 1 for the selected radical.
                PreferencesUtils.set(activity, "search_changyong", isChecked ? "1" : "");
                onRefresh();
            }
        });
    }

    /**
     * When offline, the error view's retry calls this method again, so the network is checked on
     * every retry until a connection lets onRefresh run.
     */
    public void reloadIfOnline() {
        if(NetworkUtils.isConnected(activity)) {
            // The loading layout later goes to setPageItems through showResult.
            loadingLayout.showLoadingText("");
            onRefresh();
        } else {
            loadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), v -> {
                reloadIfOnline();
            });
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onRefresh() {
        // No request is started once the activity is destroyed.
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // The refresh indicator is shown before the request. showResult is handed the layout
        // so it can end it.
        refreshLayout.setRefreshing(true);
        disposable.dispose();
        // Needs a selected radical, because getSelectItem() stays null until filterList or
        // setSelectItem sets one. Page 1 with page size 40 covers up to 40 characters.
        disposable = FanjianHanziHttpClient.hanziQuerybs(activity, bushouAdapter.getSelectItem().getBushou(), hanziAdapter.getPageSize(), 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<EasyListEvent<Hanzi>>() {
                    @Override
                    public void accept(@NonNull EasyListEvent<Hanzi> result) throws Throwable {
                        // Passes the requested page number on with the rows.
                        showResult(result, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        // A failure becomes code -1 with no list, so setPageItems handles it like
                        // a failed response.
                        showResult(new EasyListEvent<Hanzi>(-1, throwable.getMessage(),null, null), 1);
                    }
                });
    }

    @Override
    @SuppressLint("CheckResult")
    public void onLoad() {
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }
        disposable.dispose();
        // Asks for the page after the adapter's current one, without turning on the refresh
        // spinner.
        disposable = FanjianHanziHttpClient.hanziQuerybs(activity, bushouAdapter.getSelectItem().getBushou(), hanziAdapter.getPageSize(), hanziAdapter.getPage() + 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<EasyListEvent<Hanzi>>() {
                    @Override
                    public void accept(@NonNull EasyListEvent<Hanzi> result) throws Throwable {
                        // The page number is read again from the adapter when the response
                        // arrives.
                        showResult(result, hanziAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        // Errors here take the same code -1 route as in onRefresh.
                        showResult(new EasyListEvent<Hanzi>(-1, throwable.getMessage(),null, null), hanziAdapter.getPage() + 1);
                    }
                });
    }

    public void showResult(EasyListEvent<Hanzi> result, int page) {
        // A late response after the fragment is detached is dropped.
        if(!isAdded()) {
            return;
        }
        // The listener is the retry action for setPageItems and reloads from page 1.
        hanziAdapter.setPageItems(activity, loadingLayout, refreshLayout, hanziRecyclerView, result.code, result.message, result.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }
}
