/*
 * Picks one Chinese-character query screen from the intent's "queryType" extra and shows it as the
 * only fragment in this activity. Each recognised type builds its own fragment and passes it a
 * back-action flag plus title and subtitle strings read from resources. Any other or missing type
 * falls back to a general query fragment that gets only the back-action flag. The chosen fragment
 * is then placed into the blank layout's container at once.
 */
package cn.drabevex.dict.hanzi.ui;

import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.util.BundleArgs;

public class HanziQueryActivity extends EasyActivity {
    /**
     * Runs the whole selection on every creation, including recreation after a configuration
     * change, so a new fragment is built each time.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must hold a view with id blank_activity, because the fragment transaction at
        // the end of this method replaces into it.
        setContentView(R.layout.blank_activity);
        // The empty-string default means a missing extra matches none of the branches below and
        // reaches the fallback fragment.
        String queryType = BundleArgs.getStringExtra(getIntent(), "queryType", "");
        EasyFragment fragment;
        // TextUtils.equals accepts null and compares exactly, so matching is case-sensitive:
        // "Fanjian" would fall through to the fallback.
        if (TextUtils.equals(queryType, "fanjian")) {
            String title = getString(R.string.hanzi_query_fanjian);
            String subtitle1 = getString(R.string.hanzi_query_pinyin_subtitle1);
            String subtitle2 = getString(R.string.hanzi_query_pinyin_subtitle2);
            // Unlike the other branches, subtitle3 here is built at runtime by joining two
            // translation labels with " · " rather than read as one resource.
            String subtitle3 = getString(R.string.fanjian_translate_jt) + " · " + getString(R.string.fanjian_translate_ft);
            fragment = new HanziQueryFanjianFragment()
                    .putArgument("showBackAction", "1")
                    .putArgument("title", title)
                    .putArgument("subtitle1", subtitle1)
                    .putArgument("subtitle2", subtitle2)
                    .putArgument("subtitle3", subtitle3);
        } else if (TextUtils.equals(queryType, "kxzd")) {
            // Apart from the title, the dictionary branches reuse the pinyin subtitle resources.
            String title = getString(R.string.hanzi_query_kxzd);
            String subtitle1 = getString(R.string.hanzi_query_pinyin_subtitle1);
            String subtitle2 = getString(R.string.hanzi_query_pinyin_subtitle2);
            String subtitle3 = getString(R.string.hanzi_query_pinyin_subtitle3);
            fragment = new HanziQueryKxzdFragment()
                    .putArgument("showBackAction", "1")
                    .putArgument("title", title)
                    .putArgument("subtitle1", subtitle1)
                    .putArgument("subtitle2", subtitle2)
                    .putArgument("subtitle3", subtitle3);
        } else if (TextUtils.equals(queryType, "swjz")) {
            String title = getString(R.string.hanzi_query_swjz);
            String subtitle1 = getString(R.string.hanzi_query_pinyin_subtitle1);
            String subtitle2 = getString(R.string.hanzi_query_pinyin_subtitle2);
            String subtitle3 = getString(R.string.hanzi_query_pinyin_subtitle3);
            fragment = new HanziQuerySwjzFragment()
                    .putArgument("showBackAction", "1")
                    .putArgument("title", title)
                    .putArgument("subtitle1", subtitle1)
                    .putArgument("subtitle2", subtitle2)
                    .putArgument("subtitle3", subtitle3);
        } else if (TextUtils.equals(queryType, "pinyin")) {
            String title = getString(R.string.hanzi_query_pinyin_title);
            String subtitle1 = getString(R.string.hanzi_query_pinyin_subtitle1);
            String subtitle2 = getString(R.string.hanzi_query_pinyin_subtitle2);
            String subtitle3 = getString(R.string.hanzi_query_pinyin_subtitle3);
            fragment = new HanziQueryPinyinFragment()
                    .putArgument("showBackAction", "1")
                    .putArgument("title", title)
                    .putArgument("subtitle1", subtitle1)
                    .putArgument("subtitle2", subtitle2)
                    .putArgument("subtitle3", subtitle3);
        } else if (TextUtils.equals(queryType, "bushou")) {
            // The radical branch is the only one besides pinyin that passes all three subtitles
            // from resources of its own.
            String title = getString(R.string.hanzi_query_bushou_title);
            String subtitle1 = getString(R.string.hanzi_query_bushou_subtitle1);
            String subtitle2 = getString(R.string.hanzi_query_bushou_subtitle2);
            String subtitle3 = getString(R.string.hanzi_query_bushou_subtitle3);
            fragment = new HanziQueryBushouFragment()
                    .putArgument("showBackAction", "1")
                    .putArgument("title", title)
                    .putArgument("subtitle1", subtitle1)
                    .putArgument("subtitle2", subtitle2)
                    .putArgument("subtitle3", subtitle3);
        } else if (TextUtils.equals(queryType, "bihua")) {
            // The stroke-count branch, like the structure branch below, sets no "subtitle2"
            // argument, so that fragment receives only subtitle1 and subtitle3.
            String title = getString(R.string.hanzi_query_bihua_title);
            String subtitle1 = getString(R.string.hanzi_query_bihua_subtitle1);
            String subtitle3 = getString(R.string.hanzi_query_bihua_subtitle3);
            fragment = new HanziQueryBihuaFragment()
                    .putArgument("showBackAction", "1")
                    .putArgument("title", title)
                    .putArgument("subtitle1", subtitle1)
                    .putArgument("subtitle3", subtitle3);
        } else if (TextUtils.equals(queryType, "jiegou")) {
            String title = getString(R.string.hanzi_query_jiegou_title);
            String subtitle1 = getString(R.string.hanzi_query_jiegou_subtitle1);
            String subtitle3 = getString(R.string.hanzi_query_jiegou_subtitle3);
            fragment = new HanziQueryJiegouFragment()
                    .putArgument("showBackAction", "1")
                    .putArgument("title", title)
                    .putArgument("subtitle1", subtitle1)
                    .putArgument("subtitle3", subtitle3);
        } else {
            // The fallback gets no title or subtitle arguments, only the back-action flag.
            fragment = new HanziQueryFragment()
                    .putArgument("showBackAction", "1");
        }
        // replace clears whatever the container already holds, such as a fragment restored after
        // recreation, so only one fragment is shown. Leaving it off the back stack means Back is
        // not used to undo this transaction, and committing now with state loss allowed runs it
        // synchronously without an exception if state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, fragment).disallowAddToBackStack().commitNowAllowingStateLoss();
    }

}
