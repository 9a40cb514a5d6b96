/*
 * Searches Chinese characters as the user types into the title-bar search field and lists the
 * matches page by page, with up to two alternate forms on each row that open a detail screen.
 * Typing, the search icon, the keyboard's search key and the filter switch each request page 1
 * through FanjianHanziHttpClient.hanziQuery, and scrolling to the end asks for the next page.
 * Every response, or failure, is routed through callOnSearchResultEvent into the adapter, and
 * updateHistoryFlowLayout then shows either the results or the saved search history. The single
 * disposable field is shared by all request paths, so starting any request cancels the one before
 * it. All views are looked up in onViewCreated, so every other method relies on it having run
 * first.
 */
package cn.drabevex.dict.fanjianconvert.ui;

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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.adapter.FanjianHanziListAdapter;
import cn.drabevex.dict.fanjianconvert.entity.Hanzi;
import cn.drabevex.dict.fanjianconvert.http.FanjianHanziHttpClient;
import cn.drabevex.dict.fanjianconvert.util.FanjianHanziSearchHistoryUtils;
import cn.drabevex.dict.fanjianconvert.util.FanjianHanziUtils;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.TypeFaceUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.view.flowlayout.FlowLayout;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts as its own text watcher for the search field and as the load-more listener of the result
 * list.
 */
public class FanjianHanziQueryFragment extends EasyFragment implements TextWatcher, OnLoadListener {
    protected LoadingLayout mLoadingLayout;
    protected FrameLayout mAdLayout;
    protected TitleBar mTitleBar;
    protected RecyclerView mRecyclerView;
    protected RefreshLayout mRefreshLayout;
    protected EditText searchView;
    protected FlowLayout historyFlowLayout;
    protected LinearLayout historyLayout;
    protected FanjianHanziListAdapter mAdapter;
    /**
     * The one request in flight. Each request path disposes it before subscribing again, so a
     * slower, older response cannot overwrite newer results.
     */
    private Disposable disposable;

    public FanjianHanziQueryFragment() {
        // Default value for the same key that onViewCreated reads from the arguments to choose the
        // title bar's search layout.
        put("searchLayoutMode", "2");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanjian_hanzi_query_zi_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mAdLayout = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_ad_layout);
        historyFlowLayout = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_history_flowlayout);
        historyLayout = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_history_layout);
        mAdapter = new FanjianHanziListAdapter(activity, R.layout.fanjian_hanzi_query_item) {
            @Override
            public String getModeTitle(int position) {
                return "";
            }

            @Override
            public void convert(ViewHolder holder, final Hanzi item, final int position) {
                super.convert(holder, item, position);

                holder.setText(R.id.fanjian_hanzi_list_item_pinyin, activity.getString(R.string.hanzi_query_pinyin) + ":" + item.getPinyin(), TypeFaceUtils.createFromAsset(activity));

                // Zero, one or two alternate forms fill two fixed slots, and entries past the
                // second are never shown. Rows are recycled, so each visibility is set on every
                // bind. With one form, slot one is shown and slot two is hidden. With none, both
                // are INVISIBLE, which keeps their space in the row.
                final List<String> list = FanjianHanziUtils.getFtOrJtList(item);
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
                            // An empty alternate opens nothing, so the detail screen never
                            // receives an empty character.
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
                // Tapping a row records the character in history and hands the detail screen every
                // Hanzi entry as "zi_pinyin" strings, so it can page through them. index starts at
                // the adapter position and drops by one for each non-Hanzi entry anywhere in the
                // list. For example, a list of one header followed by four Hanzi, tapped at
                // position 3, gives index 2, the row's place in zis.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FanjianHanziSearchHistoryUtils.historyAdd(activity, item.getZi());
                        List<String> zis = new ArrayList<String>();
                        int index = position;
                        for (int i = 0; i < getList().size(); i++) {
                            if (getList().get(i) instanceof Hanzi) {
                                zis.add(((Hanzi) getList().get(i)).getZi() + "_" + ((Hanzi) getList().get(i)).getPinyin());
                            } else {
                                index -= 1;
                            }
                        }

                        // The detail screen gets the tapped character, the JSON list and the
                        // position in it, sent as a string.
                        activity.startActivity(new Intent(activity, FanjianHanziDetailActivity.class).putExtra("zi", item.getZi()).putExtra("zi_list", GsonUtils.toJson(zis)).putExtra("zi_index", index + ""));
                    }
                });
            }
        };
        mRecyclerView = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_suggest_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_suggest_refresh_layout);
        // Pull-to-refresh is off and only load-more is on. The load-more listener for
        // mRecyclerView is this fragment's onLoad.
        mRefreshLayout.setRefreshEnabled(false);
        mRefreshLayout.setLoadEnabled(true);
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setRightAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_search) {
            @Override
            public void performAction(View titleView) {
                onSearchClick(view);
            }
        });
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        // setSearchAction returns the EditText that every query reads its text from. The layout
        // mode comes from the arguments and is "" when absent.
        searchView = mTitleBar.setSearchAction(BundleUtils.getExtra(getArguments(), "searchLayoutMode", ""), null);
        // Top and bottom padding are zeroed and the right padding is doubled.
        searchView.setPadding(searchView.getPaddingLeft(), 0, searchView.getPaddingRight() * 2, 0);
        // The watcher is attached before the initial setText below, so a "zi" argument passed in
        // starts a search at once through onTextChanged.
        searchView.addTextChangedListener(this);
        searchView.setHint(R.string.hanzi_query_input_tips);
        searchView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        searchView.setCursorVisible(true);
        searchView.setTag(R.string.app_name, "0");
        searchView.setSelection(searchView.getText().length());
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers a query. Returning false still lets the editor
                // apply its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchClick(null);
                }
                return false;
            }
        });
        searchView.setTypeface(TypeFaceUtils.createFromAsset(activity));
        // Blanks are removed from the passed-in character, in the same way that queries later
        // strip them.
        searchView.setText(FanjianHanziUtils.blankSpaceReplace(BundleUtils.getExtra(getArguments(), "zi", "")));

        ViewFindUtils.setOnClickListener(view, R.id.fanjian_hanzi_query_history_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick repeated taps are ignored.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Clears both the stored history and the chips on screen. The panel itself stays
                // visible until the next updateHistoryFlowLayout.
                FanjianHanziSearchHistoryUtils.historyClear(activity);
                historyFlowLayout.removeAllViews();
            }
        });

        SwitchCompat filterChangyong = ViewFindUtils.getView(view, R.id.fanjian_hanzi_query_filter_tips);
        // The switch state is stored under "search_changyong" as "1" for on and "" for off.
        // Toggling it reruns the current query through onSearchClick. That run shows the input
        // hint instead when the field is blank, and it is skipped when the fast-click guard fires.
        filterChangyong.setChecked(TextUtils.equals(PreferencesUtils.get(activity, "search_changyong", ""), "1"));
        filterChangyong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.set(activity, "search_changyong", isChecked ? "1" : "");
                onSearchClick(null);
            }
        });
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // Loads a banner ad into the ad container found in the fragment's view.
        new AdPlus().vipGet(true)
                .loadBannerAd(activity, ViewFindUtils.findView(view, R.id.fanjian_hanzi_query_ad_layout), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // History is rebuilt on every resume while the fragment is visible, so entries added
        // before opening the detail screen are shown on return.
        if (getUserVisibleHint()) {
            updateHistoryFlowLayout();
        }
    }

    /**
     * The adapter's item count decides which panel shows. With no items, the results are hidden
     * and the history panel appears only if stored entries exist, its chips rebuilt from scratch.
     * With any items, the results show and the history is hidden.
     */
    public void updateHistoryFlowLayout() {
        if (mAdapter.getList().size() < 1) {
            List<String> list = FanjianHanziSearchHistoryUtils.historyList(activity);
            historyLayout.setVisibility(list != null && list.size() > 0 ? View.VISIBLE : View.GONE);
            mRefreshLayout.setVisibility(View.GONE);
            historyFlowLayout.removeAllViews();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    final String item = list.get(i);
                    // Each chip is inflated without a parent, so the root's layout attributes are
                    // not applied, and it is then added to the flow layout.
                    View child = LayoutInflater.from(activity).inflate(cn.drabevex.android.R.layout.goods_search_hotwords_item_layout, null);
                    ViewFindUtils.setText(child, cn.drabevex.android.R.id.goods_search_hotwords_item_text, item, TypeFaceUtils.createFromAsset(activity));
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            // Re-adds the tapped entry to history before opening its detail
                            // screen.
                            FanjianHanziSearchHistoryUtils.historyAdd(activity, item);
                            activity.startActivity(new Intent(activity, FanjianHanziDetailActivity.class).putExtra("zi", item));
                        }
                    });
                    historyFlowLayout.addView(child);
                }
            }
        } else {
            historyLayout.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Common sink for success and failure on every request path. A response can arrive after the
     * fragment is detached, when activity and views are no longer usable, so it is dropped then.
     */
    public void callOnSearchResultEvent(EasyListEvent<Hanzi> result, int page) {
        if (!isAdded()) {
            return;
        }
        // The page number tells the adapter where the items belong. The retry listener handed in
        // reruns the search from page 1.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, result.code, result.message, result.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClick(null);
            }
        });
        // Runs after the adapter update so that an empty result brings the history panel back.
        updateHistoryFlowLayout();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onSearchClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Blank input shows the hint as a toast and sends no request. For example, "  " turns
        // empty once blanks are removed.
        if (TextUtils.isEmpty(searchView.getText()) || TextUtils.isEmpty(FanjianHanziUtils.blankSpaceReplace(searchView.getText().toString()))) {
            ToastUtils.show(activity, R.string.hanzi_query_input_tips);
            return;
        }
        String query = FanjianHanziUtils.blankSpaceReplace(searchView.getText().toString());

        // Cancels any earlier search or load-more still running.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Shows the spinner before the request. setPageItems receives the refresh layout along
        // with the response.
        mRefreshLayout.setRefreshing(true);
        // A new search always starts at page 1 with the adapter's page size.
        disposable = FanjianHanziHttpClient.hanziQuery(activity, query, mAdapter.getPageSize(), 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<EasyListEvent<Hanzi>>() {
                    @Override
                    public void accept(EasyListEvent<Hanzi> value) throws Throwable {
                        callOnSearchResultEvent(value, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A failure becomes an event with code -1, an empty message and a null
                        // list, so the adapter reports it in the same way as a server error.
                        callOnSearchResultEvent(new EasyListEvent<Hanzi>(-1, "", null, null), 1);
                    }
                });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty or whitespace-only input clears the results, which brings the history back. A
        // request still running is dropped, with its spinner, so its late response cannot refill
        // the list.
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s.toString().trim()) || s.length() <= 0) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
                mRefreshLayout.setRefreshing(false);
            }
            mAdapter.clear();
            updateHistoryFlowLayout();
        } else {
            // The history panel is hidden as soon as text exists, before any response arrives.
            historyLayout.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            // Short purely numeric input does not start a query
            if (s.length() <= 6 && Pattern.matches("\\d+", s)) {
                // The history panel is already hidden at this point, and a request that is still
                // running is left to finish. For example, "123" sends nothing, while "1234567",
                // seven digits, does query.
                return;
            }
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            // Unlike the empty-input branch, the spinner is only started here and is left for the
            // response path to stop.
            mRefreshLayout.setRefreshing(true);
            // Blanks are dropped, as onSearchClick and onLoad do, so later pages belong to the
            // same query.
            disposable = FanjianHanziHttpClient.hanziQuery(activity, FanjianHanziUtils.blankSpaceReplace(s.toString()), mAdapter.getPageSize(), 1)
                    .observeToEasyList(Hanzi.class)
                    .subscribe(new Consumer<EasyListEvent<Hanzi>>() {
                        @Override
                        public void accept(EasyListEvent<Hanzi> value) throws Throwable {
                            callOnSearchResultEvent(value, 1);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            callOnSearchResultEvent(new EasyListEvent<Hanzi>(-1, "", null, null), 1);
                        }
                    });
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onLoad() {
        // Reads the field's current text and does not check it for blanks, unlike onSearchClick.
        String query = FanjianHanziUtils.blankSpaceReplace(searchView.getText().toString());

        // A load-more also cancels a pending page-1 search, and a later search cancels a pending
        // load-more.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Requests the page after the one the adapter last reported. For example, getPage()
        // returning 2 asks for page 3.
        disposable = FanjianHanziHttpClient.hanziQuery(activity, query, mAdapter.getPageSize(), mAdapter.getPage() + 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<EasyListEvent<Hanzi>>() {
                    @Override
                    public void accept(EasyListEvent<Hanzi> value) throws Throwable {
                        // The page is read again from the adapter when the response arrives, not
                        // captured when the request was sent.
                        callOnSearchResultEvent(value, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Failures are reported against that same next page number, so the adapter
                        // can treat the failure as a load-more result.
                        callOnSearchResultEvent(new EasyListEvent<Hanzi>(-1, "", null, null), mAdapter.getPage() + 1);
                    }
                });
    }
}
