/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: hides the
 * soft keyboard.
 */
package cn.drabevex.easyandroid.util.system;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
