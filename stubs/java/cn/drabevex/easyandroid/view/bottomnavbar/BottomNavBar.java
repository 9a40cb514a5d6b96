/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: a bottom
 * row of page entries bound to a view pager.
 */
package cn.drabevex.easyandroid.view.bottomnavbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.easyandroid.view.viewpager.EasyViewPager;
import cn.drabevex.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

public class BottomNavBar extends LinearLayout {
    private final List<BottomNav> navs = new ArrayList<>();

    public BottomNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNav newBottomNav() {
        return new BottomNav();
    }

    public void addBottomNav(BottomNav nav) {
        navs.add(nav);
        TextView item = new TextView(getContext());
        item.setGravity(Gravity.CENTER);
        item.setText(nav.title);
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setViewPager(EasyViewPager viewPager, EasyViewPagerFragmentAdapter<BottomNav> adapter) {
        adapter.setItems(navs);
        viewPager.setAdapter(adapter);
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(v -> viewPager.setCurrentItem(position, false));
        }
    }

    public static class BottomNav {
        String title = "";
    }
}
