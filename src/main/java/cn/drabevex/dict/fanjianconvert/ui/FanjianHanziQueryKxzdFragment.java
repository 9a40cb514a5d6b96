/*
 * Lets the user browse Chinese characters by radical through three linked lists: radical stroke
 * counts, the radicals with the chosen count, and the characters under the chosen radical. The
 * first two lists come from JSON assets; the third is fetched page by page with a POST request.
 * Choosing a stroke count makes adapter1 call adapter2.filterList, which selects the first
 * matching radical and calls initData, then onRefresh; the response reaches adapter3 through
 * onEventMainThread. The disposable field is the one in-flight query and is shared by onRefresh
 * and onLoad, and the "search_changyong" preference links the switch to every request built by
 * hanziQuerypykxzd.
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

import androidx.appcompat.widget.SwitchCompat;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.adapter.FanjianHanziIndexKeyListAdapter;
import cn.drabevex.dict.fanjianconvert.adapter.FanjianHanziIndexValueListAdapter;
import cn.drabevex.dict.fanjianconvert.entity.Bushou;
import cn.drabevex.dict.fanjianconvert.entity.Hanzi;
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
 * Implements both listeners so the refresh layout calls onRefresh on a pull (page 1) and onLoad
 * when recyclerView3 needs the next page.
 */
public class FanjianHanziQueryKxzdFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    TitleBar titleBar;
    LoadingLayout loadingLayout;
    RefreshLayout refreshLayout;
    RecyclerView recyclerView1;
    FanjianHanziIndexKeyListAdapter adapter1;
    RecyclerView recyclerView2;
    FanjianHanziIndexValueListAdapter<Bushou> adapter2;
    RecyclerView recyclerView3;
    HanziListAdapter adapter3;
    /**
     * Starts as an already-disposed Disposable so the first onRefresh or onLoad can call dispose()
     * without a null check; each new query replaces it, so a slow answer for a previously chosen
     * radical is cancelled rather than shown.
     */
    Disposable disposable = Disposable.disposed();
    TextView subtitle1;
    TextView subtitle2;
    TextView subtitle3;

    /**
     * Each key put here is one that onViewCreated later reads through getArguments();
     * "showBackAction" must be exactly "1" to add a back action, and the titles default to empty
     * text.
     */
    public FanjianHanziQueryKxzdFragment() {
        put("showBackAction", "0");
        put("title", "");
        put("subtitle1", "");
        put("subtitle2", "");
        put("subtitle3", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanjian_hanzi_query_simple_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingLayout = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_loading_layout);

        titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(BundleUtils.getExtra(getArguments(), "title", ""));
        if(TextUtils.equals(BundleUtils.getExtra(getArguments(), "showBackAction", ""), "1")) {
            titleBar.setLeftAction(new TitleBar.BackAction(activity));
        }
        // The search icon on the right always opens FanjianHanziQueryActivity, whatever radical is
        // selected.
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


        //部首笔画数的数据
        List<String> bushou_bihua_list = GsonUtils.fromJsonArray(FanjianHanziUtils.readAssetsFile(activity, "bushou_bihua.json"), String.class);
        //部首笔画数的适配器
        adapter1 = new FanjianHanziIndexKeyListAdapter(activity, bushou_bihua_list) {
            // Stroke counts are shown with the hanzi_query_hua unit string appended.
            @Override
            public String getUnit() {
                return activity.getString(R.string.hanzi_query_hua);
            }

            // Passes the stroke count currently held in select to adapter2.filterList; adapter2 is
            // only assigned further down, so this must not run before that assignment.
            @Override
            public void refresh() {
                adapter2.filterList(select);
            }
        };

        recyclerView1 = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_recyclerview_1);
        recyclerView1.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView1.setAdapter(adapter1);

        //部首的数据
        List<Bushou> bushou_list = GsonUtils.fromJsonArray(FanjianHanziUtils.readAssetsFile(activity, "bushou.json"), Bushou.class);
        //部首的适配器
        adapter2 = new FanjianHanziIndexValueListAdapter<Bushou>(activity, bushou_list) {
            // list holds every radical read from bushou.json, while clear and addItem change the
            // shown items that getList returns. A radical is kept when its getBihua text equals
            // hua, so hua "3" keeps only radicals whose getBihua() is "3". A null hua or an empty
            // source list skips the rebuild and leaves the previous items in place.
            @Override
            public void filterList(String hua) {
                if(hua != null && list != null && list.size() > 0) {
                    clear();
                    for(Bushou item : list) {
                        if(TextUtils.equals(hua, item.getBihua())) {
                            addItem(item);
                        }
                    }
                }
                // After a non-empty filter, the first radical is selected, the list is scrolled to
                // the top, the old characters are cleared and a page-1 load starts through
                // initData; an empty result selects nothing and loads nothing.
                if(getList().size() > 0) {
                    setSelectItem(getList().get(0));
                    recyclerView2.scrollToPosition(0);
                    adapter3.clear();
                    initData();
                }
            }

            @Override
            public String getSelectContent() {
                // Returns an empty string instead of null when no radical is selected.
                return select != null ? select.getBushou() : "";
            }

            @Override
            public String getItemContent(int position) {
                return getItem(position) != null ? getItem(position).getBushou() : "";
            }

            @Override
            public String getUnit() {
                return "";
            }

            // Selecting another radical reloads page 1 of its characters.
            @Override
            public void refresh(){
                onRefresh();
            }
        };

        recyclerView2 = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_recyclerview_2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView2.setAdapter(adapter2);

        //所选部首下汉字的适配器
        adapter3 = new HanziListAdapter(activity) {

            // Groups characters by stroke count: a header is shown only where getBihua differs
            // from the previous row. For example, with counts 5, 5, 6, only rows 0 and 2 get a
            // header. The header text itself uses getBihua_buwai, between the hanzi_query_left and
            // hanzi_query_hua strings.
            @Override
            public String getModeTitle(int position) {
                return position != 0 && getItem(position).getBihua() == getItem(position - 1).getBihua() ? "" : activity.getString(R.string.hanzi_query_left) + getItem(position).getBihua_buwai() + activity.getString(R.string.hanzi_query_hua);
            }

            // Runs after super.convert, so the pinyin line set there is overwritten with
            // getPinyingroup for this list.
            @Override
            public void convert(ViewHolder holder, Hanzi item, int position) {
                super.convert(holder, item, position);
                holder.setText(R.id.fanjian_hanzi_list_item_pinyin, activity.getString(R.string.hanzi_query_pinyin) + ":" + item.getPinyingroup(), TypeFaceUtils.createFromAsset(activity));
            }
        };

        recyclerView3 = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_recyclerview_3);
        recyclerView3.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView3.setAdapter(adapter3);

        // Pull-to-refresh calls onRefresh; reaching the end of recyclerView3 calls onLoad.
        refreshLayout = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_refreshlayout);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(recyclerView3, this);

        //分别设置默认选项
        adapter1.setSelectItem(adapter1.getItem(0));
        // Besides filtering, this selects the first radical and starts the first character load
        // through initData, so the fragment loads data as soon as it is created.
        adapter2.filterList(adapter1.getItem(0));
        // Selects the same first radical again, which filterList has already selected.
        adapter2.setSelectItem(adapter2.getItem(0));
        
        // The switch starts checked only when the stored preference is "1". Toggling it stores "1"
        // or an empty string and reloads page 1, because hanziQuerypykxzd reads the preference
        // again for each request.
        SwitchCompat filterSwitch = ViewFindUtils.getView(view, R.id.fanjian_hanzi_query_filter_tips);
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
     * Without a network connection, shows the no-network text instead of querying, and a tap on
     * that text runs this check again.
     */
    public void initData() {
        if (NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoadingText("");
            //刷新列表
            onRefresh();
        } else {
            loadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
        }
    }

    /**
     * Does nothing once the activity is destroyed. It shows the refresh spinner, cancels any
     * running query and asks for page 1 of the selected radical, so a radical must already be
     * selected. A failure is turned into an EasyListEvent with code -1, the error message and a
     * null list, so the adapter can show the error on the same path as a success.
     */
    @Override
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        refreshLayout.setRefreshing(true);
        disposable.dispose();
        disposable = hanziQuerypykxzd(activity, adapter2.getSelectItem().getBushou(), adapter3.getPageSize(), 1)
                .observeToEasyList(Hanzi.class).subscribe(new Consumer<EasyListEvent<Hanzi>>() {
                    @Override
                    public void accept(EasyListEvent<Hanzi> easyListEvent) throws Throwable {
                        onEventMainThread(easyListEvent, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        onEventMainThread(new EasyListEvent<>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    /**
     * Asks for the page after the last one loaded: if adapter3 has shown page 2, page 3 is
     * requested. The page passed on is computed again when the answer arrives, so it relies on
     * getPage not changing in between. Unlike onRefresh, it does not turn on the refresh spinner.
     */
    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        disposable.dispose();
        disposable = hanziQuerypykxzd(activity, adapter2.getSelectItem().getBushou(), adapter3.getPageSize(), adapter3.getPage() + 1)
                .observeToEasyList(Hanzi.class).subscribe(new Consumer<EasyListEvent<Hanzi>>() {
                    @Override
                    public void accept(EasyListEvent<Hanzi> easyListEvent) throws Throwable {
                        onEventMainThread(easyListEvent, adapter3.getPage() + 1);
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
     * Ignores answers that arrive after the fragment is detached. Otherwise setPageItems gets the
     * code, message, list and page to update the list, loading layout and refresh state, and its
     * retry click reloads page 1.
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
     * Builds the POST for one page of characters under a radical. searchChangyong is the current
     * preference value ("1" or empty), count is the page size as text, and a page below 1 is sent
     * as "1", so page 0 becomes "1" while page 3 stays "3".
     */
    public static EasyHttpPost hanziQuerypykxzd(Context context, String bushou, int count, int page) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("searchChangyong", PreferencesUtils.get(context, "search_changyong", ""));
        map.put("bushou", bushou);
        map.put("count", count + "");
        map.put("page", page < 1 ? "1" : "" + page);
        return EasyHttp.post(context).url("/api/dict/hanziQuerybskxzd").params(map);
    }

    /**
     * Sets the page size to 40, which onRefresh and onLoad send as count.
     */
    public static class HanziListAdapter extends CommonHeaderFooterAdapter<Hanzi> {

        public HanziListAdapter(EasyActivity activity) {
            super(activity, R.layout.fanjian_hanzi_query_fanjian_item);
            setPageSize(40);
        }

        /**
         * By default, rows are grouped by pinyin: a row gets a header only when its getPinyin text
         * differs from the previous row's, and the header shows that pinyin.
         */
        public String getModeTitle(int position) {
            return position != 0 && TextUtils.equals(getItem(position).getPinyin(), getItem(position - 1).getPinyin()) ? "" : getItem(position).getPinyin();
        }

        /**
         * Rows whose item is null are left untouched; every other row has all its fields set
         * again, because recycled holders still carry values from the row shown before.
         */
        @Override
        public void convert(ViewHolder holder, Hanzi item, final int position) {
            if (item != null) {
                holder.setVisibility(R.id.fanjian_hanzi_list_item_title, TextUtils.isEmpty(getModeTitle(position)) ? View.GONE : View.VISIBLE);
                holder.setText(R.id.fanjian_hanzi_list_item_title, TextUtils.isEmpty(getModeTitle(position)) ? "" : getModeTitle(position), TypeFaceUtils.createFromAsset(activity));
                holder.setText(R.id.fanjian_hanzi_list_item_zi, item.getZi(), TypeFaceUtils.createFromAsset(activity));
                holder.setText(R.id.fanjian_hanzi_list_item_pinyin, activity.getString(R.string.hanzi_query_pinyin) + ":" + item.getPinyin(), TypeFaceUtils.createFromAsset(activity));
                holder.setText(R.id.fanjian_hanzi_list_item_bihua, activity.getString(R.string.hanzi_query_bihua) + ":" + item.getBihua(), TypeFaceUtils.createFromAsset(activity));
                // The literal text "结构" is removed from the structure value before it is shown.
                holder.setText(R.id.fanjian_hanzi_list_item_jiegou, activity.getString(R.string.hanzi_query_jiegou) + ":" + item.getJiegou().replace("结构", ""), TypeFaceUtils.createFromAsset(activity));
                holder.setText(R.id.fanjian_hanzi_list_item_bushou, activity.getString(R.string.hanzi_query_bushou) + ":" + item.getBushou(), TypeFaceUtils.createFromAsset(activity));

                // The first two entries of this list fill the two variant labels, and a tap on
                // either opens FanjianHanziDetailActivity for that character. INVISIBLE rather
                // than GONE keeps their space in the row. Both labels are hidden when the list is
                // empty, and the second when the list has fewer than two entries, so a recycled
                // row does not keep an old variant.
                List<String> list = FanjianHanziUtils.getFtOrJtList(item);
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
                            // An empty entry is ignored rather than opening a detail screen with
                            // no character.
                            if (TextUtils.isEmpty(list.get(0))) {
                                return;
                            }
                            activity.startActivity(new Intent(activity, FanjianHanziDetailActivity.class).putExtra("zi", list.get(0)));
                        }
                    });
                }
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

                // A tap on the row builds a "zi_pinyin" string for every loaded item, in list
                // order, and passes it to the detail screen as JSON, together with the tapped
                // character and its position as text.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> zilist = new ArrayList<>();
                        for (int i = 0; i < getList().size(); i++) {
                            zilist.add(getList().get(i).getZi() + "_" + getList().get(i).getPinyin());
                        }
                        activity.startActivity(new Intent(activity, FanjianHanziDetailActivity.class)
                                .putExtra("zi", item.getZi())
                                .putExtra("zi_list", GsonUtils.toJson(zilist))
                                .putExtra("zi_index", "" + position));
                    }
                });
            }
        }
    }
}
