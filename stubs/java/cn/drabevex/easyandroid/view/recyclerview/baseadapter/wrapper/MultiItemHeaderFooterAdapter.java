/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: a
 * RecyclerView adapter over a list, one row type per ItemViewDelegate, that takes paged results
 * (setPageItems) and shows their state in a LoadingLayout and a RefreshLayout.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.R;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;

public class MultiItemHeaderFooterAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected EasyActivity activity;
    private final List<T> list = new ArrayList<>();
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();
    private int page;
    private int pageSize = 20;
    private boolean checkRepeat = true;

    public MultiItemHeaderFooterAdapter(EasyActivity activity) {
        this.activity = activity;
    }

    public void addItemViewDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(list.get(position), position)) {
                return i;
            }
        }
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(delegates.get(viewType).getItemViewLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        delegates.get(holder.getItemViewType()).convert(holder, list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public List<T> getList() {
        return list;
    }

    public T getItem(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    public void clear() {
        list.clear();
        page = 0;
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        append(item);
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        list.clear();
        if (items != null) {
            items.forEach(this::append);
        }
        notifyDataSetChanged();
    }

    /** Adds the item unless the repeat check finds it listed already. */
    private void append(T item) {
        if (!checkRepeat || !list.contains(item)) {
            list.add(item);
        }
    }

    protected void setCheckRepeatValue(boolean checkRepeat) {
        this.checkRepeat = checkRepeat;
    }

    /** The last page that brought items; 0 before the first. */
    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Takes one page of a result. Code 0 is success: page 1 replaces the list, later pages add to
     * it, and an empty list shows the message (or "nothing here"). Any other code is a failure:
     * its message (or "failed, tap to retry") shows over an empty list, or as a toast.
     */
    public void setPageItems(EasyActivity activity, LoadingLayout loadingLayout, RefreshLayout refreshLayout, RecyclerView recyclerView,
                             int code, String message, List<T> items, int page, View.OnClickListener retry) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoadFinished(code == 0 && items != null && items.size() >= pageSize);
        }
        if (code == 0) {
            if (page <= 1) {
                list.clear();
                this.page = 0;
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }
            if (items != null && !items.isEmpty()) {
                items.forEach(this::append);
                this.page = page;
            }
            notifyDataSetChanged();
            if (loadingLayout != null) {
                if (list.isEmpty()) {
                    loadingLayout.showText(TextUtils.isEmpty(message) ? activity.getString(R.string.easy_list_empty) : message, retry);
                } else {
                    loadingLayout.hide();
                }
            }
        } else {
            String text = TextUtils.isEmpty(message) ? activity.getString(R.string.easy_list_error) : message;
            if (list.isEmpty() && loadingLayout != null) {
                loadingLayout.showText(text, retry);
            } else {
                ToastUtils.show(activity, text);
            }
        }
    }
}
