/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: a player
 * view on the platform MediaPlayer; the prepared file starts at once.
 */
package cn.drabevex.easyandroid.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class VideoPlayView extends FrameLayout {
    private MediaPlayer player;
    private boolean paused;

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A fresh player; type 0 is audio, the only one the app plays. */
    public void initPlayer(int type) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(MediaPlayer::start);
    }

    public void prepare(String path) {
        if (player == null) {
            initPlayer(0);
        }
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("VideoPlayView", "can't play " + path, e);
        }
    }

    public void onResume() {
        if (player != null && paused) {
            paused = false;
            player.start();
        }
    }

    public void onPause() {
        if (player != null && player.isPlaying()) {
            paused = true;
            player.pause();
        }
    }

    public void onDestroy() {
        release();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
