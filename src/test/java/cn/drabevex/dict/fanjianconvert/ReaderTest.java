/*
 * Tests the text-file reader. A 40-line file is written in a chosen charset and opened in
 * FanjianReadTxtActivity through its "filePath" extra; the shown page is read back from the reader
 * view's content description. Taps at the right, centre and left of the view turn forward, raise
 * the control bars or go back. The type buttons reconvert the current page between simplified and
 * traditional forms. The other tests check that larger spacings fit less text per page, that the
 * align-right switch stays off and a dialog shows instead, and that a long press selects a
 * character for look-up.
 */
package cn.drabevex.dict.fanjianconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import cn.drabevex.dict.fanjianconvert.txtreader.main.TxtConfig;
import cn.drabevex.dict.fanjianconvert.ui.FanjianHanziDetailActivity;
import cn.drabevex.dict.fanjianconvert.ui.FanjianReadTxtActivity;
import cn.drabevex.dict.fanjianconvert.util.FanjianReadUtils;

// real text measuring, which paging rests on
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * The folder is new for each test, and open() asks it for a file with a generated name, so
     * several opens in one test would not clash.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds 40 lines, each "第", its index, then the same phrase and a newline. The index makes
     * every line distinct, so a page turn shows up as a change in content.
     */
    private static String text() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            text.append("第").append(i).append("行中国的历史与文化\n");
        }
        return text.toString();
    }

    /**
     * Writing the same text as GBK or as UTF-8 checks that the reader decodes either one. The
     * looper is drained so loading and the first paging have finished before a page is read.
     */
    private FanjianReadTxtActivity open(String charset) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text().getBytes(Charset.forName(charset)));
        FanjianReadTxtActivity activity = Robolectric.buildActivity(FanjianReadTxtActivity.class, new Intent().putExtra("filePath", file.getPath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The reader view exposes its current page text as its content description, and every page
     * assertion compares that string.
     */
    private static String page(FanjianReadTxtActivity activity) {
        return activity.findViewById(R.id.fanjian_read_txt_readerview).getContentDescription().toString();
    }

    /**
     * Sends a down/up pair at one point, with held as the event-time gap: 50 ms for a tap, 1000 ms
     * for a long press, 0 for the first touch in the look-up test. Draining the looper lets any
     * posted handling run before the caller checks the result.
     */
    private static void touch(View view, float x, float y, long held) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + held, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileOpensConvertedInPagesAndFollowsTheType() throws Exception {
        FanjianReadTxtActivity activity = open("GBK");
        View reader = activity.findViewById(R.id.fanjian_read_txt_readerview);
        String first = page(activity);
        // The first page is already in traditional form although the file holds simplified text,
        // so the default type converts toward traditional.
        assertTrue(first, first.startsWith("第0行中國的歷史與文化\n第1行"));

        // A tap at 90% of the width turns to the next page.
        touch(reader, reader.getWidth() * 0.9f, reader.getHeight() / 2f, 50);
        String second = page(activity);
        assertNotEquals(first, second);
        // the second page goes on where the first stopped
        String whole = text().replace('国', '國').replace('历', '歷').replace('与', '與');
        // whole maps by hand the three characters of the source that change form, so it matches
        // the reader's traditional output.
        assertTrue(whole.startsWith(first));
        // After the first page's text, at most one leading newline is removed; what remains must
        // begin with the second page, so no text is lost or repeated at the break.
        assertTrue(whole.substring(first.length()).replaceFirst("^\n", "").startsWith(second));

        // a centre tap raises the bars, and a type button converts the same page anew
        touch(reader, reader.getWidth() / 2f, reader.getHeight() / 2f, 50);
        // A translationZ of exactly 1 is what this test takes as the raised control layout.
        assertEquals(1f, activity.findViewById(R.id.fanjian_read_control_layout).getTranslationZ(), 0);
        activity.findViewById(R.id.fanjian_read_type_t2s).performClick();
        // The t2s button reconverts the page already shown, so the result equals the second page
        // with the three characters mapped back.
        assertEquals(second.replace('國', '国').replace('歷', '历').replace('與', '与'), page(activity));
        // A tap at 10% of the width goes back to the first page, which now comes out simplified,
        // so the chosen type holds across page turns.
        touch(reader, reader.getWidth() * 0.1f, reader.getHeight() / 2f, 50);
        assertTrue(page(activity).startsWith("第0行中国的历史与文化"));
    }

    @Test
    public void settingsReachThePageAndVipOnesShowTheNotice() throws Exception {
        FanjianReadTxtActivity activity = open("UTF-8");
        // Setting the progress to 60 must give a line spacing of 3 in FanjianReadUtils. The page
        // then holds fewer characters because fewer rows fit, and letter spacing is checked the
        // same way against the new length.
        int before = page(activity).length();
        ((SeekBar) activity.findViewById(R.id.fanjian_read_line_spacing_seek_bar)).setProgress(60);
        assertEquals(3f, FanjianReadUtils.getLineSpacing(activity), 0);
        assertTrue(page(activity).length() < before);
        before = page(activity).length();
        ((SeekBar) activity.findViewById(R.id.fanjian_read_letter_spacing_seek_bar)).setProgress(20);
        assertTrue(page(activity).length() < before);

        SwitchCompat alignRight = activity.findViewById(R.id.fanjian_read_align_right_switch);
        // A click does not turn the switch on: it stays unchecked, the stored setting stays false,
        // and a dialog is showing instead.
        alignRight.performClick();
        assertFalse(alignRight.isChecked());
        assertFalse(FanjianReadUtils.getAlignRight(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void selectedCharacterIsLookedUp() throws Exception {
        FanjianReadTxtActivity activity = open("UTF-8");
        View reader = activity.findViewById(R.id.fanjian_read_txt_readerview);
        // a long press on the first line's fifth character, 國
        touch(reader, reader.getPaddingLeft() + 1, TxtConfig.Page_PaddingTop + reader.getPaddingTop() + 5, 0);
        // x is the measured width of "第0行中" at the reader's text size, with letter spacing 0.1,
        // plus 2 pixels. That puts it just inside the fifth character, 國, provided the reader
        // draws with the same letter spacing.
        float x = reader.getPaddingLeft() + new android.graphics.Paint() {{ setTextSize(FanjianReadUtils.getTextSize(activity)); setLetterSpacing(0.1f); }}.measureText("第0行中") + 2;
        // The 1000 ms hold makes this touch a long press on 國, which must raise the selection
        // layout to translationZ 1.
        touch(reader, x, TxtConfig.Page_PaddingTop + reader.getPaddingTop() + 5, 1000);
        assertEquals(1f, activity.findViewById(R.id.fanjian_read_silder_layout).getTranslationZ(), 0);
        // The look-up button must start FanjianHanziDetailActivity with the selected character in
        // its "zi" extra.
        activity.findViewById(R.id.fanjian_read_silder_chazi).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FanjianHanziDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("國", detail.getStringExtra("zi"));
    }
}
