/*
 * Drives the picture-to-text path end to end: a PNG with drawn Chinese lines is handed back as a
 * gallery pick, then goes through the image selector, the crop screen and background recognition.
 * The recognised text must reach the conversion screen's input unchanged. The second test calls
 * FanjianHomeFragment.recGeneralBasic directly to check the daily quota. A try with no active
 * network only toasts, ten failed tries on an empty file each toast a failure, and the eleventh is
 * refused. Each test builds its own MainActivity through home() and keeps its files in the
 * per-test TemporaryFolder.
 */
package cn.drabevex.dict.fanjianconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.drabevex.dict.fanjianconvert.ui.FanjianActivity;
import cn.drabevex.dict.fanjianconvert.ui.FanjianHomeFragment;
import cn.drabevex.dict.fanjianconvert.ui.MainActivity;
import cn.drabevex.easyandroid.crop.CropActivity;
import cn.drabevex.easyandroid.imageselector.ImageSelectorActivity;

// the picture's text is drawn for real, so tesseract can read it
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class OcrTest {
    /**
     * The rule gives each test a fresh directory, so picture() can reuse the fixed name "text.png"
     * across tests. Within one test a second newFile with the same name would throw, so picture()
     * can be called only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs MainActivity through its full lifecycle, then drains the main looper so posted work
     * such as fragment setup has finished before views are looked up.
     */
    private MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * The height allows 160 pixels per line plus 40, and baselines sit at 130 + 140*i. For
     * example, two lines give a 900x360 bitmap with baselines at 130 and 270, each line at text
     * size 80, black on white.
     */
    private File picture(String... lines) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(900, 160 * lines.length + 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(80);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 40, 130 + 140 * i, paint);
        }
        File file = folder.newFile("text.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and the drawn text reaches
            // recognition exactly as rendered.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void pickedPictureIsCroppedReadAndConverted() throws Exception {
        File picture = picture("简体中文转换", "历史与文化");
        MainActivity main = home();
        // Robolectric records started intents instead of launching them, so the test builds each
        // started screen itself and hands each result back by hand.
        main.findViewById(R.id.fanjian_home_translate_picture).performClick();
        Intent select = shadowOf(main).getNextStartedActivity();
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, select).setup().get();
        // Confirms the dialog the selector shows first; only after that does the selector start
        // the gallery pick checked on the next lines.
        Screens.allow();
        Intent gallery = shadowOf(selector).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The file URI goes back as the gallery's result, which makes the selector set its own
        // result; that result is then delivered to MainActivity as the answer to the original
        // select intent.
        shadowOf(selector).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, shadowOf(selector).getResultIntent());

        Intent crop = shadowOf(main).getNextStartedActivity();
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        // Confirming the crop with no change passes the whole picture on; the crop result is fed
        // back to MainActivity the same way as the selector's.
        cropper.findViewById(cn.drabevex.android.R.id.crop_ok).performClick();
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        Intent[] translate = new Intent[1];
        // Recognition runs off the main thread, so the test polls with Screens.await, up to 1200
        // rounds of 25 ms, until MainActivity starts the next screen. The one-element array lets
        // the lambda keep the intent it found.
        Screens.await(() -> (translate[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("translate", translate[0].getStringExtra("queryType"));
        // Each recognised line, the last one included, must end with the platform line separator.
        String text = "简体中文转换" + System.lineSeparator() + "历史与文化" + System.lineSeparator();
        assertEquals(text, translate[0].getStringExtra("text"));
        // Opening FanjianActivity with that same intent checks that the text is placed in the
        // input box as received.
        FanjianActivity screen = Robolectric.buildActivity(FanjianActivity.class, translate[0]).setup().get();
        assertEquals(text, ((EditText) screen.findViewById(R.id.fanjian_translate_edit_input)).getText().toString());
    }

    @Test
    public void offlineTriesAreNotCountedAndTheEleventhOfTheDayIsRefused() throws Exception {
        MainActivity main = home();
        FanjianHomeFragment home = (FanjianHomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The current network info is kept so it can be restored later; with no active network,
        // the call ends in the retry toast without waiting on any work.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.recGeneralBasic("offline.png");
        assertEquals("网络不可用，点击重试", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        File unreadable = folder.newFile("empty.png");
        // The toast is reset each round so await waits for this round's toast rather than seeing
        // the last one. The empty file cannot be read, so each of the ten tries ends in the
        // failure toast.
        for (int i = 0; i < 10; i++) {
            ShadowToast.reset();
            home.recGeneralBasic(unreadable.getPath());
            Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("识别失败", ShadowToast.getTextOfLatestToast());
        }
        // The eleventh try gets the limit toast right away, and no loading dialog fragment may be
        // left attached, so a refused try must not open one.
        home.recGeneralBasic(unreadable.getPath());
        assertEquals("此功能普通会员限制每天10次", ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment"));
    }
}
