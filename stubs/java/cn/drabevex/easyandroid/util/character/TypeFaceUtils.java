/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: the text
 * font. The app configures no font asset, so this is the system default.
 */
package cn.drabevex.easyandroid.util.character;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFaceUtils {

    public static Typeface createFromAsset(Context context) {
        return Typeface.DEFAULT;
    }
}
