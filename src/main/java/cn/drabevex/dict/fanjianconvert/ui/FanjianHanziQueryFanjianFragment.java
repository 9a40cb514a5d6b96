/*
 * Shows a three-column browse of Chinese characters by pinyin: a letter column, a pinyin column
 * filtered to the chosen letter, and a paged character list fetched from the server for the chosen
 * pinyin. Choosing a letter refilters the pinyin column, selects its first entry and reloads.
 * Choosing a pinyin, pulling to refresh or toggling the common-characters switch calls onRefresh
 * for page 1, while reaching the list end calls onLoad for the next page. Both build the request
 * with hanziQuerypyfj and share one Disposable, so a new request cancels the previous one and only
 * the newest reply reaches onEventMainThread.
 */
package cn.drabevex.dict.fanjianconvert.ui;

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
import cn.drabevex.dict.fanjianconvert.adapter.FanjianHanziIndexKeyListAdapter;
import cn.drabevex.dict.fanjianconvert.adapter.FanjianHanziIndexValueListAdapter;
import cn.drabevex.dict.fanjianconvert.entity.Hanzi;
import cn.drabevex.dict.fanjianconvert.entity.Pinyin;
import cn.drabevex.dict.fanjianconvert.util.FanjianHanziUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.character.TypeFaceUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the refresh layout's pull-to-refresh listener (onRefresh, always page 1) and its
 * load-more listener (onLoad, the page after the current one).
 */
public class FanjianHanziQueryFanjianFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    TitleBar titleBar;
    TextView subtitle1;
    TextView subtitle2;
    TextView subtitle3;
    RecyclerView recyclerView1;
    RecyclerView recyclerView2;
    RecyclerView recyclerView3;
    RefreshLayout refreshLayout;
    LoadingLayout loadingLayout;

    /**
     * adapter1 holds the index letters, adapter2 the pinyin syllables of the selected letter, and
     * adapter3 the characters returned by the server for the selected pinyin.
     */
    FanjianHanziIndexKeyListAdapter adapter1;
    FanjianHanziIndexValueListAdapter<Pinyin> adapter2;
    HanziListAdapter adapter3;
    /**
     * Starts as an already-disposed instance, so the first dispose() in onRefresh or onLoad is a
     * harmless no-op and the field is never null.
     */
    Disposable disposable = Disposable.disposed();

    /**
     * Registers defaults for the same keys that onViewCreated reads from the arguments;
     * "showBackAction" defaults to "0", so no back action unless the caller passes "1".
     */
    public FanjianHanziQueryFanjianFragment() {
        put("showBackAction", "0");
        put("title", "");
        put("subtitle1", "");
        put("subtitle2", "");
        put("subtitle3", "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanjian_hanzi_query_simple_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingLayout = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_loading_layout);
        titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(BundleUtils.getExtra(getArguments(), "title", ""));
        // Only the exact string "1" adds the back action; any other value, including the "0"
        // default, leaves the left side empty.
        if (TextUtils.equals(BundleUtils.getExtra(getArguments(), "showBackAction", ""), "1")) {
            titleBar.setLeftAction(new TitleBar.BackAction(activity));
        }
        titleBar.setRightAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_search) {
            @Override
            public void performAction(View view) {
                startActivity(new Intent(activity, FanjianHanziQueryActivity.class));
            }
        });
        subtitle1 = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_subtitle_1);
        subtitle2 = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_subtitle_2);
        subtitle3 = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_subtitle_3);
        subtitle1.setText(BundleUtils.getExtra(getArguments(), "subtitle1", ""));
        subtitle2.setText(BundleUtils.getExtra(getArguments(), "subtitle2", ""));
        subtitle3.setText(BundleUtils.getExtra(getArguments(), "subtitle3", ""));

        // The letter index comes from a JSON string array in the app assets, not from the server,
        // so it is available offline.
        ArrayList<String> letterList = GsonUtils.fromJsonArray(FanjianHanziUtils.readAssetsFile(activity, "pinyin_letter.json"), String.class);
        // When a letter is selected, refresh passes the selected letter to adapter2.filterList,
        // which in turn selects a pinyin and reloads the character list.
        adapter1 = new FanjianHanziIndexKeyListAdapter(activity, letterList) {
            @Override
            public String getUnit() {
                return "";
            }

            @Override
            public void refresh() {
                // 根据select过滤结果
                adapter2.filterList(select);
            }
        };
        recyclerView1 = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_recyclerview_1);
        recyclerView1.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView1.setAdapter(adapter1);

        // Every pinyin syllable is loaded from assets once; filterList narrows the shown items to
        // those whose letter matches the selected key.
        ArrayList<Pinyin> pinyinList = GsonUtils.fromJsonArray(FanjianHanziUtils.readAssetsFile(activity, "pinyin.json"), Pinyin.class);
        adapter2 = new FanjianHanziIndexValueListAdapter<Pinyin>(activity, pinyinList) {
            @Override
            public void filterList(String key) {
                // A null key or an empty source list skips the filtering, leaving the current
                // items as they were.
                if (key != null && list != null && list.size() > 0) {
                    clear();
                    for (Pinyin item : list) {
                        if (TextUtils.equals(key, item.getLetter())) {
                            addItem(item);
                        }
                    }
                }
                // With at least one match, the first pinyin is selected, its column scrolled to
                // the top and the old characters cleared before initData loads page 1; with no
                // match nothing is reloaded.
                if (getList().size() > 0) {
                    setSelectItem(getList().get(0));
                    recyclerView2.scrollToPosition(0);
                    adapter3.clear();
                    initData();
                }
            }

            @Override
            public String getSelectContent() {
                // Returns an empty string when no pinyin is selected yet, so the adapter can
                // compare against it without a null check.
                return select != null ? select.getPy() : "";
            }

            @Override
            public String getItemContent(int position) {
                return getItem(position) != null ? getItem(position).getPy() : "";
            }

            @Override
            public String getUnit() {
                return "";
            }

            @Override
            public void refresh() {
                // Selecting a different pinyin reloads the character list from page 1 for that
                // pinyin.
                onRefresh();
            }
        };
        recyclerView2 = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_recyclerview_2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView2.setAdapter(adapter2);

        adapter3 = new HanziListAdapter(activity);
        recyclerView3 = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_recyclerview_3);
        recyclerView3.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView3.setAdapter(adapter3);

        refreshLayout = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_refreshlayout);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        // Load-more is tied to recyclerView3, so only scrolling the character list fetches further
        // pages.
        refreshLayout.setOnLoadListener(recyclerView3, this);

        // Assumes the letter list is non-empty; selecting its first letter and filtering by it
        // triggers the first load of characters.
        adapter1.setSelectItem(adapter1.getItem(0));
        adapter2.filterList(adapter1.getItem(0));
        adapter2.setSelectItem(adapter2.getItem(0));

        // The switch state is kept in the "search_changyong" preference, which hanziQuerypyfj
        // sends with every request.
        SwitchCompat searchChangyongSwitch = ViewFindUtils.getView(view, R.id.fanjian_hanzi_query_filter_tips);
        // The checked state is set before the listener is attached, so restoring the saved value
        // neither rewrites the preference nor starts a refresh.
        searchChangyongSwitch.setChecked(TextUtils.equals(PreferencesUtils.get(activity, "search_changyong", ""), "1"));
        searchChangyongSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores "1" when on and an empty string when off, the same values the server
                // receives as searchChangyong.
                PreferencesUtils.set(activity, "search_changyong", isChecked ? "1" : "");
                onRefresh();
            }
        });
    }

    /**
     * Shows a loading text and fetches page 1 when a network is available; otherwise shows a
     * no-network message whose click calls initData again.
     */
    public void initData() {
        if (NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoadingText("");
            onRefresh();
        } else {
            loadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initData();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Skips the request once the activity is destroyed, since the callbacks would update views
        // that are gone.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        refreshLayout.setRefreshing(true);

        // Cancels any request still in flight so an older reply cannot overwrite the list for the
        // newly selected pinyin.
        disposable.dispose();
        // Requires adapter2 to have a selected pinyin; errors are logged and turned into an event
        // with code -1 and no list so the adapter can show the failure.
        disposable = hanziQuerypyfj(activity, adapter2.getSelectItem().getPy(), adapter3.getPageSize(), 1).observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<EasyListEvent<Hanzi>>() {
                    @Override
                    public void accept(EasyListEvent<Hanzi> event) throws Throwable {
                        onEventMainThread(event, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        onEventMainThread(new EasyListEvent<>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        disposable.dispose();
        // Asks for the page after the one adapter3 last received; for example after page 2 was
        // shown it requests page 3 and reports that same number to onEventMainThread.
        disposable = hanziQuerypyfj(activity, adapter2.getSelectItem().getPy(), adapter3.getPageSize(), adapter3.getPage() + 1).observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<EasyListEvent<Hanzi>>() {
                    @Override
                    public void accept(EasyListEvent<Hanzi> event) throws Throwable {
                        onEventMainThread(event, adapter3.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        onEventMainThread(new EasyListEvent<>(-1, throwable.getMessage(), null, null), adapter3.getPage() + 1);
                    }
                });
    }

    /**
     * Ignores replies that arrive after the fragment is detached; otherwise adapter3 places the
     * items for the given page and a retry click reruns onRefresh from page 1.
     */
    public void onEventMainThread(EasyListEvent<Hanzi> event, int page) {
        if (!isAdded()) {
            return;
        }
        adapter3.setPageItems(activity, loadingLayout, refreshLayout, recyclerView3, event.code, event.message, event.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    /**
     * Builds the POST request with the common-characters preference, the pinyin, the page size as
     * "count" and the page number; it is static, so it reads no fragment state.
     */
    public static EasyHttpPost hanziQuerypyfj(Context context, String py, int pageSize, int page) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("searchChangyong", PreferencesUtils.get(context, "search_changyong", ""));
        params.put("py", py);
        params.put("count", pageSize + "");
        // Page numbers below 1 are sent as "1"; for example page 0 becomes "1" while page 3 stays
        // "3".
        params.put("page", page < 1 ? "1" : page + "");
        return EasyHttp.post(context).url("/api/dict/hanziQuerypyfj").params(params);
    }

    public static class HanziListAdapter extends CommonHeaderFooterAdapter<Hanzi> {
        public HanziListAdapter(EasyActivity activity) {
            super(activity, R.layout.fanjian_hanzi_query_fanjian_item);
            // Each request asks for 40 characters, the value passed as pageSize by onRefresh and
            // onLoad.
            setPageSize(40);
        }

        /**
         * Returns the pinyin as a group heading only for the first item or when it differs from
         * the previous item; with pinyins "a", "a", "ai" the titles are "a", "" and "ai".
         */
        public String getModeTitle(int position) {
            if (position != 0 && TextUtils.equals(getItem(position).getPinyin(), getItem(position - 1).getPinyin())) {
                return "";
            }
            return getItem(position).getPinyin();
        }

        @Override
        public void convert(ViewHolder holder, final Hanzi item, final int position) {
            if (item != null) {
                // The heading view is hidden when getModeTitle is empty, so a run of characters
                // with the same pinyin shows one heading.
                holder.setVisibility(R.id.fanjian_hanzi_list_item_title, TextUtils.isEmpty(getModeTitle(position)) ? View.GONE : View.VISIBLE);
                holder.setText(R.id.fanjian_hanzi_list_item_title, TextUtils.isEmpty(getModeTitle(position)) ? "" : getModeTitle(position), TypeFaceUtils.createFromAsset(activity));
                holder.setText(R.id.fanjian_hanzi_list_item_zi, item.getZi(), TypeFaceUtils.createFromAsset(activity));
                holder.setText(R.id.fanjian_hanzi_list_item_pinyin, activity.getString(R.string.hanzi_query_pinyin) + ":" + item.getPinyin(), TypeFaceUtils.createFromAsset(activity));
                holder.setText(R.id.fanjian_hanzi_list_item_bihua, activity.getString(R.string.hanzi_query_bihua) + ":" + item.getBihua(), TypeFaceUtils.createFromAsset(activity));
                // Drops the "结构" suffix so only the structure kind is shown.
                holder.setText(R.id.fanjian_hanzi_list_item_jiegou, activity.getString(R.string.hanzi_query_jiegou) + ":" + item.getJiegou().replace("结构", ""), TypeFaceUtils.createFromAsset(activity));
                holder.setText(R.id.fanjian_hanzi_list_item_bushou, activity.getString(R.string.hanzi_query_bushou) + ":" + item.getBushou(), TypeFaceUtils.createFromAsset(activity));

                // 繁简体
                List<String> list = FanjianHanziUtils.getFtOrJtList(item);
                // Up to two variant characters from getFtOrJtList are shown; with none, both
                // variant views are hidden but keep their space because INVISIBLE is used.
                if (list.size() == 0) {
                    holder.setVisibility(R.id.fanjian_hanzi_list_item_ft, View.INVISIBLE);
                    holder.setVisibility(R.id.fanjian_hanzi_list_item_ft2, View.INVISIBLE);
                }
                if (list.size() >= 1) {
                    holder.setVisibility(R.id.fanjian_hanzi_list_item_ft, View.VISIBLE);
                    holder.setText(R.id.fanjian_hanzi_list_item_ft, list.get(0), TypeFaceUtils.createFromAsset(activity));
                    holder.setOnClickListener(R.id.fanjian_hanzi_list_item_ft, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty variant string opens nothing, so the detail screen is only
                            // started for a real character.
                            if (TextUtils.isEmpty(list.get(0))) {
                                return;
                            }
                            activity.startActivity(new Intent(activity, FanjianHanziDetailActivity.class).putExtra("zi", list.get(0)));
                        }
                    });
                }
                // With exactly one variant the else branch hides the second view, which clears any
                // variant left there by a recycled row.
                if (list.size() >= 2) {
                    holder.setVisibility(R.id.fanjian_hanzi_list_item_ft2, View.VISIBLE);
                    holder.setText(R.id.fanjian_hanzi_list_item_ft2, list.get(1), TypeFaceUtils.createFromAsset(activity));
                    holder.setOnClickListener(R.id.fanjian_hanzi_list_item_ft2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(list.get(1))) {
                                return;
                            }
                            activity.startActivity(new Intent(activity, FanjianHanziDetailActivity.class).putExtra("zi", list.get(1)));
                        }
                    });
                } else {
                    holder.setVisibility(R.id.fanjian_hanzi_list_item_ft2, View.INVISIBLE);
                }
                // Tapping a row opens the detail screen for its character together with every
                // loaded character, so the detail screen can move between them.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each entry joins the character and its pinyin with "_", for example
                        // character 好 with pinyin hǎo becomes "好_hǎo"; the list order matches the
                        // adapter order.
                        List<String> zilist = new ArrayList<>();
                        for (int i = 0; i < getList().size(); i++) {
                            zilist.add(getList().get(i).getZi() + "_" + getList().get(i).getPinyin());
                        }
                        // Passes the tapped row's position as a string "zi_index" so it points
                        // into the "zi_list" JSON built above.
                        activity.startActivity(new Intent(activity, FanjianHanziDetailActivity.class).putExtra("zi", item.getZi()).putExtra("zi_list", GsonUtils.toJson(zilist)).putExtra("zi_index", position + ""));
                    }
                });
            }
        }
    }
}
