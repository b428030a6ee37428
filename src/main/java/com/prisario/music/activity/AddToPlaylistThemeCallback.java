package com.prisario.music.activity;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import skin.ViewThemeCallback;
import theme.SkinColors;
import theme.Theme;
import util.DensityUtil;
import util.DrawableUtil;
import util.TintUtil;
import util.ViewUtil;

/**
 * Themes the "add to list" screen: the add button ("themeStrokeButton") is outlined in the theme
 * colour and filled once a playlist is checked, and the row check marks take the select-box
 * colours. Other tags are left to the common styling.
 */
class AddToPlaylistThemeCallback implements ViewThemeCallback {
    private final ActivityAddToPlayList activity;

    AddToPlaylistThemeCallback(ActivityAddToPlayList activity) {
        this.activity = activity;
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        if ("themeStrokeButton".equals(tag) && view instanceof TextView) {
            int radius = DensityUtil.dpToPx(view.getContext(), 4);
            StateListDrawable background = new StateListDrawable();
            background.addState(TintUtil.STATE_SELECTED, DrawableUtil.createRoundDrawable(theme.getThemeColor(), theme.getThemeColor(), radius));
            background.addState(TintUtil.STATE_DEFAULT, DrawableUtil.createStrokeDrawable(radius,
                    DensityUtil.dpToPx(view.getContext(), 1.5f), theme.getThemeColor(), theme.getStrokeColor()));
            ViewUtil.setBackground(view, background);
            ((TextView) view).setTextColor(TintUtil.createColorStateList(theme.getThemeColor(), Color.WHITE));
            view.setSelected(activity.adapter != null && !activity.adapter.getSelectedSets().isEmpty());
            return true;
        }
        if ("selectBox".equals(tag) && view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, SkinColors.getSelectBoxTint(theme));
            return true;
        }
        return false;
    }
}
