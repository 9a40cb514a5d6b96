/*
 * Adapts a single item layout to the native-ad-inserting adapter, so each data item uses one
 * layout id and ad views are still placed among the items. It registers one delegate that accepts
 * every item and hands binding to the abstract bindItem, which subclasses implement.
 */
package cn.drabevex.adplus;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonNativeAdAdapter extends MultiItemNativeAdAdapter<Object> {

    /**
     * Starts with a new empty list so that items and ad views can be added later.
     */
    public CommonNativeAdAdapter(EasyActivity activity, final int layoutId) {
        this(activity, layoutId, new ArrayList<Object>());
    }

    public CommonNativeAdAdapter(EasyActivity activity, final int layoutId, List<Object> datas) {
        super(activity, datas);
        addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                // Accepts every item, because ad positions get their own view type from the base
                // class before the delegates are asked.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, Object data, int position) {
                CommonNativeAdAdapter.this.bindItem(holder, data, position);
            }
        });
    }

    /**
     * Receives only data items, since the base class returns early for ad positions before
     * binding.
     */
    public abstract void bindItem(ViewHolder holder, Object data, int position);
}
