package com.prisario.music.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import skin.ViewThemeCallback;
import theme.SkinColors;
import theme.Theme;

/**
 * Themes the "add songs" screen: the select-all box and the row check marks take the select-box
 * colours of the theme the screen was given; every other tag is styled as on any screen.
 */
class AddMusicThemeCallback implements ViewThemeCallback {
    private final ActivityAddMusic activity;
    private final Theme theme;

    AddMusicThemeCallback(ActivityAddMusic activity, Theme theme) {
        this.activity = activity;
        this.theme = theme;
    }

    @Override
    public boolean bindTaggedView(Theme currentTheme, Object tag, View view) {
        if (("selectAll".equals(tag) || "selectBox".equals(tag)) && view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, SkinColors.getSelectBoxTint(theme));
            return true;
        }
        return activity.bindTaggedView(theme, tag, view);
    }
}
