/*
 * Checks the launch path: the splash screen starts the main screen after a delay, and the main
 * screen then shows the home grid with its title and entries.
 */
package cn.drabevex.dict.fanjianconvert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.drabevex.dict.fanjianconvert.ui.MainActivity;
import cn.drabevex.dict.fanjianconvert.ui.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchGoesOnToTheHomeGrid() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper's clock by two seconds runs work that the splash posted with a
        // delay of up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric does not start the next screen itself, so MainActivity is built by hand from
        // the captured intent and then idled.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("繁简转换", ((TextView) main.findViewById(cn.drabevex.android.R.id.titlebar_title)).getText().toString());
        assertEquals("文字转换", ((TextView) main.findViewById(R.id.fanjian_home_translate)).getText().toString());
        assertEquals("拼音查字", ((TextView) main.findViewById(R.id.fanjian_home_hanzi_pinyin)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fanjian_home_mine).getVisibility());
        // no ad is served, so the banner area is hidden
        assertEquals(View.GONE, main.findViewById(R.id.fanjian_home_ad_layout).getVisibility());
    }
}
