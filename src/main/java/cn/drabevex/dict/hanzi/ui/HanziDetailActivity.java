/*
 * Shows one or more Chinese characters in a swipeable pager, with one detail fragment per page.
 * onCreate reads three intent extras: the character, an optional JSON list of "zi_pinyin" entries,
 * and a start index. If the character is empty, the screen closes at once. If the list parses, it
 * fills the pager and the pager jumps to the index; otherwise the pager holds only the character.
 * previousPage and nextPage move one page with animation. onActivityResult rebuilds the same
 * intent and reopens the screen when a started screen returns RESULT_OK.
 */
package cn.drabevex.dict.hanzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.util.BundleArgs;
import cn.drabevex.easyandroid.util.json.JsonUtils;
import cn.drabevex.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import java.util.ArrayList;

public class HanziDetailActivity extends EasyActivity {
    protected ViewPager viewPager;
    protected EasyViewPagerFragmentAdapter<String> pagerAdapter;
    /**
     * These hold the raw intent extras so that onActivityResult can pass them on unchanged.
     * ziIndex stays a string and is parsed only when a list is present.
     */
    private String zi, ziList, ziIndex;

    @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // settings changed: reopen this page so it picks them up
            activity.finishWithAnim(R.anim.easy_hold, R.anim.easy_hold);
            activity.startActivity(new Intent(activity, HanziDetailActivity.class).putExtra("zi", zi).putExtra("zi_list", ziList).putExtra("zi_index", ziIndex));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ziList = BundleArgs.getString(getIntent(), "zi_list", "");
        ziIndex = BundleArgs.getString(getIntent(), "zi_index", "");
        zi = BundleArgs.getString(getIntent(), "zi", "");
        // An empty character ends the screen before any layout is set, so viewPager and
        // pagerAdapter stay null for this instance.
        if (TextUtils.isEmpty(zi)) {
            finish();
            return;
        }
        setContentView(R.layout.hanzi_detail_activity);
        viewPager = (ViewPager) ViewBinder.findView(rootView, R.id.hanzi_detail_viewpager);
        viewPager.setPageMargin(0);
        pagerAdapter = new EasyViewPagerFragmentAdapter<String>(getSupportFragmentManager()) {
            @Override
            public Fragment getFragment(int position) {
                // items are "zi_pinyin"; the fragment only needs the character
                return new HanziDetailFragment().putArgument("zi", getData(position).split("_")[0]);
            }
        };
        pagerAdapter.setCacheEnabled(true);
        viewPager.setAdapter(pagerAdapter);
        // Both fallbacks give a one-page pager holding the bare character. In that case the item
        // has no "_pinyin" suffix, and split("_")[0] returns it whole.
        if (!TextUtils.isEmpty(ziList)) {
            ArrayList<String> list = JsonUtils.parseList(ziList, String.class);
            if (list != null) {
                pagerAdapter.setItems(list);
                // zi_index must be a decimal string whenever zi_list parses, because
                // Integer.parseInt throws NumberFormatException on "" or on non-digits.
                viewPager.setCurrentItem(Integer.parseInt(ziIndex));
            } else {
                pagerAdapter.addItem(zi);
            }
        } else {
            pagerAdapter.addItem(zi);
        }
    }

    public void previousPage() {
        // On the first page, going back leaves the screen instead of moving.
        if (viewPager.getCurrentItem() == 0) {
            onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        }
    }

    public void nextPage() {
        // On the last page nothing happens. With a single item, getCount() - 1 is 0, so the pager
        // never moves.
        if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }
}
