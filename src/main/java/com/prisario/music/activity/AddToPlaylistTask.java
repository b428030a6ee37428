package com.prisario.music.activity;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import data.MusicManager;
import music.mp3.audioplayer.R;
import player.MusicPlayer;
import util.BackgroundExecutor;
import util.ToastUtil;

/**
 * Adds the screen's songs to the chosen playlists on a worker thread, then tells the result and
 * closes the screen.
 */
class AddToPlaylistTask implements Runnable {
    private final ActivityAddToPlayList activity;
    private final ArrayList<MusicSet> playlists;

    AddToPlaylistTask(ActivityAddToPlayList activity, ArrayList<MusicSet> playlists) {
        this.activity = activity;
        this.playlists = playlists;
    }

    @Override
    public void run() {
        List<Music> musics = new ArrayList<Music>(activity.selectedMusics);
        final boolean added = MusicManager.getInstance().addMusicsToSets(musics, playlists);
        // Songs added to the favourites (set 1) carry that set id, and the player learns about it.
        if (playlists.contains(new MusicSet(1))) {
            for (Music music : musics) {
                music.setMusicSetId(1);
            }
            MusicPlayer.getInstance().updateMusics(musics);
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(activity, added ? R.string.succeed : R.string.list_contains_music);
                MusicPlayer.getInstance().reloadQueue();
                activity.finish();
            }
        });
    }
}
