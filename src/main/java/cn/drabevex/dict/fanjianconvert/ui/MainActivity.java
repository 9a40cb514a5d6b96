/*
 * Sets up the main screen as a view pager whose pages come from a bottom navigation bar that holds
 * one entry and is hidden, so only a FanjianHomeFragment is shown. onInitData finds the views,
 * attaches the adapter and colors the navigation bar from themeColor. setCurItem switches pages
 * without animation, and onActivityResult passes results on to the pager's current fragment.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.ui.EasyMainActivity;
import cn.drabevex.easyandroid.util.system.ConfigurationUtils;
import cn.drabevex.easyandroid.view.bottomnavbar.BottomNavBar;
import cn.drabevex.easyandroid.view.viewpager.EasyViewPager;
import cn.drabevex.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class MainActivity extends EasyMainActivity {
    /**
     * Assigned in onInitData and null before that, which is why onActivityResult checks it before
     * use.
     */
    private EasyViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showExitDialog = true;
    }

    @Override
    public void onInitData() {
        super.onInitData();

        // 更新字体大小
        ConfigurationUtils.updateFontScale(activity);

        mViewPager = ViewFindUtils.findView(view, R.id.main_viewpager);

        BottomNavBar bottomNavBar = ViewFindUtils.findView(view, R.id.main_bottomnavbar);
        // The bar is hidden and given a single entry, so the pager has one page and the user never
        // sees the bar.
        bottomNavBar.setVisibility(View.GONE);
        bottomNavBar.addBottomNav(bottomNavBar.newBottomNav());
        bottomNavBar.setViewPager(mViewPager, new EasyViewPagerFragmentAdapter<BottomNavBar.BottomNav>(getSupportFragmentManager()) {
            @Override
            public Fragment getFragment(int position) {
                // Every position gets a new FanjianHomeFragment; with one entry added, only
                // position 0 is expected.
                return new FanjianHomeFragment();
            }
        });

        activity.setNavigationBar(Color.parseColor(themeColor), null, null);

        ZhConverterUtil.toSimple("繁简转换通");
    }

    public void setCurItem(int position) {
        // Passing false jumps to the page without the scroll animation.
        mViewPager.setCurrentItem(position, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 让当前显示的Fragment响应最顶层onActivityResult回调
        if (mViewPager != null) {
            mViewPager.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isActivityResultToFragment() {
        // Returns false while onActivityResult above forwards results through the pager itself.
        return false;
    }
}
