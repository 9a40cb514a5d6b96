/*
 * Shows a grid of characters, each with its simplified form and, in 〔〕 brackets, its traditional
 * counterpart, backed by two parallel lists read from asset files on a background thread.
 * onViewCreated binds the views, sizes the grid from the font scale and wires the input box.
 * onLazyLoad then requests an optional native ad and starts loadDictionary, which fills the grid
 * with the whole sorted table. Typing replaces the grid with the typed characters, one per cell,
 * padded to full rows. Each cell looks its character up in the two lists and, when tapped, opens a
 * detail screen with the chosen form.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.util.HistoryHelper;
import cn.drabevex.dict.fanjianconvert.util.AssetTextReader;
import cn.drabevex.dict.hanzi.ui.HanziDetailActivity;

import com.common.base.ui.font.FontUtils;
import com.dalviria.easyandroid.AppSettings;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FanjianTableFragment extends EasyFragment {

    protected LoadingLayout loadingLayout;
    protected RefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected EditText inputEdit;

    /**
     * Created in onViewCreated; onLazyLoad and the text watcher both dereference it, so they rely
     * on onViewCreated having run first.
     */
    protected FanjianTableAdapter adapter;
    /**
     * Column count of the grid, shared by the GridLayoutManager and the row padding in the text
     * watcher; set once in onViewCreated.
     */
    protected int spanCount;

    @SuppressLint("CheckResult")
    @Override
    public void onLazyLoad() {
        // 加载广告
        if (NetworkUtils.isConnected(activity) && AppSettings.isAdEnabled(activity)) {
            new AdPlus().loadNativeAd(activity, new AdPlus.NativeAdListener() {
                @Override
                public void onAdRequested(String unitId) {

                }

                @Override
                public void onAdShown(String unitId) {

                }

                @Override
                public void onAdMessage(String unitId, String error) {

                }

                @Override
                public void onAdError(String unitId, int code, String message) {

                }

                @Override
                public void onAdLoaded(String unitId, View view) {
                    // The container is looked up on each callback and skipped if absent; its old
                    // children are removed so only one ad view is ever shown.
                    LinearLayout adLayout = (LinearLayout) ViewFindUtils.findView(rootView, R.id.fanjian_table_ad_layout);
                    if (adLayout != null) {
                        adLayout.setVisibility(View.VISIBLE);
                        adLayout.removeAllViews();
                        adLayout.addView(view);
                    }
                }

                @Override
                public void onAdClicked(String unitId) {

                }

                @Override
                public void onAdClosed(String unitId) {
                    // Closing the ad hides the container and drops the ad view, so the space it
                    // took collapses.
                    LinearLayout adLayout = (LinearLayout) ViewFindUtils.findView(rootView, R.id.fanjian_table_ad_layout);
                    if (adLayout != null) {
                        adLayout.setVisibility(View.GONE);
                        adLayout.removeAllViews();
                    }
                }
            });
        }

        // Starts the asynchronous table load; the grid fills only when the background read
        // finishes.
        adapter.loadDictionary();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanjian_table_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingLayout = (LoadingLayout) ViewFindUtils.findView(view, R.id.loading_layout);
        refreshLayout = (RefreshLayout) ViewFindUtils.findView(view, R.id.refresh_layout);
        recyclerView = (RecyclerView) ViewFindUtils.findView(view, R.id.swipe_target);
        inputEdit = (EditText) ViewFindUtils.findView(view, R.id.fanjian_table_input);
        // Every edit rebuilds the grid from scratch from the current text, replacing whatever the
        // adapter held, including the full table.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ArrayList<String> dataList = new ArrayList<>();
                // Each UTF-16 char becomes its own cell; empty text leaves the list empty, so
                // clearing the box empties the grid rather than restoring the full table.
                if (s.length() > 0 && !TextUtils.isEmpty(s.toString())) {
                    for (char item : s.toString().toCharArray()) {
                        dataList.add(Character.toString(item));
                    }
                }
                // 补齐最后一行
                if (dataList.size() % spanCount != 0) {
                    int count = spanCount - (dataList.size() % spanCount);
                    for (int i = 0; i < count; i++) {
                        LogUtils.debug("list count " + dataList.size());
                        dataList.add("");
                    }
                }
                adapter.setData(dataList);
            }
        });

        TitleBar titlebar = (TitleBar) ViewFindUtils.findView(view, R.id.titlebar);
        titlebar.setTitle(R.string.home_table);
        titlebar.setLeftAction(new TitleBar.BackAction(activity));
        // The title bar shows only when the argument showTitleBar is exactly "1"; arguments must
        // have been set, since getArguments() is dereferenced directly.
        titlebar.setVisible(TextUtils.equals(getArguments().getString("showTitleBar"), "1"));

        // 历史清除
        View headView = LayoutInflater.from(activity).inflate(R.layout.goods_search_head_layout, null);
        ViewFindUtils.setOnClickListener(headView, R.id.goods_search_head_history_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored before the stored search history is cleared.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                HistoryHelper.clear(activity);
            }
        });

        adapter = new FanjianTableAdapter(activity);

        // Larger text gives fewer columns: fontScale 1.0 gives floor(8.0) = 8, 1.3 gives
        // floor(6.15) = 6, and 0.85 gives floor(9.41) = 9.
        spanCount = (int) Math.floor(8. / getResources().getConfiguration().fontScale);

        // The list is fixed, so paging here and pull-to-refresh below are both turned off.
        adapter.setLoadMoreEnabled(false);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
        recyclerView.setBackgroundResource(R.color.white);

        refreshLayout.setRefreshEnabled(false);
    }

    /**
     * simplifiedList and traditionalList are parallel: index i of one is the counterpart of index
     * i of the other. Both stay empty until loadDictionary delivers them.
     */
    public class FanjianTableAdapter extends CommonAdapter<String> {

        protected List<String> traditionalList = new ArrayList<>();
        protected List<String> simplifiedList = new ArrayList<>();

        public FanjianTableAdapter(EasyActivity activity) {
            super(activity, R.layout.fanjian_table_item);
        }

        @Override
        public void convert(ViewHolder holder, final String item, int position) {
            holder.setTypeface(FontUtils.getTypeface(activity), R.id.fanjian_table_item_jt, R.id.fanjian_table_item_ft);

            String wordJT = item;
            String wordFT = "";
            // Checks simplifiedList first, then traditionalList. A simplified match shows item
            // plus its traditional counterpart in 〔〕, and a traditional match shows the simplified
            // form plus item in 〔〕. Anything else shows item alone with an empty bracket line.
            // indexOf finds the first occurrence, so a character listed twice always maps to its
            // first pair.
            if (simplifiedList.contains(item)) {
                wordFT = "〔" + traditionalList.get(simplifiedList.indexOf(item)) + "〕";
            } else if (traditionalList.contains(item)) {
                wordJT = simplifiedList.get(traditionalList.indexOf(item));
                wordFT = "〔" + item + "〕";
            }

            holder.setText(R.id.fanjian_table_item_jt, wordJT);
            holder.setText(R.id.fanjian_table_item_ft, wordFT);

            holder.setTag(R.id.fanjian_table_item_jt, wordJT);
            holder.setTag(R.id.fanjian_table_item_ft, wordFT);

            final String finalWordJT = wordJT;
            // The simplified cell opens the detail screen with the simplified form: item itself
            // when it is simplified, or its simplified counterpart when item is traditional.
            holder.setOnClickListener(R.id.fanjian_table_item_jt, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String zi = item;
                    if (simplifiedList.contains(item)) {
                        zi = finalWordJT;
                    } else if (traditionalList.contains(item)) {
                        zi = simplifiedList.get(traditionalList.indexOf(item));
                    }
                    // An empty zi, as for a padding cell that matches neither list, launches
                    // nothing.
                    if (!TextUtils.isEmpty(zi)) {
                        activity.startActivity(new Intent(activity, HanziDetailActivity.class).putExtra("zi", zi));
                    }
                }
            });
            // The bracket cell opens the traditional form, and stays inert when item matches
            // neither list, since zi then stays empty.
            holder.setOnClickListener(R.id.fanjian_table_item_ft, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String zi = "";
                    if (simplifiedList.contains(item)) {
                        zi = traditionalList.get(simplifiedList.indexOf(item));
                    } else if (traditionalList.contains(item)) {
                        zi = item;
                    }
                    if (!TextUtils.isEmpty(zi)) {
                        activity.startActivity(new Intent(activity, HanziDetailActivity.class).putExtra("zi", zi));
                    }
                }
            });
        }

        // 加载简繁对照表
        public void loadDictionary() {
            // The loading view stays up until either the success or the error consumer hides it.
            loadingLayout.showLoading("");
            Observable.just(1)
                    .map(new Function<Integer, Map<String, List<String>>>() {
                        @Override
                        public Map<String, List<String>> apply(Integer integer) throws Throwable {
                            Map<String, List<String>> listMap = new HashMap<>();

                            // traditionalAll keeps the asset's line order, while simplifiedAll
                            // holds the same lines but is sorted below; tc.txt supplies, line for
                            // line, the counterpart of each line in file order.
                            List<String> traditionalAll = AssetTextReader.readLines(activity, "data/dictionary/sc.txt");
                            List<String> simplifiedAll = AssetTextReader.readLines(activity, "data/dictionary/sc.txt");
                            List<String> traditionalFre = AssetTextReader.readLines(activity, "data/dictionary/tc.txt");
                            List<String> simplifiedFre = new ArrayList<>();

                            // 排序
                            Collections.sort(simplifiedAll, new Comparator<String>() {
                                @Override
                                public int compare(String object1, String object2) {
                                    Collator societyCollator = Collator.getInstance(Locale.CHINA);
                                    return societyCollator.compare(object1, object2);
                                }
                            });

                            for (int i = 0; i < simplifiedAll.size(); i++) {
                                simplifiedFre.add(traditionalFre.get(traditionalAll.indexOf(simplifiedAll.get(i))));
                            }

                            // Both lists drop index 0 together, so they stay parallel; an empty
                            // file makes subList(1, 0) throw, which lands in the error consumer.
                            listMap.put("scList", simplifiedAll.subList(1, simplifiedAll.size()));
                            listMap.put("tcList", simplifiedFre.subList(1, simplifiedFre.size()));
                            return listMap;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Map<String, List<String>>>() {
                        @Override
                        public void accept(Map<String, List<String>> listhmap) throws Throwable {
                            loadingLayout.hide();
                            // Both lists are replaced together before setData, so convert always
                            // sees matching pairs.
                            simplifiedList = listhmap.get("scList");
                            traditionalList = listhmap.get("tcList");

                            // The grid shows simplifiedList itself, so convert finds each entry at
                            // its own index.
                            setData(simplifiedList);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            // On failure only the loading view is hidden. Both lists stay empty.
                            loadingLayout.hide();
                        }
                    });
        }
    }
}
