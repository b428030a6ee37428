/*
 * A background job started by ActivityMusicSetEdit: it collects the tracks of a snapshot of
 * selected sets, shows a toast when none are found, and otherwise hands them to the UI thread
 * through ResultDispatchTask. That task reads the editor and anchor view back from this object.
 */
package com.prisario.music.activity;

import android.view.View;

import com.prisario.music.entity.Music;

import java.util.List;

import music.mp3.audioplayer.R;

import player.MusicFormatter;

import util.ToastUtil;

class MusicLoadTask implements Runnable {
    final ActivityMusicSetEdit editor;
    final List musicSets;
    final boolean includeAll;
    /**
     * The anchor's id later tells handleMenuAction which bottom-menu action to run.
     */
    final View anchorView;

    MusicLoadTask(ActivityMusicSetEdit editor, List musicSets, boolean includeAll, View view) {
        this.editor = editor;
        this.musicSets = musicSets;
        this.includeAll = includeAll;
        this.anchorView = view;
    }

    @Override
    public void run() {
        List<Music> musics = MusicFormatter.collectMusics(musicSets, includeAll);
        // With no tracks, only a toast is shown and no action runs.
        if (musics.isEmpty()) {
            ToastUtil.show(editor, R.string.select_musics_empty);
        } else {
            editor.runOnUiThread(new ResultDispatchTask(this, musics));
        }
    }
}
