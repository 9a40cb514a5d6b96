/*
 * Drives the app from its launcher intent through up to five screens under Robolectric. Each
 * screen's activity is built from the intent the previous one started, given a second of
 * main-looper time, then drawn to a bitmap at the configured 360x640dp xhdpi size. The run stops
 * early once a screen starts nothing.
 */
package cn.drabevex.dict.fanjianconvert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: starts the dictionary server stand-in, launches the manifest's
 * LAUNCHER activity under Robolectric, follows the screens it starts, saves a PNG of each under
 * target/screens and prints their names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * As a JUnit rule it wraps the test method, so the server is in place before the first screen
     * is built.
     */
    @Rule
    public DictServerRule server = new DictServerRule();

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // The loop ends when launch is null. That happens when the package has no launcher intent
        // or the last screen started no activity.
        for (int screen = 1; launch != null && screen <= 5; screen++) {
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // visible() attaches the window so the decor view gets a real size. createBitmap
            // throws on a zero width or height.
            Activity activity = Robolectric.buildActivity(type, launch).setup().visible().get();
            // Idling for a second runs posted and short-delayed main-thread work, such as first
            // data loads, before drawing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Names start with the screen number, for example "2-FanjianActivity.png", so files
            // sort in launch order.
            File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + screen + ": " + type.getName() + " -> " + png.getPath());
            // getNextStartedActivity returns and consumes the next intent the activity started, or
            // null, which ends the loop.
            launch = shadowOf(activity).getNextStartedActivity();
        }
    }
}
