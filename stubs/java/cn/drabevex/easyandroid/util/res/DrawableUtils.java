/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: a button
 * background, a rounded rectangle in a colour, outlined in white when asked (so it shows on a
 * background of the same colour); pressed and selected it is a darker shade.
 */
package cn.drabevex.easyandroid.util.res;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

    public static Drawable getRadiusGradientDrawable(Context context, int color, boolean outline, int radiusDp) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.6f;
        int dark = Color.HSVToColor(Color.alpha(color), hsv);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shape(context, dark, outline, radiusDp));
        states.addState(new int[]{android.R.attr.state_selected}, shape(context, dark, outline, radiusDp));
        states.addState(new int[]{}, shape(context, color, outline, radiusDp));
        return states;
    }

    private static GradientDrawable shape(Context context, int color, boolean outline, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        if (outline) {
            drawable.setStroke(DimenUtils.dp2px(context, 1), Color.WHITE);
        }
        drawable.setCornerRadius(DimenUtils.dp2px(context, radiusDp));
        return drawable;
    }
}
