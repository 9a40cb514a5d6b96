/*
 * Stand-in for the app's copy of an open-source text reader view (not served by any registry): the
 * view's base and its touch modes.
 */
package cn.drabevex.dict.fanjianconvert.txtreader.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class TxtReaderBaseView extends View {

    public enum Mode {
        Normal, SelectText
    }

    protected Mode mode = Mode.Normal;

    public TxtReaderBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentMode(Mode mode) {
        this.mode = mode;
    }
}
