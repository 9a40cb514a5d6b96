/*
 * Shows a three-column lookup: letters read from the pinyin_letter.json asset, the pinyin entries
 * from pinyin.json that belong to the selected letter, and a paged list of Hanzi fetched from the
 * server for the selected pinyin. Picking a letter refilters the pinyin column, selects its first
 * entry, clears the Hanzi list and starts a load that checks the network first. Picking a pinyin,
 * pulling to refresh or toggling the filter switch reloads page 1, while scrolling to the end
 * requests the next page. Each request disposes the previous one held in requestDisposable, and
 * every response, errors included, goes through applyResult into HanziListAdapter.onLoadResult.
 */
package cn.drabevex.dict.hanzi.ui;

import android.annotation.SuppressLint;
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
import cn.drabevex.dict.hanzi.adapter.IndexKeyListAdapter;
import cn.drabevex.dict.hanzi.adapter.IndexValueListAdapter;
import cn.drabevex.dict.hanzi.entity.Hanzi;
import cn.drabevex.dict.hanzi.entity.Pinyin;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.data.result.ListResult;
import cn.drabevex.easyandroid.tools.BundleArgs;
import cn.drabevex.easyandroid.tools.LogUtils;
import cn.drabevex.easyandroid.tools.NetworkUtils;
import cn.drabevex.easyandroid.tools.PrefsUtils;
import cn.drabevex.easyandroid.tools.style.ColorUtils;
import cn.drabevex.easyandroid.tools.json.JsonUtils;
import cn.drabevex.easyandroid.tools.lifecycle.ActivityUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.LoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import app.dict.hanzi.core.util.AssetReader;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HanziQuerySwjzFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {
    LoadingLayout loadingLayout;
    TitleBar titleBar;
    RecyclerView indexKeyRecyclerView;
    RecyclerView indexValueRecyclerView;
    RecyclerView hanziRecyclerView;
    RefreshLayout refreshLayout;
    TextView subtitle1View;
    TextView subtitle2View;
    TextView subtitle3View;
    IndexKeyListAdapter indexKeyAdapter;
    IndexValueListAdapter<Pinyin> indexValueAdapter;
    HanziListAdapter hanziAdapter;
    /**
     * Holds the single in-flight request; onRefresh and onLoadMore both dispose it before starting
     * a new one, so a slower response for an earlier pinyin or page cannot land after a newer one.
     */
    Disposable requestDisposable;

    /**
     * Seeds the default arguments that onViewCreated reads: no back action unless showBackAction
     * is "1", and an empty title and subtitles.
     */
    public HanziQuerySwjzFragment() {
        putArgument("showBackAction","0");
        putArgument("title", "");
        putArgument("subtitle1", "");
        putArgument("subtitle2", "");
        putArgument("subtitle3", "");
    }

    /**
     * Builds the POST for one page of Hanzi matching pinyin py. searchChangyong comes from the
     * search_changyong preference, which the filter switch sets to "1" or "". Pages below 1 are
     * sent as 1, so page 0 or -2 both become "1", while page 3 becomes "3"; count is sent as its
     * decimal string.
     */
    public static EasyHttpPost buildHanziQueryPost(final Context context, String py, int count, int page) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("searchChangyong", PrefsUtils.getString(context, "search_changyong", ""));
        params.put("py", py);
        params.put("count", "" + count);
        params.put("page", page < 1 ? "1" : "" + page);
        return ((EasyHttpPost) EasyHttp.post(context).url("/api/dict/hanziQuerypyswjz")).params(params);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hanzi_query_simple_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingLayout = (LoadingLayout) ViewBinder.findView(view, R.id.hanzi_query_simple_loading_layout);
        titleBar = (TitleBar) ViewBinder.findView(view, R.id.titlebar);
        titleBar.setTitle(BundleArgs.getString(getArguments(), "title", ""));
        // Only the exact value "1" adds the back action; the constructor default "0" or any other
        // value leaves it out.
        if(TextUtils.equals(BundleArgs.getString(getArguments(), "showBackAction", ""), "1")){
            titleBar.setLeftAction(new TitleBar.TitleBackAction(activity));
        }
        // The search icon opens HanziQueryActivity.
        titleBar.addRightAction(new TitleBar.TitleIconAction(R.drawable.ic_action_search) {
            @Override
            public void onAction(View view) {
                HanziQuerySwjzFragment.this.startActivity(new Intent(HanziQuerySwjzFragment.this.activity, HanziQueryActivity.class));
            }
        });
        subtitle1View = (TextView) ViewBinder.findView(view, R.id.hanzi_query_simple_subtitle_1);
        subtitle2View = (TextView) ViewBinder.findView(view, R.id.hanzi_query_simple_subtitle_2);
        subtitle3View = (TextView) ViewBinder.findView(view, R.id.hanzi_query_simple_subtitle_3);
        subtitle1View.setText(BundleArgs.getString(getArguments(), "subtitle1", ""));
        subtitle2View.setText(BundleArgs.getString(getArguments(), "subtitle2", ""));
        subtitle3View.setText(BundleArgs.getString(getArguments(), "subtitle3", ""));

        // Letter keys come from a bundled asset holding a JSON string array; choosing a letter
        // passes it to indexValueAdapter.applyFilter.
        ArrayList<String> indexKeys = JsonUtils.fromJsonList(AssetReader.readAsset(activity,"pinyin_letter.json"), String.class);
        indexKeyAdapter = new IndexKeyListAdapter(activity, indexKeys) {
            @Override
            public void onItemSelected() {
                indexValueAdapter.applyFilter(selectedItem);
            }

            @Override
            public String getSuffix() {
                return "";
            }
        };
        indexKeyRecyclerView = (RecyclerView) ViewBinder.findView(view, R.id.hanzi_query_simple_recyclerview_1);
        indexKeyRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        indexKeyRecyclerView.setAdapter(indexKeyAdapter);
        ArrayList<Pinyin> indexValues = JsonUtils.fromJsonList(AssetReader.readAsset(activity,"pinyin.json"), Pinyin.class);
        indexValueAdapter = new IndexValueListAdapter<Pinyin>(activity, indexValues) {
            @Override
            public void applyFilter(String key) {
                // Show only the pinyin entries that start with the chosen letter
                if (key != null && items != null && items.size() > 0) {
                    // Rebuilds the shown list from items, keeping entries whose getLetter equals
                    // key; when key is null or items is empty, the shown list is left as it was.
                    clear();
                    for (Pinyin item : items) {
                        if (TextUtils.equals(key, item.getLetter())) {
                            add(item);
                        }
                    }
                }
                // When at least one entry remains, the first becomes the selected pinyin, the
                // column scrolls to the top, and the Hanzi list is emptied before a fresh load.
                // With no match, nothing is selected and no request is made, so the previous Hanzi
                // rows stay.
                if (getList().size() > 0) {
                    setSelectedItem((Pinyin) getList().get(0));
                    indexValueRecyclerView.scrollToPosition(0);
                    hanziAdapter.clear();
                    checkNetworkAndLoad();
                }
            }

            @Override
            public String getSuffix() {
                return "";
            }

            @Override
            public void onItemSelected() {
                // Tapping a pinyin reloads page 1 directly, without the connectivity check that a
                // letter change goes through.
                onRefresh();
            }

            @Override
            public String getKeyAt(int pos) {
                // Keys are the pinyin strings, or "" for a null item or when nothing is selected.
                return getItem(pos) != null ? getItem(pos).getPy() : "";
            }

            @Override
            public String getSelectedKey() {
                return selectedItem != null ? selectedItem.getPy() : "";
            }
        };
        indexValueRecyclerView = (RecyclerView) ViewBinder.findView(view, R.id.hanzi_query_simple_recyclerview_2);
        indexValueRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        indexValueRecyclerView.setAdapter(indexValueAdapter);
        hanziAdapter = new HanziListAdapter(activity);
        hanziRecyclerView = (RecyclerView) ViewBinder.findView(view, R.id.hanzi_query_simple_recyclerview_3);
        hanziRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        hanziRecyclerView.setAdapter(hanziAdapter);
        refreshLayout = (RefreshLayout) ViewBinder.findView(view, R.id.hanzi_query_simple_refreshlayout);
        // The refresh layout drives both pull-to-refresh (onRefresh) and end-of-list paging
        // (onLoadMore) on hanziRecyclerView.
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(hanziRecyclerView, this);
        // The initial selection must come after hanziAdapter, indexValueRecyclerView and
        // refreshLayout are created. applyFilter clears hanziAdapter and scrolls the pinyin
        // column, and through checkNetworkAndLoad and onRefresh it uses the loading and refresh
        // layouts. The first letter's first pinyin is what the screen loads on open.
        indexKeyAdapter.setSelectedItem(indexKeyAdapter.getItem(0));
        indexValueAdapter.applyFilter(indexKeyAdapter.getItem(0));
        indexValueAdapter.setSelectedItem(indexValueAdapter.getItem(0));

        SwitchCompat filterTipsView = (SwitchCompat) ViewBinder.findViewOrNull(view, R.id.hanzi_query_filter_tips);
        // The switch starts checked only when the stored preference is "1". Toggling stores "1" or
        // "" and reloads page 1, so buildHanziQueryPost sends the new value.
        filterTipsView.setChecked(TextUtils.equals(PrefsUtils.getString(activity, "search_changyong", ""), "1"));
        filterTipsView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putString(activity, "search_changyong", isChecked ? "1" : "");
                onRefresh();
            }
        });
    }

    /**
     * With a connection, shows the loading state and loads page 1. Without one, shows the
     * no-network error, and clicking it repeats this same check.
     */
    public void checkNetworkAndLoad() {
        if (NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkNetworkAndLoad();
                }
            });
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onRefresh() {
        // Does nothing once the activity is finishing, so no request starts for a closing screen.
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        refreshLayout.setRefreshing(true);
        if(requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        // Always requests page 1 for the selected pinyin, using the adapter's page size (40, set
        // in HanziListAdapter).
        requestDisposable = buildHanziQueryPost(activity, indexValueAdapter.getSelectedItem().getPy(), hanziAdapter.getPageSize(), 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<ListResult<Hanzi>>() {
                    @Override
                    public void accept(@NonNull ListResult<Hanzi> result) throws Throwable {
                        applyResult(result, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LogUtils.error(throwable, throwable.getMessage());
                        // Failures become a ListResult with code -1, the error message and a null
                        // list, so the adapter shows the error through the same path as a normal
                        // result.
                        applyResult(new ListResult<>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    @SuppressLint("CheckResult")
    public void onLoadMore() {
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        // Disposing here also cancels a running refresh, just as a later refresh cancels this
        // load.
        if(requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        // The next page is getPage() + 1, read again when the result arrives. For example, after
        // page 2 is shown, page 3 is requested and applied as page 3.
        requestDisposable = buildHanziQueryPost(activity, indexValueAdapter.getSelectedItem().getPy(), hanziAdapter.getPageSize(), hanziAdapter.getPage() + 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<ListResult<Hanzi>>() {
                    @Override
                    public void accept(@NonNull ListResult<Hanzi> result) throws Throwable {
                        applyResult(result, hanziAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LogUtils.error(throwable, throwable.getMessage());
                        applyResult(new ListResult<>(-1, throwable.getMessage(), null, null), hanziAdapter.getPage() + 1);
                    }
                });
    }

    public void applyResult(ListResult<Hanzi> result, int page) {
        // Results can arrive after the fragment is detached; the isAdded check keeps them from
        // touching its views then.
        if (!isAdded()) {
            return;
        }

        // onLoadResult receives the views and the page number used to place the rows; the retry
        // click reloads from page 1.
        hanziAdapter.onLoadResult(activity, loadingLayout, refreshLayout, hanziRecyclerView, result.code, result.message, result.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    /**
     * Lists Hanzi rows grouped under pinyin section titles, 40 per page; tapping a row or one of
     * its fanti slots opens HanziDetailActivity.
     */
    public static class HanziListAdapter extends CommonHeaderFooterAdapter<Hanzi> {

        public HanziListAdapter(EasyActivity activity) {
            super(activity, R.layout.hanzi_query_fanjian_item);
            setPageSize(40);
        }

        @Override
        public void convert(ViewHolder holder, Hanzi hanzi, int position) {
            if (hanzi == null) {
                return;
            }
            // Rows are recycled, so every bind sets the title visibility, the texts, the fanti
            // slots and the click listeners again; leaving one out would show a previous row's
            // content.
            holder.setVisibility(R.id.hanzi_list_item_title, TextUtils.isEmpty(getSectionTitle(position)) ? View.GONE : View.VISIBLE);
            holder.setText(R.id.hanzi_list_item_title, TextUtils.isEmpty(getSectionTitle(position)) ? "" : getSectionTitle(position), ColorUtils.getTextColor(activity));
            holder.setText(R.id.hanzi_list_item_zi, hanzi.getZi(), ColorUtils.getTextColor(activity));
            holder.setText(R.id.hanzi_list_item_pinyin, activity.getString(R.string.hanzi_query_pinyin) + ":" + hanzi.getPinyin(), ColorUtils.getTextColor(activity));
            holder.setText(R.id.hanzi_list_item_bihua, activity.getString(R.string.hanzi_query_bihua) + ":" + hanzi.getBihua(), ColorUtils.getTextColor(activity));
            // The literal "结构" is removed from getJiegou() before display.
            holder.setText(R.id.hanzi_list_item_jiegou, activity.getString(R.string.hanzi_query_jiegou) + ":" + hanzi.getJiegou().replace("结构", ""), ColorUtils.getTextColor(activity));
            holder.setText(R.id.hanzi_list_item_bushou, activity.getString(R.string.hanzi_query_bushou) + ":" + hanzi.getBushou(), ColorUtils.getTextColor(activity));
            List<String> fantiList = AssetReader.getFantiList(hanzi);
            // Unused fanti slots are INVISIBLE rather than GONE, so they keep their space and the
            // row does not shift. Zero entries hides both slots, one entry shows only the first,
            // and two or more show the first two.
            if (fantiList.size() == 0) {
                holder.setVisibility(R.id.hanzi_list_item_ft, View.INVISIBLE);
                holder.setVisibility(R.id.hanzi_list_item_ft2, View.INVISIBLE);
            }
            if (fantiList.size() >= 1) {
                holder.setVisibility(R.id.hanzi_list_item_ft, View.VISIBLE);
                holder.setText(R.id.hanzi_list_item_ft, fantiList.get(0), ColorUtils.getTextColor(activity));
                holder.setOnClickListener(R.id.hanzi_list_item_ft, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty fanti string opens nothing.
                        if (TextUtils.isEmpty(fantiList.get(0))) {
                            return;
                        }
                        activity.startActivity(new Intent(activity, HanziDetailActivity.class).putExtra("zi", fantiList.get(0)));
                    }
                });
            }
            if (fantiList.size() >= 2) {
                holder.setVisibility(R.id.hanzi_list_item_ft2, View.VISIBLE);
                holder.setText(R.id.hanzi_list_item_ft2, fantiList.get(1), ColorUtils.getTextColor(activity));
                holder.setOnClickListener(R.id.hanzi_list_item_ft2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(fantiList.get(1))) {
                            return;
                        }
                        activity.startActivity(new Intent(activity, HanziDetailActivity.class).putExtra("zi", fantiList.get(1)));
                    }
                });
            } else {
                holder.setVisibility(R.id.hanzi_list_item_ft2, View.INVISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pass the whole list as "zi_pinyin" entries so the detail page can page through it
                    List<String> zi_list = new ArrayList<>();
                    // Each entry is zi and pinyin joined by an underscore; for example, zi "x"
                    // with pinyin "hao" gives "x_hao". The list goes as JSON under zi_list, and
                    // the tapped row's position goes as a string under zi_index.
                    for (int i = 0; i < getList().size(); i++) {
                        zi_list.add(((Hanzi) getList().get(i)).getZi() + "_" + ((Hanzi) getList().get(i)).getPinyin());
                    }
                    activity.startActivity(new Intent(activity, HanziDetailActivity.class).putExtra("zi", hanzi.getZi()).putExtra("zi_list",JsonUtils.toJson(zi_list)).putExtra("zi_index", "" + position));
                }
            });
        }

        // Empty when the previous item has the same pinyin, so each group header is shown once
        public String getSectionTitle(int position) {
            // For pinyin values hao, hao, he at positions 0 to 2, this returns "hao", "", "he".
            // Position 0 always returns its own pinyin, which also avoids reading index -1.
            return position != 0 && TextUtils.equals(getItem(position).getPinyin(), getItem(position - 1).getPinyin()) ? "" : getItem(position).getPinyin();
        }
    }
}
