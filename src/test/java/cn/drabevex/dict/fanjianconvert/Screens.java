package cn.drabevex.dict.fanjianconvert;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

/** Test helpers: reaching the title bar's actions and lists, and answering the dialog on top. */
final class Screens {

    /** The view of the title bar's right action (the bar's row is its first child, slot 2). */
    static View rightAction(View titleBar) {
        ViewGroup row = (ViewGroup) ((ViewGroup) titleBar).getChildAt(0);
        return ((ViewGroup) row.getChildAt(2)).getChildAt(0);
    }

    static void answer(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The library's quick-repeat check keeps its last click in a static, which outlives a test
     * while Robolectric's clock starts again with each one: start the window afresh, as an app
     * start does.
     */
    static void freshClicks() throws ReflectiveOperationException {
        java.lang.reflect.Field last = cn.drabevex.easyandroid.util.ClickUtils.class.getDeclaredField("lastClick");
        last.setAccessible(true);
        last.setLong(null, -1000);
    }

    /** The first text box of the dialog on top. */
    static android.widget.EditText edit() {
        shadowOf(Looper.getMainLooper()).idle();
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static android.widget.EditText find(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.EditText found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The activity's list of that id, measured and laid out so that its rows are bound. */
    static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 1200 && !met; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    static void allow() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }
}
