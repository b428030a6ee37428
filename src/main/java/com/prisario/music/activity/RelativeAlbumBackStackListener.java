package com.prisario.music.activity;

import androidx.fragment.app.FragmentManager;

/**
 * Another page came to the front of the related-album screen, so the floating button is bound to
 * it again.
 */
class RelativeAlbumBackStackListener implements FragmentManager.OnBackStackChangedListener {
    private final ActivityRelativeAlbum activity;

    RelativeAlbumBackStackListener(ActivityRelativeAlbum activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        activity.refreshFloatingButton();
    }
}
