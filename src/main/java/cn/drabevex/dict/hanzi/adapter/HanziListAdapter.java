package cn.drabevex.dict.hanzi.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.hanzi.entity.Hanzi;
import cn.drabevex.dict.hanzi.ui.HanziDetailActivity;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.color.ColorUtils;
import cn.drabevex.easyandroid.util.json.JsonUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract list of Hanzi rows. Subclasses supply an optional header title for each position, and
 * tapping a row opens the detail page.
 */
public abstract class HanziListAdapter extends CommonHeaderFooterAdapter<Hanzi> {
    public HanziListAdapter(EasyActivity activity) {
        this(activity, R.layout.hanzi_list_item);
    }

    public HanziListAdapter(EasyActivity activity, int layoutId) {
        super(activity, layoutId);
        // Sets the page size to 40 rows for this adapter.
        setPageSize(40);
    }

    @Override
    public void bindItem(ViewHolder holder, final Hanzi hanzi, final int position) {
        if (hanzi != null) {
            // The header is hidden when getTitle returns null or an empty string, so only
            // positions with a title show one.
            holder.setVisibility(R.id.hanzi_list_item_title, TextUtils.isEmpty(getTitle(position)) ? View.GONE : View.VISIBLE);
            holder.setText(R.id.hanzi_list_item_title, TextUtils.isEmpty(getTitle(position)) ? "" : getTitle(position), ColorUtils.getTextColor(activity));
            holder.setText(R.id.hanzi_list_item_zi, hanzi.getZi(), ColorUtils.getTextColor(activity));
            holder.setText(R.id.hanzi_list_item_pinyin, activity.getString(R.string.hanzi_query_pinyin) + ":" + hanzi.getPinyin(), ColorUtils.getTextColor(activity));
            holder.setText(R.id.hanzi_list_item_bihua, activity.getString(R.string.hanzi_query_bihua) + ":" + hanzi.getBihua(), ColorUtils.getTextColor(activity));
            // getJiegou() must not be null here, or replace throws. The suffix is stripped, so
            // "左右结构" shows as "左右".
            holder.setText(R.id.hanzi_list_item_jiegou, activity.getString(R.string.hanzi_query_jiegou) + ":" + hanzi.getJiegou().replace("结构", ""), ColorUtils.getTextColor(activity));
            holder.setText(R.id.hanzi_list_item_bushou, activity.getString(R.string.hanzi_query_bushou) + ":" + hanzi.getBushou(), ColorUtils.getTextColor(activity));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pass the whole list as "zi_pinyin" entries so the detail page can page through it
                    List zi_all = new ArrayList();
                    // The list is built from getDataList() at click time, not bind time, so it
                    // includes every row loaded so far. Each entry has the form zi + "_" + pinyin,
                    // for example "字_zi".
                    for (int i = 0; i < getDataList().size(); i++) {
                        zi_all.add(getDataList().get(i).getZi() + "_" + getDataList().get(i).getPinyin());
                    }
                    // zi_index is sent as a String, so the detail page must parse it. It is meant
                    // to match the row's index in zi_list.
                    activity.startActivity(new Intent(activity, HanziDetailActivity.class)
                            .putExtra("zi", hanzi.getZi())
                            .putExtra("zi_list", JsonUtils.toJson(zi_all))
                            .putExtra("zi_index", position + ""));
                }
            });
        }
    }

    /**
     * Return null or an empty string to hide the header at this position.
     */
    public abstract String getTitle(int position);
}
