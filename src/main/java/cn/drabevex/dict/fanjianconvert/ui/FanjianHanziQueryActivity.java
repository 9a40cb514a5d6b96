/*
 * Opens one Hanzi query screen, chosen by the "queryType" intent extra, as the only fragment in a
 * blank layout. Each known type builds its fragment with showBackAction "1" plus a title and
 * subtitle strings taken from resources. The layout is set first so the container exists when the
 * fragment is committed.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.util.BundleUtils;

public class FanjianHanziQueryActivity extends EasyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.blank_activity);
        String queryType = BundleUtils.getExtra(getIntent(), "queryType", "");
        EasyFragment fragment = null;
        // Matching is exact and case-sensitive; a missing extra arrives as "" and falls through to
        // the last branch.
        if (TextUtils.equals(queryType, "fanjian")) {
            String title = getString(R.string.hanzi_query_fanjian);
            String subtitle1 = getString(R.string.hanzi_query_pinyin_subtitle1);
            String subtitle2 = getString(R.string.hanzi_query_pinyin_subtitle2);
            // Fanjian reuses pinyin subtitles 1 and 2 and builds subtitle3 by joining the
            // fanjian_translate_jt and fanjian_translate_ft strings with " · ".
            String subtitle3 = getString(R.string.fanjian_translate_jt) + " · " + getString(R.string.fanjian_translate_ft);
            fragment = new FanjianHanziQueryFanjianFragment().put("showBackAction", "1").put("title", title).put("subtitle1", subtitle1).put("subtitle2", subtitle2).put("subtitle3", subtitle3);
        } else if (TextUtils.equals(queryType, "kxzd")) {
            String title = getString(R.string.hanzi_query_kxzd);
            // Kxzd borrows the bushou subtitle set rather than strings of its own.
            String subtitle1 = getString(R.string.hanzi_query_bushou_subtitle1);
            String subtitle2 = getString(R.string.hanzi_query_bushou_subtitle2);
            String subtitle3 = getString(R.string.hanzi_query_bushou_subtitle3);
            fragment = new FanjianHanziQueryKxzdFragment().put("showBackAction", "1").put("title", title).put("subtitle1", subtitle1).put("subtitle2", subtitle2).put("subtitle3", subtitle3);
        } else if (TextUtils.equals(queryType, "swjz")) {
            String title = getString(R.string.hanzi_query_swjz);
            // Swjz shares all three pinyin subtitles with the pinyin query.
            String subtitle1 = getString(R.string.hanzi_query_pinyin_subtitle1);
            String subtitle2 = getString(R.string.hanzi_query_pinyin_subtitle2);
            String subtitle3 = getString(R.string.hanzi_query_pinyin_subtitle3);
            fragment = new FanjianHanziQuerySwjzFragment().put("showBackAction", "1").put("title", title).put("subtitle1", subtitle1).put("subtitle2", subtitle2).put("subtitle3", subtitle3);
        } else if (TextUtils.equals(queryType, "pinyin")) {
            String title = getString(R.string.hanzi_query_pinyin_title);
            String subtitle1 = getString(R.string.hanzi_query_pinyin_subtitle1);
            String subtitle2 = getString(R.string.hanzi_query_pinyin_subtitle2);
            String subtitle3 = getString(R.string.hanzi_query_pinyin_subtitle3);
            fragment = new FanjianHanziQueryPinyinFragment().put("showBackAction", "1").put("title", title).put("subtitle1", subtitle1).put("subtitle2", subtitle2).put("subtitle3", subtitle3);
        } else if (TextUtils.equals(queryType, "bushou")) {
            String title = getString(R.string.hanzi_query_bushou_title);
            String subtitle1 = getString(R.string.hanzi_query_bushou_subtitle1);
            String subtitle2 = getString(R.string.hanzi_query_bushou_subtitle2);
            String subtitle3 = getString(R.string.hanzi_query_bushou_subtitle3);
            fragment = new FanjianHanziQueryBushouFragment().put("showBackAction", "1").put("title", title).put("subtitle1", subtitle1).put("subtitle2", subtitle2).put("subtitle3", subtitle3);
        } else if (TextUtils.equals(queryType, "bihua")) {
            String title = getString(R.string.hanzi_query_bihua_title);
            // Bihua, like jiegou below, passes no subtitle2, so its fragment gets only subtitle1
            // and subtitle3.
            String subtitle1 = getString(R.string.hanzi_query_bihua_subtitle1);
            String subtitle3 = getString(R.string.hanzi_query_bihua_subtitle3);
            fragment = new FanjianHanziQueryBihuaFragment().put("showBackAction", "1").put("title", title).put("subtitle1", subtitle1).put("subtitle3", subtitle3);
        } else if (TextUtils.equals(queryType, "jiegou")) {
            String title = getString(R.string.hanzi_query_jiegou_title);
            String subtitle1 = getString(R.string.hanzi_query_jiegou_subtitle1);
            String subtitle3 = getString(R.string.hanzi_query_jiegou_subtitle3);
            fragment = new FanjianHanziQueryJiegouFragment().put("showBackAction", "1").put("title", title).put("subtitle1", subtitle1).put("subtitle3", subtitle3);
        } else {
            // Any other value, including none, opens the general FanjianHanziQueryFragment with no
            // title or subtitles.
            fragment = new FanjianHanziQueryFragment().put("showBackAction", "1");
        }
        // replace swaps out whatever is in the blank_activity container. The transaction stays off
        // the back stack, so Back leaves the activity. commitNowAllowingStateLoss runs it at once
        // and doesn't throw if state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, fragment).disallowAddToBackStack().commitNowAllowingStateLoss();
        activity.setNavigationBar(Color.WHITE, null, null);
    }
}
