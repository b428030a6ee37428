package com.prisario.music.activity;

import android.view.View;

/**
 * The back arrow of the lyric file chooser: goes up one folder, or leaves at the top.
 */
class LrcBrowseNavigationListener implements View.OnClickListener {
    private final ActivityLrcBrowse activity;

    LrcBrowseNavigationListener(ActivityLrcBrowse activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
