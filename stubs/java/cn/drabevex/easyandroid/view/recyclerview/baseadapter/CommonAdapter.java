/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: an adapter
 * with a single row layout; the subclass binds each row in convert.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter;

import java.util.List;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;

public abstract class CommonAdapter<T> extends MultiItemHeaderFooterAdapter<T> {

    public CommonAdapter(EasyActivity activity, int layoutId) {
        super(activity);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                CommonAdapter.this.convert(holder, item, position);
            }
        });
    }

    public CommonAdapter(EasyActivity activity, int layoutId, List<T> items) {
        this(activity, layoutId);
        setItems(items);
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    /** Whether an item equal to one already listed is left out (on by default). */
    public CommonAdapter<T> setCheckRepeat(boolean checkRepeat) {
        setCheckRepeatValue(checkRepeat);
        return this;
    }
}
