/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: one row
 * type of a MultiItemHeaderFooterAdapter.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter.base;

import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);
}
