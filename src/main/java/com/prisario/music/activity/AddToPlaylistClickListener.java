package com.prisario.music.activity;

import android.view.View;

/**
 * The add button of the "add to list" screen: adds the songs to the checked playlists.
 */
class AddToPlaylistClickListener implements View.OnClickListener {
    private final ActivityAddToPlayList activity;

    AddToPlaylistClickListener(ActivityAddToPlayList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActivityAddToPlayList.submitSelection(activity);
    }
}
