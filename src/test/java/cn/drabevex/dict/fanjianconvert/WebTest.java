/*
 * Tests the web mode of FanjianActivity. Clipboard text is offered to a new screen; once accepted,
 * it is loaded either as an address or as a search, and recorded first in the history. Each
 * finished page loads, as a javascript: URL, the conversion script of the direction shown in the
 * title bar. The two script assets are then run in node over a small fake page, to check that they
 * convert text nodes and the title but leave script nodes alone.
 */
package cn.drabevex.dict.fanjianconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import cn.drabevex.dict.fanjianconvert.ui.FanjianActivity;
import cn.drabevex.dict.fanjianconvert.util.FanjianHistoryUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * The queryType extra "web" opens the activity in its web mode.
     */
    private static FanjianActivity open() {
        FanjianActivity activity = Robolectric.buildActivity(FanjianActivity.class, new Intent().putExtra("queryType", "web")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WebView webView(FanjianActivity activity) {
        // The WebView is found by position, as the first child of its container layout.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.easy_web_webview_layout)).getChildAt(0);
    }

    /** Offers the clipboard's text to a new web screen, accepts it and gives the address loaded. */
    private static String offer(String clip) {
        // The clip is set before the screen opens, so the screen finds it on start.
        Context context = RuntimeEnvironment.getApplication();
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", clip));
        FanjianActivity activity = open();
        // Advancing the paused main looper by one second runs the tasks delayed up to that time,
        // so the offer is on screen before Screens.allow accepts it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.allow();
        String loaded = shadowOf(webView(activity)).getLastLoadedUrl();
        // The address that was loaded must also be entry 0 of the history list.
        assertEquals(loaded, FanjianHistoryUtils.list(activity).get(0));
        return loaded;
    }

    @Test
    public void clipboardTextOpensAsAddressOrSearchAndIsRecorded() {
        // Clipboard use is allowed on the application before any screen opens, and this holds for
        // all three offers.
        ClipboardUtils.allowUseClipboard(RuntimeEnvironment.getApplication(), 1);
        assertEquals("https://example.org/a?b=1", offer("https://example.org/a?b=1"));
        assertEquals("http://example.com", offer(" example.com "));
        assertEquals("https://bing.com/search?q=%E7%B9%81%E7%AE%80", offer("繁简"));
    }

    @Test
    public void eachFinishedPageRunsTheScriptOfTheChosenDirection() throws Exception {
        FanjianActivity activity = open();
        WebView webView = webView(activity);
        // The assets are read by a path relative to the working directory, so the test must run
        // from the module's directory.
        String tc = new String(Files.readAllBytes(new File("src/main/assets/fanjian_translate_tc.js").toPath()), StandardCharsets.UTF_8);
        String sc = new String(Files.readAllBytes(new File("src/main/assets/fanjian_translate_sc.js").toPath()), StandardCharsets.UTF_8);

        // Calling the client's onPageFinished directly stands for a finished page load. The last
        // URL loaded must be "javascript:" followed by the whole tc script, and the title bar's
        // search field shows the page address.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.org/");
        assertEquals("javascript:" + tc, shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://example.org/", ((TextView) activity.findViewById(cn.drabevex.android.R.id.titlebar_search)).getText().toString());

        // The title bar's right action shows the current direction: "繁" runs the tc script. One
        // click switches it to "简", and the next finished page runs the sc script.
        TextView direction = (TextView) Screens.rightAction(activity.findViewById(R.id.titlebar));
        assertEquals("繁", direction.getText().toString());
        direction.performClick();
        assertEquals("简", direction.getText().toString());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.org/");
        assertEquals("javascript:" + sc, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void scriptsConvertThePageTextButNotItsCode() throws Exception {
        // In each case the text node and the title are converted, while the SCRIPT node keeps var
        // s="简"; unchanged.
        assertEquals("簡體中文，歷史 var s=\"简\"; 網頁", runInPage("fanjian_translate_tc.js", "简体中文，历史", "网页"));
        assertEquals("简体中文，历史 var s=\"简\"; 网页", runInPage("fanjian_translate_sc.js", "簡體中文，歷史", "網頁"));
    }

    /** Runs the asset in node over a page of a text node, a script node and a title. */
    private static String runInPage(String asset, String text, String title) throws Exception {
        // The fake document's tree walker hands out the two nodes in order and then null. The
        // asset is evaluated against these nodes, and the script prints the text node, the script
        // node and the title, separated by spaces. The text and the title are placed inside single
        // quotes without escaping, so they must not contain a quote.
        String page = "var nodes = [{nodeValue: '" + text + "', parentNode: {nodeName: 'P'}}, {nodeValue: 'var s=\"简\";', parentNode: {nodeName: 'SCRIPT'}}];"
                + "global.NodeFilter = {SHOW_TEXT: 4};"
                + "global.document = {title: '" + title + "', body: {}, createTreeWalker: function () { var i = -1; return {nextNode: function () { i++; return nodes[i] || null; }}; }};"
                + "eval(require('fs').readFileSync('src/main/assets/" + asset + "', 'utf8'));"
                + "console.log(nodes[0].nodeValue + ' ' + nodes[1].nodeValue + ' ' + document.title);";
        // Stderr is merged into the output so that a node error shows in the assertion message.
        // The command needs node on the PATH.
        Process node = new ProcessBuilder("node", "-e", page).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        node.getInputStream().transferTo(out);
        // The whole output is used as the failure message when node exits with a code other than
        // 0.
        assertEquals(out.toString("UTF-8"), 0, node.waitFor());
        assertTrue(out.size() > 0);
        // trim() drops the newline that console.log adds.
        return out.toString("UTF-8").trim();
    }
}
