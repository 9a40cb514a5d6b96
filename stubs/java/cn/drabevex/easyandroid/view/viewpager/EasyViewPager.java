/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: a view
 * pager that hands activity results to the page shown.
 */
package cn.drabevex.easyandroid.view.viewpager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

public class EasyViewPager extends ViewPager {

    public EasyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (getAdapter() instanceof EasyViewPagerFragmentAdapter) {
            Fragment fragment = ((EasyViewPagerFragmentAdapter<?>) getAdapter()).getCreatedFragment(getCurrentItem());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
