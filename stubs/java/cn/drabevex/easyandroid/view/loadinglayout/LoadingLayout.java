/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: a frame
 * whose overlay shows loading, or a message that can be tapped to retry, over its content.
 */
package cn.drabevex.easyandroid.view.loadinglayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.drabevex.easyandroid.R;

public class LoadingLayout extends FrameLayout {
    private final LinearLayout overlay;
    private final ProgressBar progress;
    private final TextView text;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlay = new LinearLayout(context);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setGravity(Gravity.CENTER);
        overlay.setBackgroundColor(Color.WHITE);
        overlay.setClickable(true);
        progress = new ProgressBar(context);
        text = new TextView(context);
        text.setId(R.id.loading_layout_text);
        text.setTextColor(Color.DKGRAY);
        text.setGravity(Gravity.CENTER);
        overlay.addView(progress);
        overlay.addView(text);
        overlay.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showLoadingText(String message) {
        ensureOverlay();
        progress.setVisibility(VISIBLE);
        text.setText(message);
        overlay.setOnClickListener(null);
        overlay.setVisibility(VISIBLE);
    }

    public void showText(String message, View.OnClickListener retry) {
        ensureOverlay();
        progress.setVisibility(GONE);
        text.setText(message);
        overlay.setOnClickListener(retry);
        overlay.setVisibility(VISIBLE);
    }

    /** Shows the content. */
    public void hide() {
        overlay.setVisibility(GONE);
    }

    private void ensureOverlay() {
        if (overlay.getParent() == null) {
            addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        overlay.bringToFront();
    }
}
