/*
 * Drives the voice settings screen end to end for a signed-in user: it picks a speaker, moves the
 * speed seek bar and listens, then moves pitch and volume and saves. It then checks the stored
 * speaker and speed through FanjianHanziTtsUtils, and opens a fresh screen to check that the saved
 * choices come back selected.
 */
package cn.drabevex.dict.fanjianconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dict.fanjianconvert.ui.VoiceSpeakerSettingActivity;
import cn.drabevex.dict.fanjianconvert.util.FanjianHanziTtsUtils;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * JUnit applies this rule around each test, so every test method runs inside it.
     */
    @Rule
    public DictServerRule server = new DictServerRule();

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper
     * afterwards runs the work posted during those steps before any view is read.
     */
    private VoiceSpeakerSettingActivity open() {
        VoiceSpeakerSettingActivity activity = Robolectric.buildActivity(VoiceSpeakerSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listenSpeaksTheChosenVoiceAndSaveKeepsIt() throws Exception {
        // The user is stored before the screen is built, so the screen sees a signed-in user from
        // its first create.
        UserBaseUtils.login(org.robolectric.RuntimeEnvironment.getApplication(), "小明");
        VoiceSpeakerSettingActivity activity = open();
        ViewGroup speakers = activity.findViewById(R.id.voice_speaker_setting_speaker_flowlayout);
        // the stored speaker, the default one at first, is shown chosen
        assertTrue(activity.findViewById(R.id.voice_speaker_setting_speaker_val_baidu_0).isSelected());
        ((ViewGroup) activity.findViewById(R.id.voice_speaker_setting_speaker_val_baidu_106)).getChildAt(0).performClick();
        assertTrue(activity.findViewById(R.id.voice_speaker_setting_speaker_val_baidu_106).isSelected());
        assertFalse(activity.findViewById(R.id.voice_speaker_setting_speaker_val_baidu_0).isSelected());
        // The flow layout holds 11 speaker items in all, and picking one does not add or remove
        // any.
        assertEquals(11, speakers.getChildCount());

        Screens.freshClicks();
        ((SeekBar) activity.findViewById(R.id.voice_speaker_setting_spd_seekbar)).setProgress(15);
        activity.findViewById(R.id.voice_speaker_setting_listen).performClick();
        // Listening writes the spoken audio to tts.wav in the cache directory. The test waits
        // until the file exists, then checks its first four bytes for the RIFF header that starts
        // a WAV file.
        File audio = new File(activity.getCacheDir(), "tts.wav");
        Screens.await(audio::exists);
        assertEquals("RIFF", new String(Files.readAllBytes(audio.toPath()), 0, 4, "US-ASCII"));

        ((SeekBar) activity.findViewById(R.id.voice_speaker_setting_pit_seekbar)).setProgress(9);
        ((SeekBar) activity.findViewById(R.id.voice_speaker_setting_vol_seekbar)).setProgress(12);
        Screens.freshClicks();
        activity.findViewById(R.id.voice_speaker_setting_save).performClick();
        // Saving returns RESULT_OK to the caller and closes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals("baidu_106", FanjianHanziTtsUtils.getSpeaker(activity, ""));
        assertEquals(15, FanjianHanziTtsUtils.getSpd(activity, ""));

        // Pitch 9 and volume 12 were set after listening and are still restored here, so saving
        // stores the seek bars' values at save time.
        VoiceSpeakerSettingActivity again = open();
        assertTrue(again.findViewById(R.id.voice_speaker_setting_speaker_val_baidu_106).isSelected());
        assertEquals(9, ((SeekBar) again.findViewById(R.id.voice_speaker_setting_pit_seekbar)).getProgress());
        assertEquals(12, ((SeekBar) again.findViewById(R.id.voice_speaker_setting_vol_seekbar)).getProgress());
    }
}
