/*
 * Tests the conversion screen FanjianActivity, opened either with "queryType" set to "translate"
 * or as a text-processing target. The first test converts one mixed input three ways. s2t gives
 * all traditional and t2s all simplified; exchange swaps each character's form, so 国 and 历 become
 * traditional while 與 becomes simplified. It then follows a character link, copies the output,
 * checks the history in FanjianHistoryUtils, and hands the text to the reader in a file. The other
 * tests cover the empty-input hint and the clear action, the clipboard offer shown on resume, and
 * replacing text selected in another app.
 */
package cn.drabevex.dict.fanjianconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import cn.drabevex.dict.fanjianconvert.ui.FanjianActivity;
import cn.drabevex.dict.fanjianconvert.ui.FanjianHanziDetailActivity;
import cn.drabevex.dict.fanjianconvert.ui.FanjianReadTxtActivity;
import cn.drabevex.dict.fanjianconvert.util.FanjianHistoryUtils;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    /**
     * Drains the looper after setup, so work posted during creation, such as converting a
     * passed-in text, has run before the assertions.
     */
    private FanjianActivity open(Intent intent) {
        FanjianActivity activity = Robolectric.buildActivity(FanjianActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the output as a plain string; its link spans are checked separately.
     */
    private String output(Activity activity) {
        return ((TextView) activity.findViewById(R.id.fanjian_translate_edit_output)).getText().toString();
    }

    @Test
    public void typedTextIsConvertedInEachModeCopiedAndKept() throws Exception {
        FanjianActivity activity = open(new Intent().putExtra("queryType", "translate"));
        EditText input = activity.findViewById(R.id.fanjian_translate_edit_input);
        input.setText("中国的历史與文化");

        activity.findViewById(R.id.fanjian_translate_type_s2t).performClick();
        assertEquals("中國的歷史與文化", output(activity));
        activity.findViewById(R.id.fanjian_translate_type_t2s).performClick();
        assertEquals("中国的历史与文化", output(activity));
        activity.findViewById(R.id.fanjian_translate_type_exchange).performClick();
        assertEquals("中國的歷史与文化", output(activity));
        assertTrue(activity.findViewById(R.id.fanjian_translate_type_exchange).isSelected());
        // History stores the input, not the converted output, with the newest entry at index 0.
        assertEquals("中国的历史與文化", FanjianHistoryUtils.list(activity).get(0));

        // a converted character opens its detail page
        TextView out = activity.findViewById(R.id.fanjian_translate_edit_output);
        // The span covering index 1, the 國 of the exchange output, is a link; running its onClick
        // must open the detail screen for that character.
        ClickableSpan[] spans = ((Spanned) out.getText()).getSpans(1, 2, ClickableSpan.class);
        spans[0].onClick(out);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FanjianHanziDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("國", detail.getStringExtra("zi"));

        activity.findViewById(R.id.fanjian_translate_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy takes the output as it stands, still the exchange result, and confirms with the
        // copied toast.
        assertEquals("中國的歷史与文化", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        // typing alone reaches the history once the typing pauses
        input.setText("头发");
        // setText alone, with no mode button, is enough: after two seconds of looper time the
        // input is in the history and the output is converted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("头发", FanjianHistoryUtils.list(activity).get(0));
        assertEquals("頭髮", output(activity));

        // read mode hands the text to the reader in a file
        activity.findViewById(R.id.fanjian_translate_read_mode).performClick();
        // The read-mode button writes the input text, not the output, to a UTF-8 file and passes
        // its path as "filePath".
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(FanjianReadTxtActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("头发", new String(Files.readAllBytes(Paths.get(read.getStringExtra("filePath"))), StandardCharsets.UTF_8));
    }

    @Test
    public void emptyInputGivesTheHintAndTheDeleteActionClears() {
        FanjianActivity activity = open(new Intent().putExtra("queryType", "translate"));
        // With an empty input, both a mode button and copy show the input hint, and nothing is
        // added to the history.
        activity.findViewById(R.id.fanjian_translate_type_t2s).performClick();
        assertEquals("请输入或粘贴要转换的文字", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.findViewById(R.id.fanjian_translate_copy).performClick();
        assertEquals("请输入或粘贴要转换的文字", ShadowToast.getTextOfLatestToast());
        assertTrue(FanjianHistoryUtils.list(activity).isEmpty());

        EditText input = activity.findViewById(R.id.fanjian_translate_edit_input);
        input.setText("漢字");
        // The result tips show once there is text. The right title-bar action clears input and
        // output and hides the tips as INVISIBLE, so the layout keeps their space.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fanjian_translate_result_tips).getVisibility());
        Screens.rightAction(activity.findViewById(R.id.titlebar)).performClick();
        assertEquals("", input.getText().toString());
        assertEquals("", output(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fanjian_translate_result_tips).getVisibility());
    }

    @Test
    public void clipboardTextIsOfferedOnResume() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", " 简体字 "));
        // The clipboard is filled before the activity opens, and one second of looper time lets
        // the resume-time clipboard check run.
        FanjianActivity activity = open(new Intent().putExtra("queryType", "translate"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // first the consent to read the clipboard, then the offer
        Screens.allow();
        // The text is placed trimmed of its spaces, converted to traditional, and the clipboard is
        // then emptied so the same text is not offered again.
        Screens.allow();
        assertEquals("简体字", ((EditText) activity.findViewById(R.id.fanjian_translate_edit_input)).getText().toString());
        assertEquals("簡體字", output(activity));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void textSelectedElsewhereComesBackConverted() {
        // Opened for ACTION_PROCESS_TEXT, the screen converts the selected text as soon as it
        // opens. Replace returns RESULT_OK with the converted text in EXTRA_PROCESS_TEXT and
        // finishes.
        Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "简体中文");
        FanjianActivity activity = open(intent);
        assertEquals("簡體中文", output(activity));
        activity.findViewById(R.id.fanjian_translate_replace).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("簡體中文", shadowOf(activity).getResultIntent().getStringExtra(Intent.EXTRA_PROCESS_TEXT));
        assertTrue(activity.isFinishing());

        // The read-only copy of the same intent hides the replace button, and the screen stays
        // open.
        FanjianActivity readOnly = open(new Intent(intent).putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true));
        assertEquals(View.GONE, readOnly.findViewById(R.id.fanjian_translate_replace).getVisibility());
        assertFalse(readOnly.isFinishing());
    }
}
