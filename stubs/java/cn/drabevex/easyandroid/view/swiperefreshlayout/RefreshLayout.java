/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: pull down
 * to refresh (SwipeRefreshLayout) and load more when the list is scrolled to its end.
 */
package cn.drabevex.easyandroid.view.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RefreshLayout extends SwipeRefreshLayout {
    private boolean loadEnabled = true;
    private boolean loading;
    private boolean hasMore = true;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setLoadEnabled(boolean enabled) {
        loadEnabled = enabled;
    }

    /** Set by the adapter when a page has arrived: loading ends, and more may follow. */
    public void setLoadFinished(boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
    }

    public void setOnLoadListener(RecyclerView target, OnLoadListener listener) {
        target.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && loadEnabled && hasMore && !loading && !isRefreshing() && !recyclerView.canScrollVertically(1)) {
                    loading = true;
                    listener.onLoad();
                }
            }
        });
    }
}
