/*
 * Checks the history screen. One entry is recorded from each of the translate, web and
 * file-convert screens, and the history list must show them newest first, reopen each in its own
 * screen, and remove them one at a time or all at once. Each FanjianActivity is opened with a
 * queryType extra that names its screen. FanjianHistoryUtils.list reads the stored entries
 * directly, so the list view can be checked against storage. A temporary folder holds the input
 * file and the converted output.
 */
package cn.drabevex.dict.fanjianconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import cn.drabevex.dict.fanjianconvert.ui.FanjianActivity;
import cn.drabevex.dict.fanjianconvert.ui.FanjianReadTxtActivity;
import cn.drabevex.dict.fanjianconvert.util.FanjianHistoryUtils;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * queryType selects which screen FanjianActivity shows: translate, web, convert or history in
     * this test.
     */
    private static FanjianActivity open(String queryType) {
        FanjianActivity activity = Robolectric.buildActivity(FanjianActivity.class, new Intent().putExtra("queryType", queryType)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return Screens.list(activity, cn.drabevex.android.R.id.swipe_target);
    }

    private static android.view.View item(Activity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView row(Activity activity, int position) {
        return item(activity, position).findViewById(R.id.fanjian_history_item_text);
    }

    @Test
    public void entriesOfEveryScreenAreListedReopenedAndRemoved() throws Exception {
        Screens.freshClicks();
        // a text, from the translate screen
        FanjianActivity translate = open("translate");
        ((EditText) translate.findViewById(R.id.fanjian_translate_edit_input)).setText("历史");
        // Converting from simplified to traditional records the typed text 历史 as an entry.
        translate.findViewById(R.id.fanjian_translate_type_s2t).performClick();
        // an address, from the web screen's box
        FanjianActivity web = open("web");
        EditText address = web.findViewById(cn.drabevex.android.R.id.titlebar_search);
        address.setText("example.com");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        // a file, from the file converter
        File input = folder.newFile("book.txt");
        // The input file's bytes are written in the GBK charset.
        Files.write(input.toPath(), "简体".getBytes(Charset.forName("GBK")));
        FanjianActivity convert = open("convert");
        // Robolectric runs no file picker, so the picker's started intent is answered by hand with
        // the file's Uri.
        convert.findViewById(R.id.fanjian_convert_input_file_path).performClick();
        shadowOf(convert).receiveResult(shadowOf(convert).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(input)));
        convert.findViewById(R.id.fanjian_convert_button).performClick();
        // The output is expected next to the input with _1 added to the base name, so book.txt
        // gives book_1.txt.
        String output = new File(folder.getRoot(), "book_1.txt").getAbsolutePath();
        // The conversion finishes later than the click, so the test waits until the output path
        // appears in the stored history.
        Screens.await(() -> FanjianHistoryUtils.list(convert).contains(output));

        FanjianActivity history = open("history");
        // There are three entries, newest first: the output file, then the address, then the text.
        assertEquals(3, list(history).getAdapter().getItemCount());
        assertEquals(output, row(history, 0).getText().toString());
        assertEquals("http://example.com", row(history, 1).getText().toString());
        assertEquals("历史", row(history, 2).getText().toString());
        assertEquals("文件", ((TextView) item(history, 0).findViewById(R.id.fanjian_history_item_type)).getText().toString());

        // A file row opens the text reader with filePath. An address row opens the web screen, and
        // a text row opens the translate screen, each with the entry in the text extra.
        item(history, 0).performClick();
        Intent read = shadowOf(history).getNextStartedActivity();
        assertEquals(FanjianReadTxtActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(output, read.getStringExtra("filePath"));
        item(history, 1).performClick();
        Intent page = shadowOf(history).getNextStartedActivity();
        assertEquals("web", page.getStringExtra("queryType"));
        assertEquals("http://example.com", page.getStringExtra("text"));
        item(history, 2).performClick();
        Intent text = shadowOf(history).getNextStartedActivity();
        assertEquals("translate", text.getStringExtra("queryType"));
        assertEquals("历史", text.getStringExtra("text"));

        // a file that is gone asks, and OK removes it
        new File(output).delete();
        // With the output file deleted, clicking its row asks first, and accepting removes the
        // entry from both storage and the list.
        item(history, 0).performClick();
        Screens.allow();
        List<String> left = FanjianHistoryUtils.list(history);
        assertEquals(2, left.size());
        assertEquals(2, list(history).getAdapter().getItemCount());

        // a row's delete icon removes that entry, the title bar action all of them
        item(history, 0).findViewById(R.id.fanjian_history_item_delete).performClick();
        // Deleting row 0, now the address, leaves only 历史.
        assertEquals("历史", FanjianHistoryUtils.list(history).get(0));
        // The title bar action clears everything left, and the empty list then shows the message
        // 什么都没有.
        Screens.rightAction(history.findViewById(R.id.titlebar)).performClick();
        assertTrue(FanjianHistoryUtils.list(history).isEmpty());
        assertEquals(0, list(history).getAdapter().getItemCount());
        assertEquals("什么都没有", ((TextView) history.findViewById(cn.drabevex.android.R.id.loading_layout_text)).getText().toString());
    }
}
