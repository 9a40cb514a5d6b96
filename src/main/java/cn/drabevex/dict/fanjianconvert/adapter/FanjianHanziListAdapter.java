package cn.drabevex.dict.fanjianconvert.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.entity.Hanzi;
import cn.drabevex.dict.fanjianconvert.ui.FanjianHanziDetailActivity;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.character.TypeFaceUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract list of Hanzi rows. Subclasses supply an optional header title for each position, and
 * tapping a row opens the detail page.
 */
public abstract class FanjianHanziListAdapter extends CommonHeaderFooterAdapter<Hanzi> {
    public FanjianHanziListAdapter(EasyActivity activity) {
        this(activity, R.layout.fanjian_hanzi_list_item);
    }

    public FanjianHanziListAdapter(EasyActivity activity, int layoutId) {
        super(activity, layoutId);
        // Sets the page size to 40 rows for this adapter.
        setPageSize(40);
    }

    @Override
    public void convert(ViewHolder holder, final Hanzi hanzi, final int position) {
        if (hanzi != null) {
            // The header is hidden when getModeTitle returns null or an empty string, so only
            // positions with a title show one.
            holder.setVisibility(R.id.fanjian_hanzi_list_item_title, TextUtils.isEmpty(getModeTitle(position)) ? View.GONE : View.VISIBLE);
            holder.setText(R.id.fanjian_hanzi_list_item_title, TextUtils.isEmpty(getModeTitle(position)) ? "" : getModeTitle(position), TypeFaceUtils.createFromAsset(activity));
            holder.setText(R.id.fanjian_hanzi_list_item_zi, hanzi.getZi(), TypeFaceUtils.createFromAsset(activity));
            holder.setText(R.id.fanjian_hanzi_list_item_pinyin, activity.getString(R.string.hanzi_query_pinyin) + ":" + hanzi.getPinyin(), TypeFaceUtils.createFromAsset(activity));
            holder.setText(R.id.fanjian_hanzi_list_item_bihua, activity.getString(R.string.hanzi_query_bihua) + ":" + hanzi.getBihua(), TypeFaceUtils.createFromAsset(activity));
            // The suffix is stripped, so "左右结构" shows as "左右".
            holder.setText(R.id.fanjian_hanzi_list_item_jiegou, activity.getString(R.string.hanzi_query_jiegou) + ":" + hanzi.getJiegou().replace("结构", ""), TypeFaceUtils.createFromAsset(activity));
            holder.setText(R.id.fanjian_hanzi_list_item_bushou, activity.getString(R.string.hanzi_query_bushou) + ":" + hanzi.getBushou(), TypeFaceUtils.createFromAsset(activity));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pass the whole list as "zi_pinyin" entries so the detail page can page through it
                    List zi_all = new ArrayList();
                    // The list is built from getList() at click time, not bind time, so it
                    // includes every row loaded so far. Each entry has the form zi + "_" + pinyin,
                    // for example "字_zi".
                    for (int i = 0; i < getList().size(); i++) {
                        zi_all.add(getList().get(i).getZi() + "_" + getList().get(i).getPinyin());
                    }
                    // zi_index is sent as a String, so the detail page must parse it. It is meant
                    // to match the row's index in zi_list.
                    activity.startActivity(new Intent(activity, FanjianHanziDetailActivity.class)
                            .putExtra("zi", hanzi.getZi())
                            .putExtra("zi_list", GsonUtils.toJson(zi_all))
                            .putExtra("zi_index", position + ""));
                }
            });
        }
    }

    /**
     * Return null or an empty string to hide the header at this position.
     */
    public abstract String getModeTitle(int position);
}
