/*
 * Shows the saved conversion history as a list and lets the user clear it, delete one entry, or
 * reopen an entry. Entries are plain strings read from FanjianHistoryUtils. Each entry is classed
 * as an existing absolute file path, a network URL, or other text, and that class picks the row's
 * icon and label and the screen a tap opens. Every change to the store (clear, delete, dropping a
 * missing file) is followed by re-reading the full list. That list goes to the adapter through
 * setPageItems with the same views, empty-state message and a retry listener that reruns onResume.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.util.FanjianHistoryUtils;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.character.TypeFaceUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import java.io.File;

public class FanjianHistoryFragment extends EasyFragment {
    /**
     * Found in onViewCreated and passed as a group to every setPageItems call below.
     */
    protected LoadingLayout mLoadingLayout;
    protected RefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected CommonAdapter<String> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanjian_history_fragment, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingLayout = ViewFindUtils.findView(view, cn.drabevex.android.R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, cn.drabevex.android.R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.swipe_target);

        TitleBar titlebar = ViewFindUtils.findView(view, R.id.titlebar);
        titlebar.setTitle(R.string.fanjian_home_history);
        titlebar.setLeftAction(new TitleBar.BackAction(activity));
        // The delete icon in the title bar wipes the whole history.
        titlebar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_del2) {
            @Override
            public void performAction(View view) {
                // Taps that arrive too soon after the previous one are dropped, so the clear and
                // reload do not run twice.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                FanjianHistoryUtils.clear(activity);
                // The list is re-read after clearing rather than emptied locally, so the adapter
                // shows whatever the store now holds; its retry click reruns onResume to load
                // again.
                mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, 0, "什么都没有", FanjianHistoryUtils.list(activity), 1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onResume();
                    }
                });
            }
        });

        // Each row binds one history string; the adapter is created after the title bar action,
        // which only reads mAdapter when tapped.
        mAdapter = new CommonAdapter<String>(activity, R.layout.fanjian_history_item) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                // Classifies the entry: a path starting with "/" that exists is convert, an http
                // or https address is web, and anything else is translate. A slash-prefixed path
                // whose file is gone fails both tests and gets the translate icon, though a tap on
                // it still takes the missing-file branch below.
                String convertType = item.startsWith("/") && new File(item).exists() ? "convert" : (URLUtil.isNetworkUrl(item) ? "web" : "translate");
                // The class name picks drawable fanjian_home_<type> and string
                // fanjian_home_<type>2, so a web entry shows fanjian_home_web and
                // fanjian_home_web2; both resources must exist for each of the three types.
                GlideUtils.with(activity)
                        .load(Integer.valueOf(ResourceUtils.getDrawableId(activity, "fanjian_home_" + convertType)))
                        .into((ImageView) holder.getView(R.id.fanjian_history_item_logo));
                holder.setText(R.id.fanjian_history_item_type, ResourceUtils.getStringId(activity, "fanjian_home_" + convertType + "2"), TypeFaceUtils.createFromAsset(activity));
                holder.setText(R.id.fanjian_history_item_text, item, TypeFaceUtils.createFromAsset(activity));
                holder.setOnClickListener(R.id.fanjian_history_item_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes only this entry, then reloads the full list so row positions
                        // stay in step with the store.
                        FanjianHistoryUtils.remove(activity, item);
                        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, 0, "什么都没有", FanjianHistoryUtils.list(activity), 1, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onResume();
                            }
                        });
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tap routing checks the "/" prefix first, so any slash-prefixed entry is
                        // treated as a file whether or not it exists.
                        if (item.startsWith("/")) {
                            if (new File(item).exists()) {
                                activity.startActivity(new Intent(activity, FanjianReadTxtActivity.class).putExtra("filePath", item));
                            } else {
                                // For a vanished file the user must confirm before the entry is
                                // dropped from history; cancel leaves it in place.
                                EasyAlertDialogFragment.newInstance()
                                        .title(cn.drabevex.android.R.string.dialog_notice)
                                        .message(R.string.fanjian_history_open_file_fail_message)
                                        .positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                                                FanjianHistoryUtils.remove(activity, item);
                                                mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, 0, "什么都没有", FanjianHistoryUtils.list(activity), 1, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        onResume();
                                                    }
                                                });
                                            }
                                        })
                                        .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                                        .show(activity);
                            }
                        } else if (URLUtil.isNetworkUrl(item)) {
                            // Web and text entries both reopen FanjianActivity with the entry as
                            // text; only the queryType extra differs.
                            activity.startActivity(new Intent(activity, FanjianActivity.class).putExtra("queryType", "web").putExtra("text", item));
                        } else {
                            activity.startActivity(new Intent(activity, FanjianActivity.class).putExtra("queryType", "translate").putExtra("text", item));
                        }
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Pull-to-refresh is off; the list reloads only through onResume and the actions above.
        mRefreshLayout.setRefreshEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the reload while hasInit is false; otherwise the spinner is shown and the list is
        // re-read on each resume, so returning from an opened entry shows the current store.
        if (hasInit) {
            mRefreshLayout.setRefreshing(true);
            mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, 0, "什么都没有", FanjianHistoryUtils.list(activity), 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onResume();
                }
            });
        }
    }
}
