/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: the base
 * fragment. Arguments are strings; onInitData runs once per view, when the fragment is first
 * resumed and visible with it (a pager detaches far pages and makes their views again).
 */
package cn.drabevex.easyandroid;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public class EasyFragment extends Fragment {
    protected EasyActivity activity;
    protected View view;
    protected boolean hasInit;
    protected String themeColor;

    public EasyFragment put(String key, String value) {
        return putExtra(key, value, true);
    }

    public EasyFragment putExtra(String key, String value, boolean override) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        if (override || !args.containsKey(key)) {
            args.putString(key, value);
        }
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (EasyActivity) context;
        themeColor = activity.themeColor;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasInit = false;
        view = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        initOnce();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            initOnce();
        }
    }

    private void initOnce() {
        if (!hasInit && getUserVisibleHint() && view != null) {
            hasInit = true;
            onInitData();
        }
    }

    public void onInitData() {
    }

    /** Paints the view with the theme colour. */
    public void setThemeColor(int viewId) {
        View target = view == null ? null : view.findViewById(viewId);
        if (target != null) {
            target.setBackgroundColor(Color.parseColor(themeColor));
        }
    }
}
