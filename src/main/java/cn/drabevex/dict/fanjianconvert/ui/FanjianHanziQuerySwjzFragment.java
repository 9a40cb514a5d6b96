/*
 * Shows a three-column pinyin browser for looking up characters. The first list holds letters
 * parsed from an asset file. Picking a letter filters the second list of pinyin syllables, also
 * from an asset file. The selected syllable drives paged POST queries, and their results fill the
 * third list of characters. Control runs from adapter1.refresh to adapter2.filterList, then
 * initData, onRefresh or onLoad, hanziQuerypyswjz, and finally onEventMainThread, which hands each
 * page to adapter3. The single disposable field tracks the one request in flight, and the
 * "search_changyong" preference is shared by the switch and the request builder.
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

public class FanjianHanziQuerySwjzFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {
    LoadingLayout loadingLayout;
    TitleBar titleBar;
    TextView subtitle1;
    TextView subtitle2;
    TextView subtitle3;
    RecyclerView recyclerView1;
    RecyclerView recyclerView2;
    RecyclerView recyclerView3;
    RefreshLayout refreshLayout;

    FanjianHanziIndexKeyListAdapter adapter1;
    FanjianHanziIndexValueListAdapter<Pinyin> adapter2;
    HanziListAdapter adapter3;
    /**
     * Starts out already disposed so that the first dispose() call in onRefresh or onLoad needs no
     * null check. Afterwards it always holds the most recent request.
     */
    Disposable disposable = Disposable.disposed();

    /**
     * The keys set here match the ones read back through BundleUtils.getExtra in onViewCreated.
     * "showBackAction" only has an effect when it equals "1".
     */
    public FanjianHanziQuerySwjzFragment(){
        put("showBackAction", "0");// 是不是显示backAction
        put("title", "");// 标题
        put("subtitle1", "");// 二级标题1
        put("subtitle2", "");// 二级标题2
        put("subtitle3", "");// 二级标题3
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
        titleBar.setTitle(BundleUtils.getExtra(getArguments(), "title" , ""));
        // Only the exact string "1" adds the back action. "0", empty or any other value leaves the
        // left side of the title bar unset.
        if(TextUtils.equals(BundleUtils.getExtra(getArguments(), "showBackAction" , ""), "1")) {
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
        subtitle1.setText(BundleUtils.getExtra(getArguments(), "subtitle1" , ""));
        subtitle2.setText(BundleUtils.getExtra(getArguments(), "subtitle2" , ""));
        subtitle3.setText(BundleUtils.getExtra(getArguments(), "subtitle3" , ""));

        // Each string in pinyin_letter.json becomes one row of the letter list. Its first entry is
        // selected at startup further down.
        ArrayList<String> pinyin_letter = GsonUtils.fromJsonArray(FanjianHanziUtils.readAssetsFile(activity, "pinyin_letter.json"), String.class);
        adapter1 = new FanjianHanziIndexKeyListAdapter(activity, pinyin_letter) {
            @Override
            public String getUnit() {
                return "";
            }

            // Selecting a letter refilters the syllable list by that letter. Through filterList,
            // this also clears the character list and starts a new first-page query.
            @Override
            public void refresh() {
                adapter2.filterList(select);
            }
        };
        recyclerView1 = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_simple_recyclerview_1);
        recyclerView1.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView1.setAdapter(adapter1);

        ArrayList<Pinyin> pinyins = GsonUtils.fromJsonArray(FanjianHanziUtils.readAssetsFile(activity, "pinyin.json"), Pinyin.class);
        adapter2 = new FanjianHanziIndexValueListAdapter<Pinyin>(activity, pinyins) {
            @Override
            public void filterList(String text) {
                if(text != null && list != null && list.size() > 0) {
                    clear();
                    for(Pinyin item : list) {
                        if(TextUtils.equals(text, item.getLetter())) {
                            addItem(item);
                        }
                    }
                }
                // When no syllable matches, no query is made and the character list keeps whatever
                // it showed before.
                if(getList().size() > 0) {
                    setSelectItem(getList().get(0));
                    recyclerView2.scrollToPosition(0);
                    adapter3.clear();
                    initData();
                }
            }

            @Override
            public String getSelectContent() {
                return select != null ? select.getPy() : "";
            }

            @Override
            public String getItemContent(int index) {
                return getItem(index) != null ? getItem(index).getPy() : "";
            }

            @Override
            public String getUnit() {
                return "";
            }

            // Tapping a syllable reloads page one for it.
            @Override
            public void refresh() {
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
        // Pull-to-refresh calls onRefresh. Reaching the end of recyclerView3 calls onLoad for the
        // next page.
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(recyclerView3, this);

        // The letter and syllable adapters are set up before these calls because filterList reads
        // adapter2 and adapter3. The filterList call already selects the first syllable and starts
        // the first query. The following setSelectItem picks the same first item again.
        adapter1.setSelectItem(adapter1.getItem(0));

        adapter2.filterList(adapter1.getItem(0));
        adapter2.setSelectItem(adapter2.getItem(0));

        SwitchCompat searchFilter = ViewFindUtils.getView(view, R.id.fanjian_hanzi_query_filter_tips);
        // The switch is on only when the stored preference is exactly "1".
        searchFilter.setChecked(TextUtils.equals(PreferencesUtils.get(activity, "search_changyong", ""), "1"));
        searchFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // hanziQuerypyswjz reads this preference every time it builds a request. Storing
                // the value first makes the following onRefresh use the new filter.
                PreferencesUtils.set(activity, "search_changyong", isChecked ? "1" : "");
                onRefresh();
            }
        });
    }

    /**
     * When there is no network, it shows a message instead of querying. Tapping the message calls
     * initData again, so the retry repeats the connectivity check. When online, it shows the
     * loading text and then fetches page one.
     */
    public void initData() {
        if(NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoadingText("");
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

    @Override
    public void onRefresh() {
        // Stops here if the hosting activity is already destroyed, so no request starts without a
        // screen to show its result.
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }
        refreshLayout.setRefreshing(true);
        // Cancels whatever request is still pending, whether a refresh or a load. A late response
        // for an older syllable or page then cannot overwrite the new results.
        disposable.dispose();
        // Always asks for page 1 with the adapter's page size. A thrown error is logged and turned
        // into an event with code -1 and the error message, so setPageItems handles failures on
        // the same path as normal results.
        disposable = hanziQuerypyswjz(activity, adapter2.getSelectItem().getPy(), adapter3.getPageSize(), 1).observeToEasyList(Hanzi.class).subscribe(new Consumer<EasyListEvent<Hanzi>>() {
            @Override
            public void accept(EasyListEvent<Hanzi> event) throws Throwable {
                onEventMainThread(event, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                LogUtils.e(throwable, throwable.getMessage());
                onEventMainThread(new EasyListEvent<Hanzi>(-1, throwable.getMessage(), null, null), 1);
            }
        });

    }

    @Override
    public void onLoad() {
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }
        disposable.dispose();
        disposable = hanziQuerypyswjz(activity, adapter2.getSelectItem().getPy(), adapter3.getPageSize(), adapter3.getPage() + 1).observeToEasyList(Hanzi.class).subscribe(new Consumer<EasyListEvent<Hanzi>>() {
            @Override
            public void accept(EasyListEvent<Hanzi> event) throws Throwable {
                // The page number is read again when the response arrives. If two pages are loaded
                // and nothing changes in between, page 3 is requested and its result is tagged 3.
                onEventMainThread(event, adapter3.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                LogUtils.e(throwable, throwable.getMessage());
                onEventMainThread(new EasyListEvent<Hanzi>(-1, throwable.getMessage(), null, null), adapter3.getPage() + 1);
            }
        });
    }

    /**
     * Hands the event's code, message, list and page number to adapter3.setPageItems, together
     * with the loading layout, refresh layout and list. The listener passed along reloads page one
     * when it is clicked.
     */
    public void onEventMainThread(EasyListEvent<Hanzi> event, int page) {
        // The check keeps a response that arrives after the fragment is detached from touching the
        // views or the adapter.
        if(!isAdded()) {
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
     * Binds Hanzi rows into the fanjian_hanzi_query_fanjian_item layout. The page size of 40 is
     * also sent to the server as "count".
     */
    public static class HanziListAdapter extends CommonHeaderFooterAdapter<Hanzi> {
        public HanziListAdapter(EasyActivity activity) {
            super(activity, R.layout.fanjian_hanzi_query_fanjian_item);
            this.setPageSize(40);
        }

        /**
         * Returns the pinyin only for the first row of a run of rows with the same pinyin. Later
         * rows in the run get an empty string. For example, rows with pinyin a, a, ai give "a",
         * "", "ai". Only the row directly above is compared, so equal values that are not next to
         * each other each get their own header.
         */
        public String getModeTitle(int position) {
            if(position != 0 && TextUtils.equals(getItem(position).getPinyin(), getItem(position - 1).getPinyin())) {
                return "";
            }
            return getItem(position).getPinyin();
        }

        @Override
        public void convert(ViewHolder holder, Hanzi item, int position) {
            if(item != null) {
                // An empty title hides the header, so the pinyin heading shows once per group.
                holder.setVisibility(R.id.fanjian_hanzi_list_item_title, TextUtils.isEmpty(getModeTitle(position)) ? View.GONE : View.VISIBLE);
                holder.setText(R.id.fanjian_hanzi_list_item_title, TextUtils.isEmpty(getModeTitle(position)) ? "" : getModeTitle(position), TypeFaceUtils.createFromAsset(activity));
                holder.setText(R.id.fanjian_hanzi_list_item_zi, item.getZi(), TypeFaceUtils.createFromAsset(activity));
                holder.setText(R.id.fanjian_hanzi_list_item_pinyin, activity.getString(R.string.hanzi_query_pinyin) + ":" + item.getPinyin(), TypeFaceUtils.createFromAsset(activity));
                holder.setText(R.id.fanjian_hanzi_list_item_bihua, activity.getString(R.string.hanzi_query_bihua) + ":" + item.getBihua(), TypeFaceUtils.createFromAsset(activity));
                // Drops the "结构" suffix from the structure value before appending it to its label.
                holder.setText(R.id.fanjian_hanzi_list_item_jiegou, activity.getString(R.string.hanzi_query_jiegou) + ":" + item.getJiegou().replace("结构", ""), TypeFaceUtils.createFromAsset(activity));
                holder.setText(R.id.fanjian_hanzi_list_item_bushou, activity.getString(R.string.hanzi_query_bushou) + ":" + item.getBushou(), TypeFaceUtils.createFromAsset(activity));

                // Visibility is set on every branch because row views are reused for other items.
                // Zero forms hide both slots, one form shows only the first, and two or more show
                // the first two.
                List<String> list = FanjianHanziUtils.getFtOrJtList(item);
                if(list.size() == 0) {
                    holder.setVisibility(R.id.fanjian_hanzi_list_item_ft, View.INVISIBLE);
                    holder.setVisibility(R.id.fanjian_hanzi_list_item_ft2, View.INVISIBLE);
                }
                if(list.size() >= 1) {
                    holder.setVisibility(R.id.fanjian_hanzi_list_item_ft, View.VISIBLE);
                    holder.setText(R.id.fanjian_hanzi_list_item_ft, list.get(0), TypeFaceUtils.createFromAsset(activity));
                    holder.setOnClickListener(R.id.fanjian_hanzi_list_item_ft, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty form string is shown but does nothing when tapped.
                            if(TextUtils.isEmpty(list.get(0))) {
                                return;
                            }
                            activity.startActivity(new Intent(activity, FanjianHanziDetailActivity.class).putExtra("zi", list.get(0)));
                        }
                    });
                }
                if(list.size() >= 2) {
                    holder.setVisibility(R.id.fanjian_hanzi_list_item_ft2, View.VISIBLE);
                    holder.setText(R.id.fanjian_hanzi_list_item_ft2, list.get(1), TypeFaceUtils.createFromAsset(activity));
                    holder.setOnClickListener(R.id.fanjian_hanzi_list_item_ft2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(TextUtils.isEmpty(list.get(1))) {
                                return;
                            }
                            activity.startActivity(new Intent(activity, FanjianHanziDetailActivity.class).putExtra("zi", list.get(1)));
                        }
                    });
                } else {
                    holder.setVisibility(R.id.fanjian_hanzi_list_item_ft2, View.INVISIBLE);
                }
                // Tapping the row opens the detail screen for this character. It passes every
                // loaded item as a JSON array of "zi_pinyin" strings and this row's position as a
                // string, presumably so the detail screen can step through the neighbouring
                // characters.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> zilist = new ArrayList<>();
                        for(int i = 0; i < getList().size(); i++) {
                            zilist.add(getList().get(i).getZi() + "_" + getList().get(i).getPinyin());
                        }
                        activity.startActivity(new Intent(activity, FanjianHanziDetailActivity.class).putExtra("zi", item.getZi()).putExtra("zi_list", GsonUtils.toJson(zilist)).putExtra("zi_index", position + ""));
                    }
                });
            }
        }
    }

    /**
     * Builds, but does not send, a POST to /api/dict/hanziQuerypyswjz. The filter preference is
     * read at call time, and any page below 1 is sent as "1", so a page of 0 requests the first
     * page.
     */
    public static EasyHttpPost hanziQuerypyswjz(Context context, String py, int pageSize, int page) {
        ArrayMap<String, String> params = new ArrayMap();
        params.put("searchChangyong", PreferencesUtils.get(context, "search_changyong", ""));
        params.put("py", py);
        params.put("count", pageSize + "");
        params.put("page", (page < 1 ? "1" : (page + "")));
        return EasyHttp.post(context).url("/api/dict/hanziQuerypyswjz").params(params);
    }
}
