/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: a fragment
 * pager over a list of items; the subclass makes each page's fragment.
 */
package cn.drabevex.easyandroid.view.viewpager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class EasyViewPagerFragmentAdapter<T> extends FragmentPagerAdapter {
    private final List<T> items = new ArrayList<>();
    private final SparseArray<Fragment> created = new SparseArray<>();
    private boolean checkRepeat;

    @SuppressWarnings("deprecation")
    public EasyViewPagerFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public abstract Fragment getFragment(int position);

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        created.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        created.remove(position);
    }

    /** The fragment made for a page, while it exists. */
    public Fragment getCreatedFragment(int position) {
        return created.get(position);
    }

    public T getRealItem(int position) {
        return items.get(position);
    }

    /** With the check on, an item equal to one already held is left out. */
    public void setCheckRepeat(boolean checkRepeat) {
        this.checkRepeat = checkRepeat;
    }

    public void setItems(List<T> list) {
        items.clear();
        for (T item : list) {
            if (!checkRepeat || !items.contains(item)) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void setItem(T item) {
        items.clear();
        items.add(item);
        notifyDataSetChanged();
    }
}
