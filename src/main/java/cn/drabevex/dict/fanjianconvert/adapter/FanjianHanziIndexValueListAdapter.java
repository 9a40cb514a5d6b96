package cn.drabevex.dict.fanjianconvert.adapter;

import android.text.TextUtils;
import android.view.View;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.character.TypeFaceUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import java.util.List;

/**
 * Single-select list whose labels come from getItemContent(position) rather than from the item itself.
 */
public abstract class FanjianHanziIndexValueListAdapter<T> extends CommonAdapter<T> {
    protected T select;
    protected List<T> list;

    public FanjianHanziIndexValueListAdapter(EasyActivity activity, List<T> items) {
        super(activity, R.layout.fanjian_hanzi_query_simple_item);
        // Kept here for subclasses; this constructor does not pass the items to the base adapter.
        this.list = items;
    }

    @Override
    public void convert(ViewHolder holder, final T item, final int position) {
        if (item != null) {
            holder.setText(R.id.fanjian_hanzi_query_simple_item_content, getItemContent(position) + getUnit(), TypeFaceUtils.createFromAsset(activity));
            // Rows are compared by key, not by item, so any item with an equal key is highlighted.
            // getSelectContent() is only called once something is selected.
            holder.setSelected(R.id.fanjian_hanzi_query_simple_item_content, select!=null && TextUtils.equals(getSelectContent(), getItemContent(position)));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is stored before refresh runs, so the callback sees the
                    // new item.
                    setSelectItem(item);
                    refresh();
                }
            });
        }
    }

    public T getSelectItem() {
        return select;
    }

    public void setSelectItem(T item) {
        this.select = item;
        notifyDataSetChanged();
    }

    public abstract void filterList(String key);

    public abstract String getSelectContent();

    public abstract String getItemContent(int position);

    public abstract String getUnit();
    public abstract void refresh();
}
