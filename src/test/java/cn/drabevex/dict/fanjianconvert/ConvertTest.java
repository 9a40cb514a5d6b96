/*
 * Robolectric tests of the file convert screen, which is FanjianActivity opened with queryType
 * "convert". A file is chosen by answering the document-picker intent with a file Uri. The output
 * mode is picked from a dialog, the convert button is clicked, and the written file, the history,
 * the follow-up dialog and the toasts are checked. Inputs live in a temporary folder, and the
 * expected outputs sit in the same folder.
 */
package cn.drabevex.dict.fanjianconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.drabevex.dict.fanjianconvert.ui.FanjianActivity;
import cn.drabevex.dict.fanjianconvert.ui.FanjianReadTxtActivity;
import cn.drabevex.dict.fanjianconvert.util.FanjianHistoryUtils;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    /**
     * GBK is used both to write the input and to read the output, so the first test checks that
     * the converted file keeps the input's encoding.
     */
    private static final Charset GBK = Charset.forName("GBK");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FanjianActivity open() {
        // The extra selects the convert screen. Idling the looper lets posted setup work finish
        // before views are touched.
        FanjianActivity activity = Robolectric.buildActivity(FanjianActivity.class, new Intent().putExtra("queryType", "convert")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The click must fire ACTION_OPEN_DOCUMENT. Feeding RESULT_OK with a file Uri stands for the
     * user picking that file.
     */
    private static void pick(FanjianActivity activity, File file) {
        activity.findViewById(R.id.fanjian_convert_input_file_choose).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void gbkFileIsConvertedIntoANewFileThatOpens() throws Exception {
        File input = folder.newFile("notes");
        Files.write(input.toPath(), "简体中文\n头发很长".getBytes(GBK));
        FanjianActivity activity = open();
        // The ad layout is expected to be hidden on this screen in the test setup.
        assertEquals(View.GONE, activity.findViewById(R.id.fanjian_convert_ad_layout).getVisibility());

        activity.findViewById(R.id.fanjian_convert_output_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("简体转繁体", ((TextView) activity.findViewById(R.id.fanjian_convert_output_mode)).getText().toString());

        pick(activity, input);
        // The output name starts out as the input's name, here "notes" with no extension. The test
        // then overrides it.
        assertEquals("notes", ((EditText) activity.findViewById(R.id.fanjian_convert_output_file_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.fanjian_convert_output_file_name)).setText("notes_tc.txt");
        activity.findViewById(R.id.fanjian_convert_button).performClick();
        File output = new File(folder.getRoot(), "notes_tc.txt");
        // The file checks below hold only once a dialog is showing, so the test waits for that
        // first.
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // the success dialog comes once the file is written
        assertEquals("簡體中文" + System.lineSeparator() + "頭髮很長" + System.lineSeparator(), new String(Files.readAllBytes(output.toPath()), GBK));
        // A successful conversion records the output's absolute path as the newest history entry.
        assertEquals(output.getAbsolutePath(), FanjianHistoryUtils.list(activity).get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.fanjian_convert_progressbar).getVisibility());
        // Confirming the success dialog opens the reader on the new file, passed as the "filePath"
        // extra.
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(FanjianReadTxtActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(output.getAbsolutePath(), read.getStringExtra("filePath"));
    }

    @Test
    public void utf8FileIsReadWithoutItsBomAndWrittenInUtf8() throws Exception {
        File input = folder.newFile("poem.txt");
        // The input begins with the UTF-8 byte order mark U+FEFF. The expected output has no mark
        // and is UTF-8, with each line ending in the platform line separator.
        Files.write(input.toPath(), "\uFEFF春眠不觉晓，处处闻啼鸟。".getBytes(StandardCharsets.UTF_8));
        FanjianActivity activity = open();
        pick(activity, input);
        activity.findViewById(R.id.fanjian_convert_button).performClick();
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // With the default name left as it is, the output is expected at poem_1.txt, not at the
        // input's own name poem.txt.
        File output = new File(folder.getRoot(), "poem_1.txt");
        assertEquals("春眠不覺曉，處處聞啼鳥。" + System.lineSeparator(), new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void missingInputNameOrPlaceIsReported() throws Exception {
        FanjianActivity activity = open();
        // With no file chosen, the click only shows a toast and starts nothing.
        activity.findViewById(R.id.fanjian_convert_button).performClick();
        assertEquals("请先选择要转换的文本文件", ShadowToast.getTextOfLatestToast());

        File input = folder.newFile("a.txt");
        Files.write(input.toPath(), "汉字".getBytes(GBK));
        pick(activity, input);
        EditText name = activity.findViewById(R.id.fanjian_convert_output_file_name);
        // An empty output name is rejected with its own message before any conversion starts.
        name.setText("");
        activity.findViewById(R.id.fanjian_convert_button).performClick();
        assertEquals("请输入输出文件名", ShadowToast.getTextOfLatestToast());

        // A name inside a folder that doesn't exist makes the write fail. The failure toast
        // appears, and nothing is added to the history.
        name.setText("missing/out.txt");
        activity.findViewById(R.id.fanjian_convert_button).performClick();
        Screens.await(() -> "转换失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(FanjianHistoryUtils.list(activity).isEmpty());
    }
}
