/*
 * Shows one fragment, chosen from the launch intent, in the blank layout's container. A
 * text-selection intent (EXTRA_PROCESS_TEXT) always opens the translate fragment with the selected
 * text. Otherwise the "queryType" extra picks translate, convert, web or history, and any other or
 * missing value falls back to translate.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.character.Spanny;

public class FanjianActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blank_activity);

        if (getIntent().hasExtra(Intent.EXTRA_PROCESS_TEXT)) {
            CharSequence text = BundleUtils.getExtra(getIntent(), Intent.EXTRA_PROCESS_TEXT, new Spanny());
            boolean readonly = BundleUtils.getExtra(getIntent(), Intent.EXTRA_PROCESS_TEXT_READONLY, false);
            // "replace" is "1" unless the caller marked the selection read-only. The commit runs
            // at once and adds nothing to the back stack, so Back leaves the activity.
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new FanjianTranslateFragment().put("text", text.toString()).put("replace", readonly ? "0" : "1")).disallowAddToBackStack().commitNowAllowingStateLoss();
            // Returning here keeps the queryType branch below from replacing this fragment.
            return;
        }

        String queryType = BundleUtils.getExtra(getIntent(), "queryType", "");
        // The web fragment gets the "text" extra as its url, defaulting to about:blank. Both
        // translate branches get it as text, defaulting to empty.
        EasyFragment fragment = TextUtils.equals(queryType, "translate") ? new FanjianTranslateFragment().put("text", BundleUtils.getExtra(getIntent(), "text", "")) : TextUtils.equals(queryType, "convert") ? new FanjianConvertFragment() : TextUtils.equals(queryType, "web") ? new FanjianWebFragment().put("url", BundleUtils.getExtra(getIntent(), "text", "about:blank")) : TextUtils.equals(queryType, "history") ? new FanjianHistoryFragment() : new FanjianTranslateFragment().put("text", BundleUtils.getExtra(getIntent(), "text", ""));
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, fragment).disallowAddToBackStack().commitNowAllowingStateLoss();
    }

}
