package com.prisario.music.activity;

import android.view.View;

import skin.ViewThemeCallback;
import theme.Theme;

/**
 * Themes the lyric file chooser and its rows through the screen's own tag handling.
 */
class LrcBrowseThemeCallback implements ViewThemeCallback {
    private final ActivityLrcBrowse activity;

    LrcBrowseThemeCallback(ActivityLrcBrowse activity) {
        this.activity = activity;
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        return activity.bindTaggedView(theme, tag, view);
    }
}
