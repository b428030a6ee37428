package com.prisario.music.activity;

import androidx.fragment.app.Fragment;

import base.BaseFragment;
import music.mp3.audioplayer.R;

/**
 * Hands the related-album screen's floating button to the page shown in its container, or
 * detaches it when that page is not one of the app's fragments.
 */
class RelativeAlbumFloatButtonRunnable implements Runnable {
    private final ActivityRelativeAlbum activity;

    RelativeAlbumFloatButtonRunnable(ActivityRelativeAlbum activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).setupFloatingButton(activity.floatButton, null);
        } else {
            activity.floatButton.attach(null, null);
        }
    }
}
