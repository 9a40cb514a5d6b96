/*
 * Shows hanzi details in a swipeable pager, with one FanjianHanziDetailFragment per item. The
 * intent carries the character "zi", an optional JSON array "zi_list" and the start position
 * "zi_index". Without "zi" the activity closes at once. back() and forward() step the pager one
 * page, and back() leaves the activity from the first page. A RESULT_OK from a child activity
 * relaunches this one with the same extras.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import java.util.ArrayList;

/**
 * 汉字详情页
 */
public class FanjianHanziDetailActivity extends EasyActivity {

    protected EasyViewPagerFragmentAdapter<String> mPagerAdapter;
    protected ViewPager mEasyViewPager;
    /**
     * zi_list and zi_index are kept as the raw intent strings so a relaunch can pass them on
     * unchanged.
     */
    private String zi_list;
    private String zi_index;
    private String zi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.zi_list = BundleUtils.getExtra(getIntent(), "zi_list", "");
        this.zi_index = BundleUtils.getExtra(getIntent(), "zi_index", "");
        this.zi = BundleUtils.getExtra(getIntent(), "zi", "");
        if (TextUtils.isEmpty(this.zi)) {
            finish();
            return;
        }

        setContentView(R.layout.fanjian_hanzi_detail_activity);

        mEasyViewPager = ViewFindUtils.findView(this.view, R.id.fanjian_hanzi_detail_viewpager);
        mEasyViewPager.setPageMargin(0);
        mPagerAdapter = new EasyViewPagerFragmentAdapter<String>(getSupportFragmentManager()) {
            @Override
            public Fragment getFragment(int position) {
                // Only the text before the first "_" is passed to the fragment, so an item "好_2"
                // shows "好".
                return new FanjianHanziDetailFragment().put("zi", getRealItem(position).split("_")[0]);
            }
        };
        mPagerAdapter.setCheckRepeat(true);
        mEasyViewPager.setAdapter(mPagerAdapter);
        if (!TextUtils.isEmpty(zi_list)) {
            ArrayList<String> zis = GsonUtils.fromJsonArray(zi_list, String.class);
            if (zis != null) {
                mPagerAdapter.setItems(zis);
                // With a parsed list, the pager opens on the position given by zi_index.
                mEasyViewPager.setCurrentItem(Integer.parseInt(zi_index));
            } else {
                // A list that fails to parse falls back to a single page for "zi".
                mPagerAdapter.setItem(zi);
            }
        } else {
            mPagerAdapter.setItem(zi);
        }
    }

    public void back() {
        // On the first page this behaves like the system back. Otherwise it scrolls one page left.
        if (mEasyViewPager.getCurrentItem() == 0) {
            onBackPressed();
        } else {
            mEasyViewPager.setCurrentItem(mEasyViewPager.getCurrentItem() - 1, true);
        }
    }

    public void forward() {
        // Up to the last page. The pager's child count is only the pages attached around the
        // current one, not how many there are.
        if (mEasyViewPager.getCurrentItem() < mPagerAdapter.getCount() - 1) {
            mEasyViewPager.setCurrentItem(mEasyViewPager.getCurrentItem() + 1, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Finishing with hold animations and starting a fresh instance with the same extras
            // rebuilds the pages without a visible transition.
            activity.finish(cn.drabevex.android.R.anim.easy_hold, cn.drabevex.android.R.anim.easy_hold);
            activity.startActivity(new Intent(activity, FanjianHanziDetailActivity.class).putExtra("zi", zi).putExtra("zi_list", zi_list).putExtra("zi_index", zi_index));
        }
    }

}
