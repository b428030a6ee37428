package com.prisario.music.activity;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import data.MusicManager;
import util.BackgroundExecutor;

/**
 * Loads the songs of the chosen source (set id -1 all songs, -2 recently played) and the songs
 * the target set already holds, then shows them on the main thread.
 */
class AddMusicLoadTask implements Runnable {
    private final ActivityAddMusic activity;
    private final int sortId;

    AddMusicLoadTask(ActivityAddMusic activity, int sortId) {
        this.activity = activity;
        this.sortId = sortId;
    }

    @Override
    public void run() {
        final List<Music> musics = MusicManager.getInstance().getMusicList(sortId);
        final List<Music> disabled = MusicManager.getInstance().getDisabledMusics(activity.musicSet);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.disabledMusics.clear();
                activity.disabledMusics.addAll(disabled);
                // Songs that became part of the target set no longer count as chosen.
                activity.selectedMusics.removeAll(disabled);
                activity.adapter.setData(new MusicSet(sortId), musics);
            }
        });
    }
}
