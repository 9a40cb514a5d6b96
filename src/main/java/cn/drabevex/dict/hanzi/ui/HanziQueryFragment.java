/*
 * A character search screen: text typed in the title-bar search box is sent through
 * HanziApi.search in pages, and the result rows open HanziDetailActivity. One Disposable field
 * holds the request in flight, and every new search disposes it first, so only the newest response
 * reaches the list. That covers typing, the search icon, the IME search key, the filter switch,
 * retry and load-more. Every response, success or failure, goes through showSearchResult, which
 * binds it into the adapter and then calls showHistory. showHistory shows the result list when the
 * adapter has items and the saved search-history chips when it has none.
 */
package cn.drabevex.dict.hanzi.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.adplus.AdManager;
import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.hanzi.adapter.HanziListAdapter;
import cn.drabevex.dict.hanzi.entity.Hanzi;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.data.entity.ListResult;
import cn.drabevex.easyandroid.util.BundleArgs;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.PrefsUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.json.JsonUtils;
import cn.drabevex.easyandroid.util.ui.ColorUtils;
import cn.drabevex.easyandroid.view.flowlayout.FlowLayout;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.LoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import hanzidict.core.data.source.api.HanziApi;
import hanzidict.core.data.source.util.AssetReader;
import hanzidict.core.data.source.util.SearchHistory;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Registers itself as the TextWatcher of the search box and as the load-more listener of the
 * result refresh layout, so typing and scrolling both arrive here.
 */
public class HanziQueryFragment extends EasyFragment implements TextWatcher, LoadMoreListener {
    protected TitleBar titleBar;

    protected LoadingLayout loadingLayout;
    protected FrameLayout adLayout;
    protected RefreshLayout suggestRefreshLayout;
    protected RecyclerView suggestRecyclerView;
    protected EditText searchEditText;
    protected FlowLayout historyFlowLayout;
    protected LinearLayout historyLayout;
    protected HanziListAdapter hanziAdapter;
    /**
     * The single outstanding search request; null until the first search starts, and disposed
     * before each replacement and in onDestroyView.
     */
    private Disposable requestDisposable;

    public HanziQueryFragment() {
        // Read back in onViewCreated with BundleArgs and passed to titleBar.addSearchLayout; a
        // caller's own argument with this key takes precedence only if putDefaultArgument keeps
        // existing values.
        putDefaultArgument("searchLayoutMode", "2");
    }

    @Override
    public void onLoadMore() {
        // Fetches the next page for the current box text with the adapter's page size. For
        // example, with page 1 shown it asks for page 2. Both callbacks read getPage() again when
        // the response arrives rather than using the value captured at request time.
        String keyword = AssetReader.formatKeyword(searchEditText.getText().toString());
        // Cancelling here also drops a first-page search still running, so a load-more during
        // typing replaces it.
        if(requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        requestDisposable = HanziApi.search(activity, keyword, hanziAdapter.getPageSize(), hanziAdapter.getPage() + 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<ListResult<Hanzi>>() {
                    @Override
                    public void accept(@NonNull ListResult<Hanzi> listResult) throws Throwable {
                        showSearchResult(listResult, hanziAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // A failure is turned into a result with code -1, an empty message and
                        // null data, so the adapter's error handling receives the same shape as a
                        // normal response.
                        showSearchResult(new ListResult<>(-1, "", null, null), hanziAdapter.getPage() + 1);
                    }
                });
    }

    @Override
    public void logPageView() {
        super.logPageView();
        // 广告
        AdManager adner = new AdManager().setEnabled(true);
        adner.loadAd(activity, ViewBinder.findView(contentView, R.id.hanzi_query_ad_layout), null);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation happens here; every view lookup and listener is set up in onViewCreated.
        View view = inflater.inflate(R.layout.hanzi_query_zi_fragment, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up history entries that were added just before a detail
        // screen opened, once the user comes back.
        if(getUserVisibleHint()) {
            showHistory();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Text that is empty or only whitespace goes to the else branch; anything else hides the
        // history panel and shows the list before deciding whether to search.
        if(!(TextUtils.isEmpty(text) || TextUtils.isEmpty(text.toString().trim()) || text.length() <= 0)){
            historyLayout.setVisibility(View.GONE);
            suggestRefreshLayout.setVisibility(View.VISIBLE);
            // 不超过6位的纯数字不搜索
            if(text.length() <= 6 && Pattern.matches("\\d+", text)) {
                return;
            }
            if(requestDisposable != null && !requestDisposable.isDisposed()) {
                requestDisposable.dispose();
            }
            // Every keystroke restarts at page 1, passed as such to showSearchResult.
            suggestRefreshLayout.setRefreshing(true);
            // This sends AssetReader.formatKeyword of the text, as performSearch and onLoadMore do.
            requestDisposable = HanziApi.search(activity, AssetReader.formatKeyword(text.toString()), hanziAdapter.getPageSize(), 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<ListResult<Hanzi>>() {
                    @Override
                    public void accept(@NonNull ListResult<Hanzi> listResult) throws Throwable {
                        showSearchResult(listResult, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        showSearchResult(new ListResult<>(-1, "", null, null), 1);
                    }
                });
        } else {
            // A search still running is dropped, with its spinner, so its late response cannot
            // refill the list. The adapter is cleared first so showHistory sees zero items and
            // shows the history panel.
            if(requestDisposable != null && !requestDisposable.isDisposed()) {
                requestDisposable.dispose();
                // The spinner is only reset when a request was actually cancelled, since otherwise
                // none was started.
                suggestRefreshLayout.setRefreshing(false);
            }
            hanziAdapter.clear();
            showHistory();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a late response from reaching callbacks after the views are gone;
        // showSearchResult's isAdded check covers responses that still slip through.
        if(requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Views are bound only here, so every listener below assumes onViewCreated has run.
        loadingLayout = ViewBinder.findView(rootView, R.id.loading_layout);
        adLayout = ViewBinder.findView(rootView, R.id.hanzi_query_ad_layout);
        historyFlowLayout = ViewBinder.findView(rootView, R.id.hanzi_query_history_flowlayout);
        historyLayout = ViewBinder.findView(rootView, R.id.hanzi_query_history_layout);

        // 汉字列表
        hanziAdapter = new HanziListAdapter(activity, R.layout.hanzi_query_item) {

            @Override
            public String getTitle(int position) {
                // Returns an empty title for every position.
                return "";
            }

            @Override
            public void convert(ViewHolder holder, Hanzi hanzi, int position) {
                super.convert(holder, hanzi, position);

                holder.setText(R.id.hanzi_list_item_pinyin
                        , activity.getString(R.string.hanzi_query_pinyin) + ":" +hanzi.getPinyin()
                        , ColorUtils.getTypeface(activity));

                // Rows are recycled, so each case sets visibility explicitly: zero forms hide both
                // slots, one form shows the first slot and the else branch below hides the second,
                // and two or more show both. Entries past index 1 are ignored. INVISIBLE keeps the
                // slots' space, so row layout does not shift.
                final List<String> ftList = AssetReader.getFantiList(hanzi);
                if(ftList.size() == 0) {
                    holder.setVisibility(R.id.hanzi_list_item_ft, View.INVISIBLE);
                    holder.setVisibility(R.id.hanzi_list_item_ft2, View.INVISIBLE);
                }
                if(ftList.size() >= 1) {
                    holder.setVisibility(R.id.hanzi_list_item_ft, View.VISIBLE);
                    holder.setText(R.id.hanzi_list_item_ft, ftList.get(0), ColorUtils.getTypeface(activity));
                    holder.setOnClickListener(R.id.hanzi_list_item_ft, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty traditional form opens nothing.
                            if(TextUtils.isEmpty(ftList.get(0))) {
                                return;
                            }
                            activity.startActivity(new Intent(activity, HanziDetailActivity.class)
                                    .putExtra("zi", ftList.get(0)));
                        }
                    });
                }
                if(ftList.size() >= 2) {
                    holder.setVisibility(R.id.hanzi_list_item_ft2, View.VISIBLE);
                    holder.setText(R.id.hanzi_list_item_ft2, ftList.get(1), ColorUtils.getTypeface(activity));
                    holder.setOnClickListener(R.id.hanzi_list_item_ft2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(TextUtils.isEmpty(ftList.get(1))) {
                                return;
                            }
                            activity.startActivity(new Intent(activity, HanziDetailActivity.class)
                                    .putExtra("zi", ftList.get(1)));
                        }
                    });
                } else {
                    holder.setVisibility(R.id.hanzi_list_item_ft2, View.INVISIBLE);
                }

                // A row tap records the character in search history and then opens the detail
                // screen with the list built here, so the detail screen can move between
                // neighbouring results.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchHistory.add(activity, hanzi.getZi());
                        List<String> ziList = new ArrayList<>();
                        // newPosition is lowered once for every non-Hanzi item above the row. For
                        // example, position 5 with one non-Hanzi item above it gives index 4 into
                        // ziList.
                        int newPosition = position;
                        // Items that are not Hanzi are skipped, so ziList holds only "zi_pinyin"
                        // strings, such as a character followed by "_" and its pinyin.
                        for(int i = 0; i < getItems().size(); i++) {
                            if(getItems().get(i) instanceof Hanzi) {
                                ziList.add(((Hanzi) getItems().get(i)).getZi() + "_" + ((Hanzi) getItems().get(i)).getPinyin());
                            } else if(i < position) {
                                newPosition--;
                            }
                        }
                        activity.startActivity(new Intent(activity, HanziDetailActivity.class)
                            .putExtra("zi", hanzi.getZi())
                            .putExtra("zi_list", JsonUtils.toJson(ziList))
                            .putExtra("zi_index", "" + (newPosition)));
                    }
                });
            }
        };
        suggestRecyclerView = ViewBinder.findView(rootView, R.id.hanzi_query_suggest_recyclerview);
        suggestRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        suggestRecyclerView.setAdapter(hanziAdapter);

        suggestRefreshLayout = ViewBinder.findView(rootView, R.id.hanzi_query_suggest_refresh_layout);
        // Pull-to-refresh is off and only load-more is on, so scrolling to the end of
        // suggestRecyclerView is what calls onLoadMore.
        suggestRefreshLayout.setRefreshEnabled(false);
        suggestRefreshLayout.setLoadEnabled(true);
        suggestRefreshLayout.setLoadMoreListener(suggestRecyclerView, HanziQueryFragment.this);

        // 初始化头部
        titleBar = ViewBinder.findView(rootView, R.id.titlebar);
        titleBar.addRightAction(new TitleBar.TitleIconAction(R.drawable.ic_action_search) {
            @Override
            public void performAction(View view) {
                // The search icon runs the same debounced search as the IME key.
                performSearch(rootView);
            }
        });
        titleBar.setLeftAction(new TitleBar.TitleBackAction(activity));
        // The edit text is created by the title bar, so every searchEditText call below must come
        // after this line.
        searchEditText = titleBar.addSearchLayout(BundleArgs.getString(getArguments(), "searchLayoutMode", ""), null);
        searchEditText.setPadding(searchEditText.getPaddingLeft(), 0, searchEditText.getPaddingRight() * 2, 0);
        // The watcher is attached before setText further down, so a non-blank "zi" argument starts
        // a search as soon as the view is created.
        searchEditText.addTextChangedListener(HanziQueryFragment.this);
        searchEditText.setHint(R.string.hanzi_query_input_tips);
        searchEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        searchEditText.setCursorVisible(true);
        searchEditText.setTag(com.qq.e.R.string.app_name, "0");
        searchEditText.setSelection(searchEditText.getText().length());
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the key event to the editor's default handling after the
                // search starts.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(null);
                }
                return false;
            }
        });
        searchEditText.setTypeface(ColorUtils.getTypeface(activity));
        // An empty "zi" argument sets empty text, which takes the watcher's else branch and shows
        // history.
        searchEditText.setText(AssetReader.formatKeyword(BundleArgs.getString(getArguments(), "zi", "")));

        // 删除搜索历史
        ViewBinder.setOnClickListener(rootView, R.id.hanzi_query_history_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps that ClickUtils.isFastClick reports are ignored.
                if(ClickUtils.isFastClick()) {
                    return;
                }
                // Clears both the stored history and the chips; historyLayout's visibility is left
                // unchanged until showHistory next runs.
                SearchHistory.clear(activity);
                historyFlowLayout.removeAllViews();
            }
        });

        // 常用筛选
        SwitchCompat filterTips = ViewBinder.getView(rootView, R.id.hanzi_query_filter_tips);
        // The state is restored before the listener is attached, so setting it here does not
        // trigger a search.
        filterTips.setChecked(TextUtils.equals(PrefsUtils.getString(activity, "search_changyong", ""), "1"));
        filterTips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores "1" when checked and an empty string when not, the same value the line
                // above compares against.
                PrefsUtils.putString(activity, "search_changyong", isChecked ? "1" : "");
                // Re-runs the search so the new filter state takes effect; with an empty box this
                // shows the input-tips toast instead.
                performSearch(null);
            }
        });
    }

    public void showSearchResult(ListResult<Hanzi> modelListResult, int page) {
        // Responses that arrive after the fragment is detached are dropped, because activity and
        // views may no longer be usable.
        if(!isAdded()) {
            return;
        }
        // The click listener lets the adapter's error or empty state retry, which restarts the
        // search at page 1.
        hanziAdapter.bindResult(activity, loadingLayout, suggestRefreshLayout, suggestRecyclerView, modelListResult.code, modelListResult.message, modelListResult.data, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch(null);
            }
        });
        // Runs after binding so the adapter's new item count decides whether history or results
        // are shown.
        showHistory();
    }

    @SuppressLint("CheckResult")
    public void performSearch(View view) {
        // The debounce covers every caller: the search icon, IME key, filter switch and retry.
        if(ClickUtils.isFastClick()) {
            return;
        }
        // Both the raw text and its formatted keyword must be non-empty. If formatting leaves
        // nothing, the user gets the input-tips toast and no request is sent.
        if (!TextUtils.isEmpty(searchEditText.getText()) && !TextUtils.isEmpty(AssetReader.formatKeyword(searchEditText.getText().toString()))) {
            String keyword = AssetReader.formatKeyword(searchEditText.getText().toString());
            if(requestDisposable != null && !requestDisposable.isDisposed()) {
                requestDisposable.dispose();
            }
            suggestRefreshLayout.setRefreshing(true);
            requestDisposable = HanziApi.search(activity, keyword, hanziAdapter.getPageSize(), 1)
                    .observeToEasyList(Hanzi.class)
                    .subscribe(new Consumer<ListResult<Hanzi>>() {
                        @Override
                        public void accept(@NonNull ListResult<Hanzi> listResult) throws Throwable {
                            showSearchResult(listResult, 1);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Throwable {
                            showSearchResult(new ListResult<>(-1, "", null, null), 1);
                        }
                    });
        } else {
            ToastUtils.show(activity, R.string.hanzi_query_input_tips);
        }
    }

    public void showHistory() {
        // The adapter's item count is the only test: zero items show history, anything else shows
        // the result list.
        if(hanziAdapter.getItems().size() < 1){
            // 显示历史
            List<String> hotConeept = SearchHistory.getList(activity);
            // The panel stays hidden when the stored history is null or empty, even though the
            // result list is hidden too.
            historyLayout.setVisibility((hotConeept != null && hotConeept.size() > 0) ? View.VISIBLE : View.GONE);
            suggestRefreshLayout.setVisibility(View.GONE);
            // Chips are rebuilt from scratch on every call, so repeated calls do not duplicate
            // them.
            historyFlowLayout.removeAllViews();
            if(hotConeept != null && hotConeept.size() > 0) {
                for (int i = 0; i < hotConeept.size(); i++) {
                    final String hotword = hotConeept.get(i);
                    View hotwordItemView = LayoutInflater.from(activity).inflate(R.layout.goods_search_hotwords_item_layout, null);
                    ViewBinder.setText(hotwordItemView, R.id.goods_search_hotwords_item_text, hotword, ColorUtils.getTypeface(activity));
                    hotwordItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(ClickUtils.isFastClick()) {
                                return;
                            }
                            // Tapping a chip records the word again and opens its detail screen
                            // directly, without running a search.
                            SearchHistory.add(activity, hotword);
                            activity.startActivity(new Intent(activity, HanziDetailActivity.class).putExtra("zi", hotword));
                        }
                    });
                    historyFlowLayout.addView(hotwordItemView);
                }
            }
        } else {
            // With results present, the history panel is hidden and the result list is shown.
            historyLayout.setVisibility(View.GONE);
            suggestRefreshLayout.setVisibility(View.VISIBLE);
        }
    }
}
