/*
 * Lets the user pick a speech speaker and set speed, pitch and volume, preview them, and save
 * them. The sliders and the preselected speaker are loaded from FanjianHanziTtsUtils. Listen
 * synthesizes the app name with the current choices and plays the resulting file in videoPlayView.
 * Save writes the choices back, sets RESULT_OK and finishes the host activity. The speaker field
 * holds only a tapped choice, so when it is empty both actions fall back to the saved speaker.
 */
package cn.drabevex.dict.fanjianconvert.ui;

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
import cn.drabevex.dict.fanjianconvert.util.FanjianHanziTtsUtils;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.video.VideoPlayView;
import cn.drabevex.easyandroid.view.flowlayout.FlowLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

public class VoiceSpeakerSettingFragment extends EasyFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Plays the preview audio; the fragment's resume, pause and destroy are forwarded to it below.
     */
    private VideoPlayView videoPlayView;
    private AppCompatSeekBar spdSeekBar;
    private AppCompatSeekBar pitSeekBar;
    private AppCompatSeekBar volSeekBar;
    private String speaker;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanjian_hanzi_voice_speaker_setting_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoPlayView = ViewFindUtils.findView(view, R.id.voice_speaker_setting_play_view);

        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.voice_speaker_setting_title);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));

        spdSeekBar = ViewFindUtils.findView(view, R.id.voice_speaker_setting_spd_seekbar);
        spdSeekBar.setOnSeekBarChangeListener(this);
        // The listener is attached before setProgress, so the label shows the loaded value
        // whenever setProgress changes the progress.
        spdSeekBar.setProgress(FanjianHanziTtsUtils.getSpd(activity, ""));
        pitSeekBar = ViewFindUtils.findView(view, R.id.voice_speaker_setting_pit_seekbar);
        pitSeekBar.setOnSeekBarChangeListener(this);
        pitSeekBar.setProgress(FanjianHanziTtsUtils.getPit(activity, ""));
        volSeekBar = ViewFindUtils.findView(view, R.id.voice_speaker_setting_vol_seekbar);
        volSeekBar.setOnSeekBarChangeListener(this);
        volSeekBar.setProgress(FanjianHanziTtsUtils.getVol(activity, ""));

        ViewFindUtils.setOnClickListener(view, R.id.voice_speaker_setting_listen, this);
        ViewFindUtils.setOnClickListener(view, R.id.voice_speaker_setting_save, this);

        FlowLayout flowLayout = ViewFindUtils.findView(view, R.id.voice_speaker_setting_speaker_flowlayout);
        // Each flow layout child must be a ViewGroup whose first child is the clickable item
        // carrying the speaker tag; any other child type fails the cast.
        for(int i = 0 ; i < flowLayout.getChildCount(); i++) {
            ViewGroup itemLayout = (ViewGroup) flowLayout.getChildAt(i);
            itemLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every item first, so only the parent of the tapped view ends up
                    // selected.
                    for(int j = 0 ; j < flowLayout.getChildCount(); j++) {
                        flowLayout.getChildAt(j).setSelected(false);
                    }
                    // The tag must be set on each clickable item, or toString throws.
                    speaker = v.getTag().toString();
                    ((ViewGroup)v.getParent()).setSelected(true);
                }
            });
        }
        // Builds the view id name from the saved speaker, e.g. speaker "3" selects
        // voice_speaker_setting_speaker_val_3.
        ViewFindUtils.setSelected(view, ResourceUtils.getId(activity, "voice_speaker_setting_speaker_val_" + FanjianHanziTtsUtils.getSpeaker(activity, "")), true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 切换显示Fragment
        if (hasInit && videoPlayView != null && this.getUserVisibleHint()) {
            videoPlayView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoPlayView != null) {
            videoPlayView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (videoPlayView != null) {
            videoPlayView.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeat clicks are dropped for both buttons.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if(v.getId() == R.id.voice_speaker_setting_listen) {
            AppAgentUtils.onEvent(activity, "VOICE_SPEAKER_SETTING", "LISTEN");
            String text = getString(R.string.app_name);
            // This local shadows the field: if no item was tapped, it uses the saved speaker.
            String speaker = TextUtils.isEmpty(this.speaker) ? FanjianHanziTtsUtils.getSpeaker(activity, "") : this.speaker;
            int spd = spdSeekBar.getProgress();
            int pit = pitSeekBar.getProgress();
            int vol = volSeekBar.getProgress();
            // The dialog is shown before the asynchronous synthesis, and the callback closes it
            // whatever the result.
            LoadingDialogFragment.newInstance()
                    .text(cn.drabevex.android.R.string.tips_waiting)
                    .show(activity);
            FanjianHanziTtsUtils.synthesize(activity, text, speaker, spd, pit, vol, new Consumer<String>() {
                @Override
                public void accept(String file) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(activity);
                    // An empty file name leaves the player untouched, so nothing plays.
                    if (!TextUtils.isEmpty(file)) {
                        // The player is initialized again before each prepare, so repeated
                        // previews start fresh.
                        videoPlayView.initPlayer(0);
                        videoPlayView.prepare(file);
                    }
                }
            });
        }
        if(v.getId() == R.id.voice_speaker_setting_save) {
            AppAgentUtils.onEvent(activity, "VOICE_SPEAKER_SETTING", "SAVE");
            String speaker = TextUtils.isEmpty(this.speaker) ? FanjianHanziTtsUtils.getSpeaker(activity, "") : this.speaker;
            int spd = spdSeekBar.getProgress();
            int pit = pitSeekBar.getProgress();
            int vol = volSeekBar.getProgress();
            // Values come straight from the sliders, so a slider left alone saves its loaded value
            // again.
            FanjianHanziTtsUtils.setSpeaker(activity, "", speaker);
            FanjianHanziTtsUtils.setSpd(activity, "", spd);
            FanjianHanziTtsUtils.setPit(activity, "", pit);
            FanjianHanziTtsUtils.setVol(activity, "", vol);
            // Sets the result on the host activity so the screen that started it can see the
            // settings were saved.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates the matching label as text like "label(42)" with the slider's current progress.
        if(seekBar.getId() == R.id.voice_speaker_setting_spd_seekbar) {
            ViewFindUtils.setText(view, R.id.voice_speaker_setting_spd, activity.getString(R.string.voice_speaker_setting_spd) + "(" + progress + ")");
        }
        if(seekBar.getId() == R.id.voice_speaker_setting_pit_seekbar) {
            ViewFindUtils.setText(view, R.id.voice_speaker_setting_pit, activity.getString(R.string.voice_speaker_setting_pit) + "(" + progress + ")");
        }
        if(seekBar.getId() == R.id.voice_speaker_setting_vol_seekbar) {
            ViewFindUtils.setText(view, R.id.voice_speaker_setting_vol, activity.getString(R.string.voice_speaker_setting_vol) + "(" + progress + ")");
        }
    }

    /**
     * Left empty; label updates happen only in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
