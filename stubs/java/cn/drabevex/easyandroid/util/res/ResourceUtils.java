/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: resource
 * ids by name (0 when there is none).
 */
package cn.drabevex.easyandroid.util.res;

import android.content.Context;

public class ResourceUtils {

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
