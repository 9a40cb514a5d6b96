/*
 * Shows a column of string keys, each followed by the text from getUnit(), and keeps one of them
 * selected. A tap goes through setSelectItem, which stores the key and rebinds every row so the
 * highlight moves. It then calls refresh(), which subclasses use to reload data for the new key.
 */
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
 * Single-select list of string keys. A tap stores the key and then calls refresh.
 */
public abstract class FanjianHanziIndexKeyListAdapter extends CommonAdapter<String> {
    protected String select;

    public FanjianHanziIndexKeyListAdapter(EasyActivity activity, List<String> items) {
        super(activity, R.layout.fanjian_hanzi_query_simple_item, items);
    }

    @Override
    public void convert(ViewHolder holder, final String item, final int position) {
        if (item != null) {
            holder.setText(R.id.fanjian_hanzi_query_simple_item_content, item + getUnit(), TypeFaceUtils.createFromAsset(activity));
            // A row is highlighted only when its key equals the stored one, so with no selection
            // none is.
            holder.setSelected(R.id.fanjian_hanzi_query_simple_item_content, select!=null && TextUtils.equals(select, item));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is stored first, so refresh can read the new value
                    // through getSelectItem().
                    setSelectItem(item);
                    refresh();
                }
            });
        }
    }

    public String getSelectItem() {
        return select;
    }

    public void setSelectItem(String select) {
        this.select = select;
        // Rebinding all rows clears the old highlight as well as drawing the new one.
        notifyDataSetChanged();
    }

    public abstract String getUnit();
    public abstract void refresh();
}
