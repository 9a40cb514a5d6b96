/*
 * Shows a three-column browser: pinyin initial letters, the pinyin syllables under the chosen
 * letter, and a paged list of hanzi for the chosen syllable fetched over HTTP. Choosing a letter
 * re-filters the syllable column, selects its first syllable, clears the hanzi list and starts a
 * load. Choosing a syllable reloads page 1. onRefresh fetches page 1 and onLoad fetches the next
 * page. Both share one disposable, so starting a request cancels the one before it. Every reply or
 * failure goes through showPage into the hanzi adapter, which also drives the loading and refresh
 * layouts.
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
import cn.drabevex.dict.fanjianconvert.entity.Hanzi;
import cn.drabevex.dict.fanjianconvert.entity.Pinyin;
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

import java.util.ArrayList;

public class FanjianHanziQueryPinyinFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    TitleBar titleBar;
    TextView subtitle1View;
    TextView subtitle2View;
    TextView subtitle3View;
    RecyclerView indexKeyRecyclerView;
    RecyclerView pinyinRecyclerView;
    RecyclerView hanziRecyclerView;
    RefreshLayout refreshLayout;
    LoadingLayout loadingLayout;

    FanjianHanziIndexKeyListAdapter indexKeyAdapter;
    FanjianHanziIndexValueListAdapter<Pinyin> pinyinAdapter;
    FanjianHanziListAdapter hanziAdapter;
    /**
     * Starts out already disposed, so the first dispose() call does nothing. After that, each new
     * request disposes the previous one, so a late reply for an earlier syllable or page is not
     * delivered.
     */
    Disposable disposable = Disposable.disposed();

    /**
     * Puts the keys that onViewCreated reads from the arguments, with the back action off ("0")
     * and empty title and subtitles.
     */
    public FanjianHanziQueryPinyinFragment() {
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


        loadingLayout = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_loading_layout);
        titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(BundleUtils.getExtra(getArguments(), "title", ""));
        // The back action is added only when showBackAction is exactly "1". The default "0", or
        // any other value, leaves the left side empty.
        if (TextUtils.equals(BundleUtils.getExtra(getArguments(), "showBackAction", ""), "1")) {
            titleBar.setLeftAction(new TitleBar.BackAction(activity));
        }
        // The search icon opens FanjianHanziQueryActivity as a new screen. This fragment's state
        // is left as it is.
        titleBar.setRightAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_search) {
            @Override
            public void performAction(View view) {
                startActivity(new Intent(activity, FanjianHanziQueryActivity.class));
            }
        });
        subtitle1View = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_subtitle_1);
        subtitle2View = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_subtitle_2);
        subtitle3View = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_subtitle_3);
        subtitle1View.setText(BundleUtils.getExtra(getArguments(), "subtitle1", ""));
        subtitle2View.setText(BundleUtils.getExtra(getArguments(), "subtitle2", ""));
        subtitle3View.setText(BundleUtils.getExtra(getArguments(), "subtitle3", ""));

        // 拼音A-Z
        ArrayList<String> indexKeyList = GsonUtils.fromJsonArray(FanjianHanziUtils.readAssetsFile(activity, "pinyin_letter.json"), String.class);
        // refresh re-filters the syllable column by the letter now held in select. getUnit returns
        // an empty string, so no unit text goes with the letters.
        indexKeyAdapter = new FanjianHanziIndexKeyListAdapter(activity, indexKeyList) {
            @Override
            public void refresh() {
                pinyinAdapter.filterList(select);
            }

            @Override
            public String getUnit() {
                return "";
            }
        };
        indexKeyRecyclerView = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_recyclerview_1);
        indexKeyRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        indexKeyRecyclerView.setAdapter(indexKeyAdapter);

        // 拼音
        ArrayList<Pinyin> pinyinList = GsonUtils.fromJsonArray(FanjianHanziUtils.readAssetsFile(activity, "pinyin.json"), Pinyin.class);
        pinyinAdapter = new FanjianHanziIndexValueListAdapter<Pinyin>(activity, pinyinList) {
            @Override
            public void filterList(String key) {
                // list is walked while the shown list is cleared and refilled with the pinyins
                // whose letter equals the key. A null key skips filtering. If nothing matches, no
                // pinyin is selected and nothing is loaded.
                if (key != null) {
                    if (list != null && list.size() > 0) {
                        clear();
                        for (Pinyin item : list) {
                            if (TextUtils.equals(key, item.getLetter())) {
                                addItem(item);
                            }
                        }
                    }
                }
                // This check reads the shown list, not the full one. When filtering was skipped,
                // whatever was already shown stays, and its first item is selected and loaded
                // again.
                if (getList().size() > 0) {
                    setSelectItem(getList().get(0));
                    // The first syllable has just become the selection, so the column is scrolled
                    // back to the top to keep it in view.
                    pinyinRecyclerView.scrollToPosition(0);
                    hanziAdapter.clear();
                    loadWithNetworkCheck();
                }
            }

            @Override
            public String getItemContent(int position) {
                // A null item gives an empty label instead of throwing.
                return getItem(position) != null ? getItem(position).getPy() : "";
            }

            @Override
            public String getSelectContent() {
                return select != null ? select.getPy() : "";
            }

            @Override
            public void refresh() {
                // Picking a syllable loads page 1 of its hanzi.
                onRefresh();
            }

            @Override
            public String getUnit() {
                return "";
            }
        };
        pinyinRecyclerView = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_recyclerview_2);
        pinyinRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        pinyinRecyclerView.setAdapter(pinyinAdapter);

        // 汉字
        hanziAdapter = new FanjianHanziListAdapter(activity) {
            @Override
            public void convert(ViewHolder holder, Hanzi hanzi, int position) {
                super.convert(holder, hanzi, position);
                // The pinyin line, which the base class fills with the label, a colon and the
                // pinyin, is shown in the accent color.
                ((TextView) holder.getView(R.id.fanjian_hanzi_list_item_pinyin)).setTextColor(ContextCompat.getColor(activity, R.color.tc_color));
            }

            @Override
            public String getModeTitle(int position) {
                // A heading is returned only for the first row of each run of rows with the same
                // pinyin. For example, rows with pinyin a, a, ai get the headings "a", "", "ai".
                if (position == 0 || !TextUtils.equals(getItem(position).getPinyin(), getItem(position - 1).getPinyin())) {
                    return getItem(position).getPinyin();
                }
                return "";
            }
        };
        hanziRecyclerView = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_recyclerview_3);
        hanziRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        hanziRecyclerView.setAdapter(hanziAdapter);
        // 刷新
        refreshLayout = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_refreshlayout);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        // Pulling down calls onRefresh. Reaching the end of the hanzi list calls onLoad.
        refreshLayout.setOnLoadListener(hanziRecyclerView, this);

        // This order matters. The hanzi adapter and the refresh layout must already exist, because
        // filterList clears the hanzi list and starts a load. The letter is selected first so the
        // pinyin list is filtered by it, and filterList also selects a pinyin before
        // loadWithNetworkCheck reads it.
        indexKeyAdapter.setSelectItem(indexKeyAdapter.getItem(0));
        pinyinAdapter.filterList(indexKeyAdapter.getItem(0));
        // Sets the selection to the first shown syllable, the same one filterList picked whenever
        // it had items to choose from.
        pinyinAdapter.setSelectItem(pinyinAdapter.getItem(0));

        SwitchCompat filterSwitch = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_filter_tips);
        // The switch shows the stored "search_changyong" flag, where "1" means on and any other
        // value means off. Toggling it stores "1" or an empty string and then reloads page 1.
        filterSwitch.setChecked(TextUtils.equals(PreferencesUtils.get(activity, "search_changyong", ""), "1"));
        filterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.set(activity, "search_changyong", isChecked ? "1" : "");
                onRefresh();
            }
        });
    }

    /**
     * page tells setPageItems which page result.list belongs to. A reply that arrives after the
     * fragment is no longer added is dropped, because the adapter would touch views and an
     * activity that may be gone.
     */
    public void showPage(EasyListEvent<Hanzi> result, int page) {
        if (!isAdded()) {
            return;
        }
        hanziAdapter.setPageItems(activity, loadingLayout, refreshLayout, hanziRecyclerView, result.code, result.message, result.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    @Override
    @SuppressLint("CheckResult")
    public void onLoad() {
        // Nothing is requested once the activity is destroyed, which also covers a scroll-to-end
        // that fires while the screen is closing.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        disposable.dispose();
        // Requests the page after the one the adapter holds, with the adapter's page size. For
        // example, with pages 1 and 2 shown it asks for page 3. It relies on a syllable being
        // selected in pinyinAdapter.
        disposable = FanjianHanziHttpClient.hanziQuerypy(activity, pinyinAdapter.getSelectItem().getPy(), hanziAdapter.getPageSize(), hanziAdapter.getPage() + 1).observeToEasyList(Hanzi.class).subscribe(new Consumer<EasyListEvent<Hanzi>>() {
            @Override
            public void accept(@NonNull EasyListEvent<Hanzi> hanzis) throws Throwable {
                // The page number is read from the adapter again when the reply arrives. It
                // matches the request because any later request would have disposed this one.
                showPage(hanzis, hanziAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                LogUtils.e(throwable, throwable.getMessage());
                // A failure becomes a result with code -1 and a null list, so showPage
                // shows the error state for that page.
                showPage(new EasyListEvent<Hanzi>(-1, throwable.getMessage(), null, null), hanziAdapter.getPage() + 1);
            }
        });
    }

    public void loadWithNetworkCheck() {
        if (NetworkUtils.isConnected(activity)) {
            // With a connection, the loading view is shown with empty text and page 1 is fetched.
            // Without one, a no-network message is shown, and tapping it runs the same check
            // again.
            loadingLayout.showLoadingText("");
            onRefresh();
        } else {
            loadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadWithNetworkCheck();
                }
            });
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onRefresh() {
        // Same guard as onLoad, so a refresh triggered by the switch or a selection after the
        // screen is destroyed makes no request.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // The refresh spinner is switched on before the request, so a refresh started from code
        // looks the same as a pull-down.
        refreshLayout.setRefreshing(true);
        disposable.dispose();
        // Always asks for page 1 whatever page the adapter is on, so paging restarts for the
        // selected syllable. The same page number is passed to showPage on success and on failure.
        disposable = FanjianHanziHttpClient.hanziQuerypy(activity, pinyinAdapter.getSelectItem().getPy(), hanziAdapter.getPageSize(), 1).observeToEasyList(Hanzi.class).subscribe(new Consumer<EasyListEvent<Hanzi>>() {
            @Override
            public void accept(@NonNull EasyListEvent<Hanzi> hanzis) throws Throwable {
                showPage(hanzis, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                LogUtils.e(throwable, throwable.getMessage());
                // As in onLoad, a failure becomes a result with code -1 and a null list, here for
                // page 1.
                showPage(new EasyListEvent<Hanzi>(-1, throwable.getMessage(), null, null), 1);
            }
        });
    }
}
