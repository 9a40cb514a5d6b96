package cn.drabevex.dict.fanjianconvert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

/** Test helpers: reaching the title bar's actions and answering the dialog on top. */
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

    static void allow() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }
}
