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
 * Single-select list of string keys. A tap stores the key and then calls onItemSelected.
 */
public abstract class IndexKeyListAdapter extends CommonAdapter<String> {
    protected String selectedItem;

    public IndexKeyListAdapter(EasyActivity activity, List<String> items) {
        super(activity, R.layout.hanzi_query_simple_item, items);
    }

    @Override
    public void convert(ViewHolder holder, final String item, final int position) {
        if (item != null) {
            holder.setText(R.id.hanzi_query_simple_item_content, item + getSuffix(), ColorUtils.getTextColor(activity));
            // The match is by string value, so duplicate keys in the list all highlight together.
            holder.setSelected(R.id.hanzi_query_simple_item_content, selectedItem!=null && TextUtils.equals(selectedItem, item));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is stored first, so onItemSelected can read the new value
                    // through getSelectedItem().
                    setSelectedItem(item);
                    onItemSelected();
                }
            });
        }
    }

    public String getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
        // The whole list is redrawn because the previously selected row must lose its highlight
        // too.
        notifyDataSetChanged();
    }

    public abstract String getSuffix();
    public abstract void onItemSelected();
}
