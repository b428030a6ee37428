/*
 * Handles the toolbar menu of ActivityAddMusic through the activity's toolbar, selectedMusics and
 * musicSet. Sort opens a SortPopupMenu anchored on the item's own toolbar view. Save shows a
 * waiting dialog, copies the selection and adds it to the target set in a BackgroundTask, then
 * hands the queue reload and finish to BackgroundExecutor.
 */
package com.prisario.music.activity;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import data.BackgroundTask;
import data.MusicManager;
import dialog.DialogUtil;
import helper.MusicSetFactory;
import music.mp3.audioplayer.R;
import player.MusicPlayer;
import popup.SortPopupMenu;
import util.BackgroundExecutor;

/**
 * The toolbar menu of the "add songs" screen: "sort" opens the sort orders of all songs, "save"
 * adds the checked songs to the target set and closes the screen.
 */
class AddMusicMenuListener implements Toolbar.OnMenuItemClickListener {
    private final ActivityAddMusic activity;

    AddMusicMenuListener(ActivityAddMusic activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sort_by:
                View anchor = activity.toolbar.findViewById(item.getItemId());
                // findViewById gives null when the item has no view in the toolbar, and then no
                // popup opens.
                if (anchor != null) {
                    new SortPopupMenu(activity, MusicSetFactory.getAllMusicSet(activity), false, true).show(anchor);
                }
                return true;
            case R.id.menu_save:
                DialogUtil.showLoadingDialog(activity, activity.getString(R.string.common_waiting));
                // A snapshot, so later changes to selectedMusics cannot affect the background
                // save.
                save(new ArrayList<Music>(activity.selectedMusics));
                return true;
            default:
                return false;
        }
    }

    private void save(final List<Music> musics) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                // An empty selection skips the database call and counts as not added.
                final boolean added = !musics.isEmpty()
                        && MusicManager.getInstance().addMusicsToSet(musics, activity.musicSet);
                // Songs added to the favourites (set 1) carry that set id, and the player learns
                // about it.
                if (added && activity.musicSet.getId() == 1) {
                    for (Music music : musics) {
                        music.setMusicSetId(1);
                    }
                    MusicPlayer.getInstance().updateMusics(musics);
                }
                // finish is called whether or not anything was added; the queue is reloaded only
                // after a successful add.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (added) {
                            MusicPlayer.getInstance().reloadQueue();
                        }
                        activity.finish();
                    }
                });
            }
        });
    }
}
