/*
 * Describes a flat-colour theme: a themeId, a dark flag and a default and an accent colour, from
 * which every getter derives its colours and drawables. Many appearance getters branch on the flag
 * through the overridable isDark(), while applyBackground and the shadow and stroke getters read
 * the field directly. Equality and hashing use the themeId alone, so changing colours never
 * changes a theme's identity in lists or sets.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import music.mp3.audioplayer.R;

import skin.BaseTheme;

import utils.AppContext;
import util.DensityUtil;

import util.ViewUtil;

public class ColorTheme extends BaseTheme {
    protected int themeId;
    /**
     * When true, getBackgroundColor returns white and isDarkText, isDarkList, isDarkTheme and
     * isPopupDark all return true, while isLightStyle returns false.
     */
    protected boolean dark;
    protected int defaultColor;
    protected int accentColor;

    /**
     * Leaves every field at zero: themeId 0, not dark, and both colours 0, so getAccentColor falls
     * back to a default colour of 0 until the setters run.
     */
    public ColorTheme() {
    }

    public ColorTheme(int themeId, boolean dark, int defaultColor, int accentColor) {
        this.themeId = themeId;
        this.dark = dark;
        this.defaultColor = defaultColor;
        this.accentColor = accentColor;
        // The colours the theme comes with; "Default" in the accent dialog goes back to them.
        this.presetThemeColor = defaultColor;
        this.presetAccentColor = accentColor;
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    /**
     * A flat theme has no blur: the plain background drawable is returned, a new one on each call.
     */
    public Drawable getBlurBackgroundDrawable() {
        return getBackgroundDrawable();
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(getBackgroundColor());
    }

    @Override
    public int getShadowColor() {
        return this.dark ? Color.TRANSPARENT : 855638016;
    }

    public int getStrokeColor() {
        return this.dark ? Color.TRANSPARENT : 637534208;
    }

    public String getImagePath() {
        return "";
    }

    public int getSettingBackgroundColor() {
        return this.isDark() ? -1052689 : -14145235;
    }

    @Override
    public boolean isDarkText() {
        return this.isDark();
    }

    @Override
    public boolean isDarkList() {
        return this.isDark();
    }

    @Override
    public boolean isDarkTheme() {
        return this.isDark();
    }

    @Override
    public boolean isDark() {
        return dark;
    }

    @Override
    public int getCardColor() {
        return getBackgroundColor();
    }

    @Override
    public Drawable getCardDrawable() {
        // A new ColorDrawable on each call, so a caller can change it without affecting other
        // views.
        return new ColorDrawable(getCardColor());
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getOverlayColor() {
        return this.isDark() ? 637534208 : 654311423;
    }

    @Override
    public boolean isPopupDark() {
        return this.isDark();
    }

    @Override
    public Drawable getPopupDrawable() {
        return AppContext.getInstance().getApplication().getResources().getDrawable(this.isPopupDark() ? R.drawable.popup_bg : R.drawable.popup_bg_night);
    }

    @Override
    public Drawable getPopupBackground() {
        return AppContext.getInstance().getApplication().getResources().getDrawable(this.isDarkTheme() ? R.drawable.popup_menu_day_bg : R.drawable.popup_menu_night_bg);
    }

    public int getSelectBoxColor() {
        return this.isDark() ? -2829100 : -2130706433;
    }

    public int getLeftMenuTextColor() {
        return this.isDark() ? -10461088 : -4210492;
    }

    public void applyBackground(ImageView imageView) {
        // A fresh drawable per call; only a theme with the dark flag gets a 1dp stroke around the
        // fill, and the other themes get the fill alone.
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (this.dark) {
            gradientDrawable.setStroke(DensityUtil.dpToPx(imageView.getContext(), 1.0f), 1291845632);
        }
        gradientDrawable.setColor(getBackgroundColor());
        ViewUtil.setBackground(imageView, gradientDrawable);
    }

    public int getBackgroundColor() {
        // Reads isDark() rather than the field, so a subclass that overrides isDark also changes
        // this colour; the flag selects white.
        return this.isDark() ? Color.WHITE : -14737372;
    }

    @Override
    public int getDefaultColor() {
        return this.defaultColor;
    }

    // Falls back to the default color while no accent color is set
    @Override
    public int getAccentColor() {
        return this.accentColor == 0 ? getDefaultColor() : this.accentColor;
    }

    public int getThemeId() {
        return this.themeId;
    }

    public void setDark(boolean dark) {
        this.dark = dark;
    }

    @Override
    public boolean isLightStyle() {
        return !this.isDark();
    }

    @Override
    public boolean isLightTheme() {
        // The flag is set for the white-background theme; its screens are the light ones.
        return this.dark;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    @Override
    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ColorTheme colorTheme = (ColorTheme) obj;
        // Only the themeId is compared, and getClass must match exactly, so a subclass instance
        // never equals a plain ColorTheme even with the same id, while two ColorThemes with id 0
        // but different colours are equal.
        return this.getThemeId() == colorTheme.getThemeId();
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which keeps it consistent with equals.
        return getThemeId();
    }
}
