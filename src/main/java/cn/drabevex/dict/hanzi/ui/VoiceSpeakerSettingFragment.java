/*
 * Lets the user tune speech output: seek bars for speed, pitch and volume start from the values
 * VoiceSpeakerUtils stores under the "" key, and a FlowLayout of options picks the speaker. Listen
 * synthesizes the app name with the current choices and plays the returned local file in
 * videoPlayView. Save writes all four values back and finishes the activity with RESULT_OK. The
 * speaker field stays null until an option is tapped, and until then both actions fall back to the
 * stored speaker. The pause, stop and destroy callbacks pause, stop and release the player.
 */
package cn.drabevex.dict.hanzi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.tools.ClickUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.umeng.EventStats;
import cn.drabevex.easyandroid.video.VideoPlayView;
import cn.drabevex.easyandroid.view.flowlayout.FlowLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import app.dict.hanzi.core.util.VoiceSpeakerUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class VoiceSpeakerSettingFragment extends EasyFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private VideoPlayView videoPlayView;
    private AppCompatSeekBar speedSeekBar;
    private AppCompatSeekBar pitchSeekBar;
    private AppCompatSeekBar volumeSeekBar;
    private String speaker;

    @Override
    public void onClick(View v) {
        // Repeated quick taps are dropped, so one press cannot start two syntheses or save twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.voice_speaker_setting_listen) {
            EventStats.onEvent(activity, "VOICE_SPEAKER_SETTING", "LISTEN");
            String tex = getString(com.qq.e.R.string.app_name);
            String spk = TextUtils.isEmpty(speaker) ? VoiceSpeakerUtils.getSpeaker(activity, "") : speaker;
            int spd = speedSeekBar.getProgress();
            int pit = pitchSeekBar.getProgress();
            int vol = volumeSeekBar.getProgress();
            // The waiting dialog is shown before synthesis and dismissed in the callback, which
            // receives the local file path.
            LoadingDialogFragment.newInstance().setMessage(R.string.tips_waiting).show(activity);
            VoiceSpeakerUtils.synthesize(activity, tex, spk, spd, pit, vol, new Consumer<String>() {
                @Override
                public void accept(String localPath) throws Throwable {
                    AppCompatBaseDialogFragment.dismissDialog(VoiceSpeakerSettingFragment.this.activity);
                    // An empty path plays nothing. Otherwise the player is stopped and rewound
                    // first, so a second Listen restarts from the beginning.
                    if (!TextUtils.isEmpty(localPath)) {
                        videoPlayView.stop();
                        videoPlayView.seekTo(0, true);
                        videoPlayView.play(localPath);
                    }
                }
            });
        }
        if (v.getId() == R.id.voice_speaker_setting_save) {
            EventStats.onEvent(activity, "VOICE_SPEAKER_SETTING", "SAVE");
            String spk = TextUtils.isEmpty(speaker) ? VoiceSpeakerUtils.getSpeaker(activity, "") : speaker;
            // Values are read from the bars as shown, so untouched bars save back what was loaded.
            int spd = speedSeekBar.getProgress();
            int pit = pitchSeekBar.getProgress();
            int vol = volumeSeekBar.getProgress();
            VoiceSpeakerUtils.setSpeaker(activity, "", spk);
            VoiceSpeakerUtils.setSpeed(activity, "", spd);
            VoiceSpeakerUtils.setPitch(activity, "", pit);
            VoiceSpeakerUtils.setVolume(activity, "", vol);
            // RESULT_OK tells the calling activity that the settings were saved.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.voice_speaker_setting_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // videoPlayView is null if the view was never created, which is why each lifecycle
        // callback checks it.
        if (videoPlayView != null) {
            videoPlayView.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayView != null) {
            videoPlayView.pause();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Shows the value beside its label; for example, progress 5 on the speed bar sets the
        // speed label followed by "(5)".
        if (seekBar.getId() == R.id.voice_speaker_setting_spd_seekbar) {
            ViewBinder.setText(rootView, R.id.voice_speaker_setting_spd, activity.getString(R.string.voice_speaker_setting_spd) + "(" + progress + ")");
        }
        if (seekBar.getId() == R.id.voice_speaker_setting_pit_seekbar) {
            ViewBinder.setText(rootView, R.id.voice_speaker_setting_pit, activity.getString(R.string.voice_speaker_setting_pit) + "(" + progress + ")");
        }
        if (seekBar.getId() == R.id.voice_speaker_setting_vol_seekbar) {
            ViewBinder.setText(rootView, R.id.voice_speaker_setting_vol, activity.getString(R.string.voice_speaker_setting_vol) + "(" + progress + ")");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoPlayView != null) {
            videoPlayView.stop();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoPlayView = (VideoPlayView) ViewBinder.findView(view, R.id.voice_speaker_setting_play_view);
        TitleBar titleBar = (TitleBar) ViewBinder.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.voice_speaker_setting_title);
        titleBar.setLeftAction(new TitleBar.TitleBackAction(activity));
        speedSeekBar = (AppCompatSeekBar) ViewBinder.findView(view, R.id.voice_speaker_setting_spd_seekbar);
        // The listener is registered before setProgress, so a stored value that differs from the
        // bar's starting progress fires onProgressChanged and fills the label.
        speedSeekBar.setOnSeekBarChangeListener(this);
        speedSeekBar.setProgress(VoiceSpeakerUtils.getSpeed(activity, ""));
        pitchSeekBar = (AppCompatSeekBar) ViewBinder.findView(view, R.id.voice_speaker_setting_pit_seekbar);
        pitchSeekBar.setOnSeekBarChangeListener(this);
        pitchSeekBar.setProgress(VoiceSpeakerUtils.getPitch(activity, ""));
        volumeSeekBar = (AppCompatSeekBar) ViewBinder.findView(view, R.id.voice_speaker_setting_vol_seekbar);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        volumeSeekBar.setProgress(VoiceSpeakerUtils.getVolume(activity, ""));
        ViewBinder.setOnClickListener(view, R.id.voice_speaker_setting_listen, this);
        ViewBinder.setOnClickListener(view, R.id.voice_speaker_setting_save, this);

        // Each speaker option is wrapped in a container; its tag holds the speaker value
        FlowLayout speakerFlowLayout = (FlowLayout) ViewBinder.findView(view, R.id.voice_speaker_setting_speaker_flowlayout);
        // Tapping an option first clears the selected state of every container, so at most one
        // speaker appears selected.
        for (int i = 0; i < speakerFlowLayout.getChildCount(); i++)
            ((ViewGroup) speakerFlowLayout.getChildAt(i)).getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < speakerFlowLayout.getChildCount(); j++) {
                        ((ViewGroup) speakerFlowLayout.getChildAt(j)).setSelected(false);
                    }
                    speaker = v.getTag().toString();
                    ((ViewGroup) v.getParent()).setSelected(true);
                }
            });
        // Marks the stored speaker by finding the view whose id name is
        // voice_speaker_setting_speaker_val_ followed by that speaker value.
        ViewBinder.setSelected(view, ResourceUtils.getId(activity, "voice_speaker_setting_speaker_val_" + VoiceSpeakerUtils.getSpeaker(activity, "")), true);
    }
}
