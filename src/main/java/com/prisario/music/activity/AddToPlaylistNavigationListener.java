package com.prisario.music.activity;

import android.view.View;

/**
 * The back arrow of the "add to list" screen: leaves the screen without adding anything.
 */
class AddToPlaylistNavigationListener implements View.OnClickListener {
    private final ActivityAddToPlayList activity;

    AddToPlaylistNavigationListener(ActivityAddToPlayList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
