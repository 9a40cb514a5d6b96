/*
 * Shows the logged-in user's favorited characters as a paged list fetched from the favorites API.
 * onRefresh loads page 1, and onLoadMore asks for the page after the adapter's current one. Both
 * paths, on success or error, end in showPage, which passes the result and page index to the
 * adapter's handleResult together with the loading, refresh and list views. Tapping a row opens
 * HanziDetailActivity with every loaded entry, so the detail screen receives the whole list and
 * the tapped index.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.user.UserManager;
import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.hanzi.adapter.HanziListAdapter;
import cn.drabevex.dict.hanzi.entity.Hanzi;
import cn.drabevex.dict.hanzi.ui.HanziDetailActivity;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.EasyBind;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.http.result.EasyListResult;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.activity.ActivityUtils;
import com.dalviria.easyandroid.util.json.GsonUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadMoreListener;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import common.app.user.favorite.http.UserFavoriteApi;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class UserFavoriteActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    @Bind(R.id.loading_layout)
    LoadingLayout loadingLayout;
    @Bind(R.id.titlebar)
    TitleBar titleBar;
    @Bind(R.id.swipe_target)
    RecyclerView recyclerView;
    @Bind(R.id.refresh_layout)
    RefreshLayout refreshLayout;
    /**
     * Holds the loaded pages and supplies the page size and current page number used in the API
     * calls.
     */
    HanziListAdapter hanziAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a logged-in user the screen closes before its layout is set, so in that case the
        // bound views are never assigned.
        if (UserManager.getLoginUser(this) == null) {
            finish();
            return;
        }

        setContentView(R.layout.common_list_recyclerview_activity);
        EasyBind.bind(this);

        titleBar.setTitle(R.string.user_favorite_title);
        titleBar.setLeftAction(new TitleBar.BackAction(this));

        hanziAdapter = new HanziListAdapter(UserFavoriteActivity.this, R.layout.hanzi_list_item2) {

            @Override
            public void bindHanziItem(ViewHolder holder, final Hanzi bean, final int position) {
                super.bindHanziItem(holder, bean, position);

                // Replaces the base binding's pinyin line with a label followed by the entry's
                // getPinyingroup value.
                holder.setText(R.id.hanzi_list_item_pinyin, context.getString(R.string.home_query_pinyin) + ":" + bean.getPinyingroup());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each loaded item is encoded as zi, an underscore, then pinyin; entries
                        // A/a and B/b give ["A_a","B_b"] as JSON. zi_index is the tapped row's
                        // position as a string.
                        List<String> zi_list = new ArrayList<>();
                        for (int i = 0; i < getItems().size(); i++) {
                            Hanzi hanzi = getItems().get(i);
                            zi_list.add(hanzi.getZi() + "_" + hanzi.getPinyin());
                        }

                        context.startActivity(new Intent(context, HanziDetailActivity.class)
                                .putExtra("zi", bean.getZi())
                                .putExtra("zi_list", GsonUtils.toJson(zi_list))
                                .putExtra("zi_index", "" + position));
                    }
                });
            }

            @Override
            public String getHeaderText(int position) {
                // Returns an empty header text for every position.
                return "";
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(hanziAdapter);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(UserFavoriteActivity.this);
        // Load-more is tied to scrolling of the RecyclerView, while pull-to-refresh calls
        // onRefresh.
        refreshLayout.setOnLoadMoreListener(recyclerView, this);

    }

    @Override
    public void initData() {
        // When offline, an error view is shown, and its retry button reruns this connectivity
        // check rather than loading directly.
        if (NetworkUtils.isConnected(this)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onRefresh() {
        // Skipped once the activity is destroyed, because this also runs from retry clicks and
        // refresh gestures.
        if (ActivityUtils.isDestroyed(this)) return;

        refreshLayout.setRefreshing(true);

        // Requests page 1 of the hanzi favorites, using the adapter's page size.
        UserFavoriteApi.getFavoriteList(this, "hanzi", hanziAdapter.getPageSize(), 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<EasyListResult<Hanzi>>() {
                    @Override
                    public void accept(@NonNull EasyListResult<Hanzi> response) throws Throwable {
                        showPage(response, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Errors are wrapped as a result with code -1, the throwable's message and
                        // a null list, so showPage handles failures on the same path as successes.
                        showPage(new EasyListResult<>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void onLoadMore() {
        if (ActivityUtils.isDestroyed(this)) return;

        // The next page number is computed from getPage() here and again in each callback, and
        // that value is passed to showPage as the index.
        UserFavoriteApi.getFavoriteList(this, "hanzi", hanziAdapter.getPageSize(), hanziAdapter.getPage() + 1)
                .observeToEasyList(Hanzi.class)
                .subscribe(new Consumer<EasyListResult<Hanzi>>() {
                    @Override
                    public void accept(@NonNull EasyListResult<Hanzi> response) throws Throwable {
                        showPage(response, hanziAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        showPage(new EasyListResult<>(-1, throwable.getMessage(), null, null), hanziAdapter.getPage() + 1);
                    }
                });
    }

    public void showPage(EasyListResult<Hanzi> page, int index) {
        // Responses can arrive after the activity is gone, so this returns early instead of
        // touching its views.
        if (ActivityUtils.isDestroyed(this)) return;

        // The retry listener given to handleResult reloads from page 1 through onRefresh.
        hanziAdapter.handleResult(this, loadingLayout, refreshLayout, recyclerView,
                page.code, page.message, page.list, index, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                });
    }
}
