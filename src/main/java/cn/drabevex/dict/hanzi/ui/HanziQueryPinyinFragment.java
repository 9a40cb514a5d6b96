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
import cn.drabevex.dict.hanzi.entity.Hanzi;
import cn.drabevex.dict.hanzi.entity.Pinyin;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.http.entity.ListResult;
import cn.drabevex.easyandroid.util.BundleArgs;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PrefsUtils;
import cn.drabevex.easyandroid.util.lifecycle.ActivityUtils;
import cn.drabevex.easyandroid.util.theme.ColorUtils;
import cn.drabevex.easyandroid.util.json.JsonUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.LoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import easy.dict.hanzi.data.api.HanziApi;
import easy.dict.hanzi.data.util.AssetReader;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

/**
 * Browses hanzi by pinyin in three columns: initial letter, pinyin, then the paged hanzi for the
 * selected pinyin.
 */
public class HanziQueryPinyinFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {

    TitleBar titleBar;
    TextView subtitle1View;
    TextView subtitle2View;
    TextView subtitle3View;
    RecyclerView indexKeyRecyclerView;
    RecyclerView pinyinRecyclerView;
    RecyclerView hanziRecyclerView;
    RefreshLayout refreshLayout;
    LoadingLayout loadingLayout;

    IndexKeyListAdapter indexKeyAdapter;
    IndexValueListAdapter<Pinyin> pinyinAdapter;
    HanziListAdapter hanziAdapter;

    public HanziQueryPinyinFragment() {
        // Default arguments. A back action appears only when showBackAction is "1".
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


        loadingLayout = (LoadingLayout) ViewBinder.bindView(view, R.id.hanzi_query_simple_loading_layout);
        titleBar = (TitleBar) ViewBinder.bindView(view, R.id.titlebar);
        titleBar.setTitle(BundleArgs.getString(getArguments(), "title", ""));
        if (TextUtils.equals(BundleArgs.getString(getArguments(), "showBackAction", ""), "1")) {
            titleBar.setLeftAction(new TitleBar.TitleBackAction(activity));
        }
        titleBar.addRightAction(new TitleBar.TitleIconAction(R.drawable.ic_action_search) {
            @Override
            public void onAction(View view) {
                HanziQueryPinyinFragment.this.startActivity(new Intent(HanziQueryPinyinFragment.this.activity, HanziQueryActivity.class));
            }
        });
        subtitle1View = (TextView) ViewBinder.bindView(view, R.id.hanzi_query_simple_subtitle_1);
        subtitle2View = (TextView) ViewBinder.bindView(view, R.id.hanzi_query_simple_subtitle_2);
        subtitle3View = (TextView) ViewBinder.bindView(view, R.id.hanzi_query_simple_subtitle_3);
        subtitle1View.setText(BundleArgs.getString(getArguments(), "subtitle1", ""));
        subtitle2View.setText(BundleArgs.getString(getArguments(), "subtitle2", ""));
        subtitle3View.setText(BundleArgs.getString(getArguments(), "subtitle3", ""));

        // 拼音A-Z
        ArrayList<String> indexKeyList = JsonUtils.parseList(AssetReader.readAsset(activity, "pinyin_letter.json"), String.class);
        indexKeyAdapter = new IndexKeyListAdapter(activity, indexKeyList) {
            @Override
            public void onItemSelected() {
                // Picking a letter refilters the pinyin column, which then selects its first
                // pinyin and reloads the hanzi.
                HanziQueryPinyinFragment.this.pinyinAdapter.applyFilter(this.selectedItem);
            }

            @Override
            public String getSuffix() {
                return "";
            }
        };
        indexKeyRecyclerView = (RecyclerView) ViewBinder.bindView(view, R.id.hanzi_query_simple_recyclerview_1);
        indexKeyRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        indexKeyRecyclerView.setAdapter(indexKeyAdapter);

        // 拼音
        ArrayList<Pinyin> pinyinList = JsonUtils.parseList(AssetReader.readAsset(activity, "pinyin.json"), Pinyin.class);
        pinyinAdapter = new IndexValueListAdapter<Pinyin>(activity, pinyinList) {
            @Override
            public void applyFilter(String key) {
                // items is walked while the shown list is cleared and refilled with the pinyins
                // whose letter equals the key. A null key skips filtering. If nothing matches, no
                // pinyin is selected and nothing is loaded.
                if (key != null) {
                    if (items != null && items.size() > 0) {
                        clear();
                        for (Pinyin item : items) {
                            if (TextUtils.equals(key, item.getLetter())) {
                                add(item);
                            }
                        }
                    }
                }
                // The first remaining pinyin becomes the selection, and its hanzi are loaded from
                // page 1 after the old results are cleared.
                if (getList().size() > 0) {
                    setSelectedItem(getList().get(0));
                    HanziQueryPinyinFragment.this.pinyinRecyclerView.scrollToPosition(0);
                    HanziQueryPinyinFragment.this.hanziAdapter.clear();
                    HanziQueryPinyinFragment.this.loadWithNetworkCheck();
                }
            }

            @Override
            public String getKeyAt(int position) {
                // Returns an empty key when there is no item at that position.
                return getItem(position) != null ? getItem(position).getPy() : "";
            }

            @Override
            public String getSelectedKey() {
                return selectedItem != null ? selectedItem.getPy() : "";
            }

            @Override
            public void onItemSelected() {
                // Picking a pinyin reloads its hanzi from page 1.
                HanziQueryPinyinFragment.this.onRefresh();
            }

            @Override
            public String getSuffix() {
                return "";
            }
        };
        pinyinRecyclerView = (RecyclerView) ViewBinder.bindView(view, R.id.hanzi_query_simple_recyclerview_2);
        pinyinRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        pinyinRecyclerView.setAdapter(pinyinAdapter);

        // 汉字
        hanziAdapter = new HanziListAdapter(activity) {
            @Override
            public void convert(ViewHolder holder, Hanzi hanzi, int position) {
                super.convert(holder, hanzi, position);
                // The pinyin line is shown as the label, a colon and the pinyin, in the accent
                // color.
                holder.setTextWithColor(R.id.hanzi_list_item_pinyin, HanziQueryPinyinFragment.this.activity.getString(R.string.hanzi_query_pinyin) + ":" + hanzi.getPinyin(), ColorUtils.getAccentColor(HanziQueryPinyinFragment.this.activity));
            }

            @Override
            public String getTitle(int position) {
                // A pinyin header is returned only for the first row of each run of equal pinyins,
                // so grouping relies on results arriving sorted by pinyin. For pinyins a, a, ai
                // the titles are "a", "", "ai".
                if (position == 0 || !TextUtils.equals(getItem(position).getPinyin(), getItem(position - 1).getPinyin())) {
                    return getItem(position).getPinyin();
                }
                return "";
            }
        };
        hanziRecyclerView = (RecyclerView) ViewBinder.bindView(view, R.id.hanzi_query_simple_recyclerview_3);
        hanziRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        hanziRecyclerView.setAdapter(hanziAdapter);
        // 刷新
        refreshLayout = (RefreshLayout) ViewBinder.bindView(view, R.id.hanzi_query_simple_refreshlayout);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setLoadMoreListener(hanziRecyclerView, this);

        // This order matters. The hanzi adapter and the refresh layout must already exist, because
        // applyFilter clears the hanzi list and starts a load. The letter is selected first so the
        // pinyin list is filtered by it, and applyFilter also selects a pinyin before
        // loadWithNetworkCheck reads it.
        indexKeyAdapter.setSelectedItem(indexKeyAdapter.getItem(0));
        pinyinAdapter.applyFilter(indexKeyAdapter.getItem(0));
        pinyinAdapter.setSelectedItem(pinyinAdapter.getItem(0));

        SwitchCompat filterSwitch = (SwitchCompat) ViewBinder.findView(view, R.id.hanzi_query_filter_tips);
        // Only the stored value "1" counts as on. Turning the switch off stores an empty string.
        filterSwitch.setChecked(TextUtils.equals(PrefsUtils.getString(activity, "search_changyong", ""), "1"));
        filterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putString(HanziQueryPinyinFragment.this.activity, "search_changyong", isChecked ? "1" : "");
                // The list is reloaded from page 1 after the preference changes.
                HanziQueryPinyinFragment.this.onRefresh();
            }
        });
    }

    public void showPage(ListResult<Hanzi> result, int page) {
        // Results can arrive after the fragment has been detached, so they are dropped then.
        if (!isAdded()) {
            return;
        }
        // Retrying from the error state reloads from page 1.
        hanziAdapter.handleLoadResult(activity, loadingLayout, refreshLayout, hanziRecyclerView, result.code, result.message, result.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HanziQueryPinyinFragment.this.onRefresh();
            }
        });
    }

    @Override
    @SuppressLint("CheckResult")
    public void onLoadMore() {
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        // Asks for the page after the adapter's current one, at the adapter's page size, for the
        // selected pinyin.
        HanziApi.queryByPinyin(activity, pinyinAdapter.getSelectedItem().getPy(), hanziAdapter.getPageSize(), hanziAdapter.getPage() + 1).observeToEasyList(Hanzi.class).subscribe(new Consumer<ListResult<Hanzi>>() {
            @Override
            public void accept(@NonNull ListResult<Hanzi> hanzis) throws Throwable {
                // The page number is read again when the result arrives, and the result is
                // reported as that page.
                showPage(hanzis, hanziAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                LogUtils.logError(throwable, throwable.getMessage());
                // A failure becomes a result with code -1 and a null list, so handleLoadResult
                // shows the error state for that page.
                showPage(new ListResult<Hanzi>(-1, throwable.getMessage(), null, null), hanziAdapter.getPage() + 1);
            }
        });
    }

    public void loadWithNetworkCheck() {
        // When offline, nothing is requested. Retrying runs the network check again, not onRefresh
        // directly.
        if (NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HanziQueryPinyinFragment.this.loadWithNetworkCheck();
                }
            });
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onRefresh() {
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        refreshLayout.setRefreshing(true);
        // A refresh always starts again at page 1 and shows the refresh indicator first.
        HanziApi.queryByPinyin(activity, pinyinAdapter.getSelectedItem().getPy(), hanziAdapter.getPageSize(), 1).observeToEasyList(Hanzi.class).subscribe(new Consumer<ListResult<Hanzi>>() {
            @Override
            public void accept(@NonNull ListResult<Hanzi> hanzis) throws Throwable {
                showPage(hanzis, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                LogUtils.logError(throwable, throwable.getMessage());
                // Failures are shown through the same path as results, with code -1 and the
                // message from the throwable.
                showPage(new ListResult<Hanzi>(-1, throwable.getMessage(), null, null), 1);
            }
        });
    }
}
