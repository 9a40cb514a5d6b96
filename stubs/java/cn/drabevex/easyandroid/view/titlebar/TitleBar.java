/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: the title
 * bar, a row of left action, title (or search box) and right action in the theme colour, with an
 * optional divider below.
 */
package cn.drabevex.easyandroid.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.drabevex.easyandroid.R;

public class TitleBar extends LinearLayout {
    private final FrameLayout left;
    private final FrameLayout center;
    private final FrameLayout right;
    private final TextView title;
    private final View divider;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.titlebar_background));
        }
        int height = dp(48);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        left = new FrameLayout(context);
        center = new FrameLayout(context);
        right = new FrameLayout(context);
        bar.addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        bar.addView(center, new LayoutParams(0, height, 1));
        bar.addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        title = new TextView(context);
        title.setId(R.id.titlebar_title);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        center.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        divider = new View(context);
        divider.setVisibility(GONE);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    /** The two action slots take the same width, so that the title is centred on the bar. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = title.getVisibility() == VISIBLE ? Math.max(actionWidth(left), actionWidth(right)) : 0;
        if (left.getMinimumWidth() != side || right.getMinimumWidth() != side) {
            left.setMinimumWidth(side);
            right.setMinimumWidth(side);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private static int actionWidth(FrameLayout slot) {
        return slot.getChildCount() == 0 ? 0 : slot.getChildAt(0).getMeasuredWidth();
    }

    public View setLeftAction(AbstractAction action) {
        return place(left, action);
    }

    public View setRightAction(AbstractAction action) {
        return place(right, action);
    }

    /** A line of the given height (px) and colour resource under the bar. */
    public void showDividerLine(int height, int colorRes) {
        divider.getLayoutParams().height = height;
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        divider.setVisibility(VISIBLE);
    }

    /** Puts a search box in place of the title and returns it. */
    public EditText setSearchAction(String layoutMode, Object unused) {
        EditText search = new EditText(getContext());
        search.setId(R.id.titlebar_search);
        search.setSingleLine();
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        search.setTextColor(Color.BLACK);
        search.setHintTextColor(Color.GRAY);
        search.setPadding(dp(10), 0, dp(10), 0);
        search.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(34), Gravity.CENTER_VERTICAL);
        title.setVisibility(GONE);
        center.addView(search, params);
        return search;
    }

    private View place(FrameLayout slot, AbstractAction action) {
        slot.removeAllViews();
        int gravity = slot == right ? Gravity.END : Gravity.START;
        View view;
        if (action.drawable != 0) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(action.drawable);
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setContentDescription(action.text);
            view = image;
            slot.addView(view, new FrameLayout.LayoutParams(dp(48), FrameLayout.LayoutParams.MATCH_PARENT, gravity));
        } else {
            TextView text = new TextView(getContext());
            text.setText(action.text);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setPadding(dp(12), 0, dp(12), 0);
            view = text;
            slot.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, gravity));
        }
        view.setOnClickListener(action::performAction);
        return view;
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public abstract static class AbstractAction {
        final int drawable;
        final String text;

        public AbstractAction(int drawable) {
            this.drawable = drawable;
            this.text = null;
        }

        public AbstractAction(String text) {
            this.drawable = 0;
            this.text = text;
        }

        public abstract void performAction(View view);
    }

    /** Back arrow that acts like the back key. */
    public static class BackAction extends AbstractAction {
        private final Activity activity;

        public BackAction(Activity activity) {
            super(R.drawable.ic_action_back);
            this.activity = activity;
        }

        @Override
        public void performAction(View view) {
            activity.onBackPressed();
        }
    }
}
