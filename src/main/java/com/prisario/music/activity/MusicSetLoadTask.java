/*
 * Collects the songs of the checked playlists off the UI thread and returns them to
 * `ActivityPlaylistEdit` through `ShowMusicsRunnable`, or shows a toast when none are found.
 */
package com.prisario.music.activity;

import android.view.View;

import com.prisario.music.entity.Music;

import java.util.List;

import music.mp3.audioplayer.R;

import player.MusicFormatter;

import util.ToastUtil;

class MusicSetLoadTask implements Runnable {
    final ActivityPlaylistEdit activity;
    /**
     * Copy of the edit screen's selection, fixed when the task is created.
     */
    final List musicSets;
    final boolean includeAll;
    /**
     * The button that was pressed. Its id later picks the action in `handleMenuAction`.
     */
    final View view;

    MusicSetLoadTask(ActivityPlaylistEdit activity, List musicSets, boolean includeAll, View view) {
        this.activity = activity;
        this.musicSets = musicSets;
        this.includeAll = includeAll;
        this.view = view;
    }

    @Override
    public void run() {
        List<Music> musics = MusicFormatter.collectMusics(this.musicSets, this.includeAll);
        // On an empty result only the toast is shown, and the selection stays as it is.
        if (musics.isEmpty()) {
            ToastUtil.show(this.activity, R.string.select_musics_empty);
        } else {
            this.activity.runOnUiThread(new ShowMusicsRunnable(this, musics));
        }
    }
}
