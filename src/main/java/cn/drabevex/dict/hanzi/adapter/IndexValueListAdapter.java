package cn.drabevex.dict.hanzi.adapter;

import android.text.TextUtils;
import android.view.View;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.color.ColorUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import java.util.List;

/**
 * Single-select list whose labels come from getKeyAt(position) rather than from the item itself.
 */
public abstract class IndexValueListAdapter<T> extends CommonAdapter<T> {
    protected T selectedItem;
    protected List<T> items;

    public IndexValueListAdapter(EasyActivity activity, List<T> items) {
        super(activity, R.layout.hanzi_query_simple_item);
        // Kept here for subclasses; this constructor does not pass the items to the base adapter.
        this.items = items;
    }

    @Override
    public void convert(ViewHolder holder, final T item, final int position) {
        if (item != null) {
            holder.setText(R.id.hanzi_query_simple_item_content, getKeyAt(position) + getSuffix(), ColorUtils.getTextColor(activity));
            // Rows are compared by key, not by item, so any item with an equal key is highlighted.
            // getSelectedKey() is only called once something is selected.
            holder.setSelected(R.id.hanzi_query_simple_item_content, selectedItem!=null && TextUtils.equals(getSelectedKey(), getKeyAt(position)));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is stored before onItemSelected runs, so the callback sees the
                    // new item.
                    setSelectedItem(item);
                    onItemSelected();
                }
            });
        }
    }

    public T getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(T item) {
        this.selectedItem = item;
        notifyDataSetChanged();
    }

    public abstract void applyFilter(String key);

    public abstract String getSelectedKey();

    public abstract String getKeyAt(int position);

    public abstract String getSuffix();
    public abstract void onItemSelected();
}
