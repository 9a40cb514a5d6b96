/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: view
 * lookups and setters by id; a missing view is skipped.
 */
package cn.drabevex.easyandroid.bind;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public class ViewFindUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return root == null || id == 0 ? null : (T) root.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return id == 0 ? null : (T) activity.findViewById(id);
    }

    public static <T extends View> T getView(View root, int id) {
        return findView(root, id);
    }

    public static void setOnClickListener(View root, int id, View.OnClickListener listener) {
        View view = findView(root, id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setText(View root, int id, CharSequence text) {
        TextView view = findView(root, id);
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setText(View root, int id, CharSequence text, Typeface typeface) {
        TextView view = findView(root, id);
        if (view != null) {
            view.setTypeface(typeface);
            view.setText(text);
        }
    }

    public static void setVisible(View root, int id, boolean visible) {
        setVisibility(root, id, visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisibility(View root, int id, int visibility) {
        View view = findView(root, id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setSelected(View root, int id, boolean selected) {
        View view = findView(root, id);
        if (view != null) {
            view.setSelected(selected);
        }
    }

    public static void setBackground(View root, int id, Drawable drawable) {
        View view = findView(root, id);
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setBackgroundColor(View root, int id, int color) {
        View view = findView(root, id);
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }
}
