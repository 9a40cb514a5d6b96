/*
 * Presents a three-level lookup: stroke counts read from a bundled JSON asset, the radicals with
 * the chosen stroke count read from a second asset, and the characters for the chosen radical
 * fetched page by page from a server endpoint. Choosing a stroke count refilters the radical list,
 * which selects its first radical and reloads the characters; choosing a radical or toggling the
 * common-characters switch refreshes directly. Refresh and load-more share one disposable, so a
 * new request disposes the one still in flight, and every result, success or failure, goes through
 * showResult to the adapter's handleResult. The switch state is kept in preferences under
 * "search_changyong" and read by buildQueryPost on each request.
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
import cn.drabevex.dict.hanzi.entity.Bushou;
import cn.drabevex.dict.hanzi.entity.Hanzi;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.data.model.ListResult;
import cn.drabevex.easyandroid.util.BundleArgs;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PrefsUtils;
import cn.drabevex.easyandroid.util.color.ColorUtils;
import cn.drabevex.easyandroid.util.json.JsonUtils;
import cn.drabevex.easyandroid.util.activity.ActivityUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.LoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import hanzi.data.AssetReader;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HanziQueryKxzdFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {
    /**
     * Default arguments, so onViewCreated finds each key. A caller that wants a back button must
     * override "showBackAction" with "1", since only that exact value adds it.
     */
    public HanziQueryKxzdFragment() {
        super();
        putArgument("showBackAction", "0");
        putArgument("title", "");
        putArgument("subtitle1", "");
        putArgument("subtitle2", "");
        putArgument("subtitle3", "");
    }

    /**
     * Views and adapters are bound in onViewCreated, and the refresh and load-more paths use them
     * only after that has run.
     */
    TitleBar titleBar;
    TextView subtitle1View;
    TextView subtitle2View;
    TextView subtitle3View;
    RecyclerView keyRecyclerView;
    RecyclerView valueRecyclerView;
    RecyclerView hanziRecyclerView;
    RefreshLayout refreshLayout;
    LoadingLayout loadingLayout;
    IndexKeyListAdapter keyAdapter;
    IndexValueListAdapter<Bushou> valueAdapter;
    HanziListAdapter hanziAdapter;
    /**
     * Handle to the in-flight character query. onRefresh and onLoadMore dispose it before starting
     * a new one, so a slower earlier response cannot overwrite newer results.
     */
    Disposable requestDisposable;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hanzi_query_simple_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingLayout = ViewBinder.bindView(view, R.id.hanzi_query_simple_loading_layout);

        //titlebar
        titleBar = ViewBinder.bindView(view, R.id.titlebar);
        titleBar.setTitle(BundleArgs.getString(getArguments(), "title", ""));
        if (TextUtils.equals(BundleArgs.getString(getArguments(), "showBackAction", ""), "1")) {
            titleBar.setLeftAction(new TitleBar.TitleBackAction(activity));
        }
        titleBar.addRightAction(new TitleBar.TitleIconAction(R.drawable.ic_action_search) {
            @Override
            public void performAction(View v) {
                startActivity(new Intent(activity, HanziQueryActivity.class));
            }
        });

        subtitle1View = ViewBinder.bindView(view, (R.id.hanzi_query_simple_subtitle_1));
        subtitle2View = ViewBinder.bindView(view, (R.id.hanzi_query_simple_subtitle_2));
        subtitle3View = ViewBinder.bindView(view, (R.id.hanzi_query_simple_subtitle_3));
        subtitle1View.setText(BundleArgs.getString(getArguments(), "subtitle1", ""));
        subtitle2View.setText(BundleArgs.getString(getArguments(), "subtitle2", ""));
        subtitle3View.setText(BundleArgs.getString(getArguments(), "subtitle3", ""));

        // Each string is a stroke-count key that applyFilter compares as text with
        // Bushou.getBihua, so both assets must write stroke counts the same way.
        ArrayList<String> keyList = JsonUtils.fromJsonArray(AssetReader.readAsset(activity, "bushou_bihua.json"), String.class);
        keyAdapter = new IndexKeyListAdapter(activity, keyList) {
            @Override
            public String getSuffix() {
                return activity.getString(R.string.hanzi_query_hua);
            }

            @Override
            public void onItemSelected() {
                // Refilters the radicals by the newly chosen stroke count; applyFilter then also
                // selects a radical and starts the character query.
                valueAdapter.applyFilter(selectedItem);
            }
        };
        keyRecyclerView = ViewBinder.bindView(view, (R.id.hanzi_query_simple_recyclerview_1));
        keyRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        keyRecyclerView.setAdapter(keyAdapter);

        ArrayList<Bushou> valueList = JsonUtils.fromJsonArray(AssetReader.readAsset(activity, "bushou.json"), Bushou.class);
        valueAdapter = new IndexValueListAdapter<Bushou>(activity, valueList) {
            @Override
            public void applyFilter(String key) {
                // keep only the radicals whose stroke count matches the chosen key
                if (key != null && items != null && items.size() > 0) {
                    // Rebuilds the shown data from items, keeping only radicals whose getBihua
                    // text equals the key; e.g. key "3" keeps each radical whose getBihua is "3".
                    // With a null key or empty items nothing is cleared and the current data
                    // stays.
                    clear();
                    for (Bushou item : items) {
                        if (TextUtils.equals(key, item.getBihua())) {
                            add(item);
                        }
                    }
                }
                // When at least one radical matched, the first becomes selected, the list scrolls
                // to the top, old characters are cleared and a new query runs; with no match
                // nothing is selected and no request is sent.
                if (getData().size() > 0) {
                    setSelectedItem(getData().get(0));
                    valueRecyclerView.scrollToPosition(0);
                    hanziAdapter.clear();
                    loadIfNetworkAvailable();
                }
            }

            @Override
            public String getKeyAt(int position) {
                // Returns an empty string rather than null for a missing row.
                return getItem(position) != null ? getItem(position).getBushou() : "";
            }

            @Override
            public String getSelectedKey() {
                return selectedItem != null ? ((Bushou) selectedItem).getBushou() : "";
            }

            @Override
            public void onItemSelected() {
                // Tapping a radical reloads page 1 of its characters.
                onRefresh();
            }

            @Override
            public String getSuffix() {
                return "";
            }
        };
        valueRecyclerView = ViewBinder.bindView(view, (R.id.hanzi_query_simple_recyclerview_2));
        valueRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        valueRecyclerView.setAdapter(valueAdapter);

        hanziAdapter = new HanziListAdapter(activity) {
            @Override
            public void convert(ViewHolder holder, Hanzi item, int position) {
                super.convert(holder, item, position);
                // Runs after super.convert, so it replaces the pinyin line with the pinyin group
                // for this screen.
                holder.setText(R.id.hanzi_list_item_pinyin, activity.getString(R.string.hanzi_query_pinyin) + ":" + item.getPinyingroup(), ColorUtils.getTextColor(activity));
            }

            @Override
            public String getPinyinHeader(int position) {
                // Groups characters by stroke count instead of pinyin: row 0, or a row whose
                // getBihua differs (by !=) from the previous row's, gets a header made of
                // hanzi_query_left, getBihua_buwai and hanzi_query_hua; other rows get "", which
                // convert hides.
                return position == 0 || getItem(position).getBihua() != getItem(position - 1).getBihua() ? activity.getString(R.string.hanzi_query_left) + getItem(position).getBihua_buwai() + activity.getString(R.string.hanzi_query_hua) : "";
            }
        };
        hanziRecyclerView = ViewBinder.bindView(view, (R.id.hanzi_query_simple_recyclerview_3));
        hanziRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        hanziRecyclerView.setAdapter(hanziAdapter);

        refreshLayout = ViewBinder.bindView(view, (R.id.hanzi_query_simple_refreshlayout));
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        // Scrolling hanziRecyclerView toward its end triggers onLoadMore.
        refreshLayout.setLoadMoreListener(hanziRecyclerView, this);

        // Selects the first stroke count and filters by it, which already selects the first
        // radical and starts the first query; the call after it sets that same radical again.
        keyAdapter.setSelectedItem(keyAdapter.getItem(0));
        valueAdapter.applyFilter(keyAdapter.getItem(0));
        valueAdapter.setSelectedItem(valueAdapter.getItem(0));

        SwitchCompat tipsView = ViewBinder.findView(view, R.id.hanzi_query_filter_tips);
        // The switch is on only when the stored value is exactly "1".
        tipsView.setChecked(TextUtils.equals(PrefsUtils.getString(activity, "search_changyong", ""), "1"));
        tipsView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores "1" or "" because buildQueryPost reads this key on every request, then
                // reloads page 1 with the new filter.
                PrefsUtils.putString(activity, "search_changyong", isChecked ? "1" : "");
                onRefresh();
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void onRefresh() {
        // Skips all work when the activity is finishing, so no request starts for a screen that is
        // going away.
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        refreshLayout.setRefreshing(true);
        if(requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        // Always asks for page 1 with the adapter's page size. A radical must be selected, since
        // getSelectedItem().getBushou() is called without a null check.
        requestDisposable = buildQueryPost(activity, valueAdapter.getSelectedItem().getBushou(), hanziAdapter.getPageSize(), 1).observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<ListResult<Hanzi>>() {
                    @Override
                    public void accept(@NonNull ListResult<Hanzi> data) throws Throwable {
                        showResult(data, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LogUtils.error(throwable, throwable.getMessage());
                        // A failure becomes a ListResult with code -1, the error message and a
                        // null list, so the same handleResult path renders it.
                        showResult(new ListResult<Hanzi>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void onLoadMore() {
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        if(requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        // Asks for the page after the adapter's current one; e.g. getPage() 2 sends page 3. Unlike
        // onRefresh it does not turn on the refreshing indicator.
        requestDisposable = buildQueryPost(activity, valueAdapter.getSelectedItem().getBushou(), hanziAdapter.getPageSize(), hanziAdapter.getPage() + 1).observeToEasyList(Hanzi.class).subscribe(new Consumer<ListResult<Hanzi>>() {
            @Override
            public void accept(@NonNull ListResult<Hanzi> data) throws Throwable {
                // getPage() is read again when the response arrives, so the page passed on matches
                // the request only if the adapter's page has not changed meanwhile.
                showResult(data, hanziAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                LogUtils.error(throwable, throwable.getMessage());
                showResult(new ListResult<Hanzi>(-1, throwable.getMessage(), null, null), hanziAdapter.getPage() + 1);
            }
        });
    }

    /**
     * With a network, shows the full loading state and refreshes; without one, shows the
     * no-network message with a click that runs this check again.
     */
    public void loadIfNetworkAvailable() {
        if (NetworkUtils.isAvailable(activity)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadIfNetworkAvailable();
                }
            });
        }
    }

    public void showResult(ListResult<Hanzi> result, int page) {
        // Drops results that arrive after the fragment is detached, because handleResult works on
        // its views and activity.
        if (!isAdded()) {
            return;
        }
        // handleResult gets the code, message, list and page number, plus a retry listener that
        // restarts from page 1.
        hanziAdapter.handleResult(activity, loadingLayout, refreshLayout, hanziRecyclerView, result.code, result.message, result.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }


    /**
     * Row adapter for characters with pages of 40 rows, grouped under pinyin headers unless a
     * subclass overrides getPinyinHeader.
     */
    public static class HanziListAdapter extends CommonHeaderFooterAdapter<Hanzi> {
        public HanziListAdapter(EasyActivity activity) {
            super(activity, R.layout.hanzi_query_fanjian_item);
            setPageSize(40);
        }

        @Override
        public void convert(ViewHolder holder, Hanzi item, int position) {
            if (item != null) {
                // An empty header sets the title view to GONE, so a row without a header takes no
                // header space.
                holder.setVisibility(R.id.hanzi_list_item_title, TextUtils.isEmpty(getPinyinHeader(position)) ? View.GONE : View.VISIBLE);
                holder.setText(R.id.hanzi_list_item_title, TextUtils.isEmpty(getPinyinHeader(position)) ? "" : getPinyinHeader(position), ColorUtils.getTextColor(activity));
                holder.setText(R.id.hanzi_list_item_zi, item.getZi(), ColorUtils.getTextColor(activity));
                holder.setText(R.id.hanzi_list_item_pinyin, activity.getString(R.string.hanzi_query_pinyin) + ":" + item.getPinyin(), ColorUtils.getTextColor(activity));
                holder.setText(R.id.hanzi_list_item_bihua, activity.getString(R.string.hanzi_query_bihua) + ":" + item.getBihua(), ColorUtils.getTextColor(activity));
                // Removes "结构" from the structure value before showing it after the label.
                holder.setText(R.id.hanzi_list_item_jiegou, activity.getString(R.string.hanzi_query_jiegou) + ":" + item.getJiegou().replace("结构", ""), ColorUtils.getTextColor(activity));
                holder.setText(R.id.hanzi_list_item_bushou, activity.getString(R.string.hanzi_query_bushou) + ":" + item.getBushou(), ColorUtils.getTextColor(activity));

                // Up to two entries from AssetReader.getFanjianList become tappable characters;
                // INVISIBLE rather than GONE keeps their layout space when hidden.
                List<String> fanjianList = AssetReader.getFanjianList(item);
                // Visibility is set on every path because RecyclerView reuses row views, which
                // would otherwise keep an earlier item's state.
                if (fanjianList.size() == 0) {
                    holder.setVisibility(R.id.hanzi_list_item_ft, View.INVISIBLE);
                    holder.setVisibility(R.id.hanzi_list_item_ft2, View.INVISIBLE);
                }
                if (fanjianList.size() >= 1) {
                    holder.setVisibility(R.id.hanzi_list_item_ft, View.VISIBLE);
                    holder.setText(R.id.hanzi_list_item_ft, fanjianList.get(0), ColorUtils.getTextColor(activity));
                    holder.setOnClickListener(R.id.hanzi_list_item_ft, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty entry opens nothing.
                            if (TextUtils.isEmpty(fanjianList.get(0))) return;
                            activity.startActivity(new Intent(activity, HanziDetailActivity.class).putExtra("zi", fanjianList.get(0)));
                        }
                    });
                }
                if (fanjianList.size() >= 2) {
                    holder.setVisibility(R.id.hanzi_list_item_ft2, View.VISIBLE);
                    holder.setText(R.id.hanzi_list_item_ft2, fanjianList.get(1), ColorUtils.getTextColor(activity));
                    holder.setOnClickListener(R.id.hanzi_list_item_ft2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(fanjianList.get(1))) return;
                            activity.startActivity(new Intent(activity, HanziDetailActivity.class).putExtra("zi", fanjianList.get(1)));
                        }
                    });
                } else {
                    holder.setVisibility(R.id.hanzi_list_item_ft2, View.INVISIBLE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends every loaded row as "zi_pinyin" text in a JSON list, plus the
                        // tapped character and its position as a string; e.g. position 5 sends
                        // zi_index "5".
                        List<String> ziList = new ArrayList<>();
                        for (int i = 0; i < getData().size(); i++) {
                            ziList.add(getData().get(i).getZi() + "_" + getData().get(i).getPinyin());
                        }
                        activity.startActivity(new Intent(activity, HanziDetailActivity.class).putExtra("zi", item.getZi()).putExtra("zi_list", JsonUtils.toJson(ziList)).putExtra("zi_index", "" + position));
                    }
                });
            }
        }

        public String getPinyinHeader(int position) {
            // The header is the row's pinyin at row 0 or where it differs from the previous row;
            // e.g. pinyins a, a, ai give headers "a", "", "ai".
            return position == 0 || !TextUtils.equals(getItem(position).getPinyin(), getItem(position - 1).getPinyin()) ? getItem(position).getPinyin() : "";
        }
    }

    /**
     * Builds the character query POST. pageIndex goes into "count" (callers pass the page size)
     * and pageNum into "page", where 0 or below sends "1"; e.g. (ctx, key, 40, 3) sends count
     * "40", page "3". "searchChangyong" carries the stored switch value, "1" or "".
     */
    public static EasyHttpPost buildQueryPost(Context context, String key, int pageIndex, int pageNum) {
        ArrayMap<String, String> args = new ArrayMap<>();
        String changyong = PrefsUtils.getString(context, "search_changyong", "");
        args.put("searchChangyong", changyong);
        args.put("bushou", key);
        args.put("count", "" + pageIndex);
        args.put("page", pageNum < 1 ? "1" : "" + pageNum);
        return EasyHttp.post(context)
                .url("/api/dict/hanziQuerybskxzd")
                .params(args);
    }
}
