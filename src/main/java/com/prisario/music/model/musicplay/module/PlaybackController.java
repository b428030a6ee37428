package com.prisario.music.model.musicplay.module;

import android.os.Handler;
import android.os.Looper;

import player.MusicPlayer;

/**
 * The playback calls of the headset and Bluetooth handling, passed on to MusicPlayer. A delayed
 * start is dropped when playback is paused before it comes due.
 */
public class PlaybackController {
    private static PlaybackController instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            MusicPlayer.getInstance().resumePlayback();
        }
    };

    public static synchronized PlaybackController getInstance() {
        if (instance == null) {
            instance = new PlaybackController();
        }
        return instance;
    }

    public void pause() {
        handler.removeCallbacks(playTask);
        MusicPlayer.getInstance().pause();
    }

    public void playDelayed(long ms) {
        handler.removeCallbacks(playTask);
        handler.postDelayed(playTask, ms);
    }

    public boolean isPlaying() {
        return MusicPlayer.getInstance().isPlaying();
    }
}
