package com.prisario.music.activity;

import android.view.View;

/**
 * The back arrow of the "add songs" screen: leaves the screen without adding anything.
 */
class AddMusicNavigationListener implements View.OnClickListener {
    private final ActivityAddMusic activity;

    AddMusicNavigationListener(ActivityAddMusic activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
