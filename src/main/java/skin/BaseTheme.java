package skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import theme.Theme;

/**
 * Derives every colour of a theme from a few basic ones. Subclasses give the type, the dark flag
 * (true means a white background), the default, accent and background colours and the
 * background drawables; the rest follows from them unless a subclass overrides it.
 */
public abstract class BaseTheme implements Theme {
    /**
     * The colours and background the theme was defined with, before the user changed them.
     */
    protected int presetAccentColor;
    protected int presetThemeColor;
    protected boolean isActivityWhite;
    private int themeColor;
    private boolean themeColorSet;

    @Override
    public abstract int getType();

    @Override
    public abstract boolean isAvailable(Context context);

    @Override
    public abstract boolean isDark();

    @Override
    public abstract int getDefaultColor();

    @Override
    public abstract void setDefaultColor(int color);

    @Override
    public abstract int getAccentColor();

    @Override
    public abstract int getBackgroundColor();

    @Override
    public abstract Drawable getBackgroundDrawable();

    @Override
    public abstract Drawable getPopupDrawable();

    @Override
    public abstract Drawable getPopupBackground();

    /**
     * The accent that "reset to default" goes back to.
     */
    @Override
    public int getDefaultAccentColor() {
        return presetAccentColor != 0 ? presetAccentColor : getAccentColor();
    }

    /**
     * The main colour: the one set with setThemeColor, otherwise the default colour.
     */
    @Override
    public int getThemeColor() {
        return themeColorSet ? themeColor : getDefaultColor();
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        this.themeColorSet = true;
    }

    @Override
    public int getPrimaryColor() {
        return getAccentColor();
    }

    @Override
    public int getSecondaryColor() {
        return getExtraTextColor();
    }

    @Override
    public boolean isDarkTheme() {
        return isDark();
    }

    @Override
    public boolean isDarkText() {
        return isDark();
    }

    @Override
    public boolean isDarkList() {
        return isDark();
    }

    @Override
    public boolean isLightTheme() {
        return !isDark();
    }

    @Override
    public boolean isLightStyle() {
        return !isDark();
    }

    @Override
    public boolean isPopupDark() {
        return isDark();
    }

    /**
     * Picture themes let the picture show through bars and plates.
     */
    @Override
    public boolean isTransparentStyle() {
        return !isPlainBackground();
    }

    @Override
    public boolean isPlainBackground() {
        return getType() == 0;
    }

    @Override
    public boolean isBottomDividerEnabled() {
        return isPlainBackground();
    }

    /**
     * Dark text goes with dark status-bar icons.
     */
    @Override
    public boolean isLightStatusBar() {
        return isDarkText();
    }

    @Override
    public int getTextColor() {
        return isDark() ? 0xDE000000 : Color.WHITE;
    }

    @Override
    public int getExtraTextColor() {
        return isDark() ? 0x8A000000 : 0xB3FFFFFF;
    }

    @Override
    public int getTitleColor() {
        return getTextColor();
    }

    @Override
    public int getItemTextColor() {
        return getTextColor();
    }

    @Override
    public int getItemTextExtraColor() {
        return getExtraTextColor();
    }

    @Override
    public int getItemTextDisableColor() {
        return isDark() ? 0x42000000 : 0x4DFFFFFF;
    }

    @Override
    public int getDialogTextColor() {
        return getTextColor();
    }

    @Override
    public int getDialogItemColor() {
        return isDark() ? 0x1A000000 : 0x1AFFFFFF;
    }

    @Override
    public int getEditTextColor() {
        return getTextColor();
    }

    @Override
    public int getHintColor() {
        return isDark() ? 0x61000000 : 0x80FFFFFF;
    }

    @Override
    public int getToolbarColor() {
        return getTitleBarColor();
    }

    @Override
    public int getTitleBarColor() {
        return getBackgroundColor();
    }

    /**
     * The bar behind the mini player.
     */
    public int getTitleBackgroundColor() {
        return getCardColor();
    }

    @Override
    public int getItemBackgroundColor() {
        return getOverlayColor();
    }

    @Override
    public int getCardColor() {
        return getBackgroundColor();
    }

    @Override
    public int getOverlayColor() {
        return isDark() ? 0x26000000 : 0x26FFFFFF;
    }

    @Override
    public int getShadowColor() {
        return isDark() ? 0 : 0x33000000;
    }

    @Override
    public int getDividerColor() {
        return isDark() ? 0x1F000000 : 0x1FFFFFFF;
    }

    @Override
    public int getRecyclerDividerColor() {
        return isDark() ? 0x14000000 : 0x14FFFFFF;
    }

    @Override
    public int getStrokeColor() {
        return isDark() ? 0 : 0x26000000;
    }

    @Override
    public int getIconColor() {
        return getTitleColor();
    }

    @Override
    public int getPressedColor() {
        return isDark() ? 0x1A000000 : 0x1AFFFFFF;
    }

    @Override
    public int getRippleColor() {
        return isDark() ? 0x33000000 : 0x33FFFFFF;
    }

    @Override
    public int getHighlightColor() {
        return getPressedColor();
    }

    @Override
    public int getAppWallColor() {
        return getPressedColor();
    }

    /**
     * The colour the title bar is filled with; equal to the accent when the bar is coloured.
     */
    @Override
    public int getColorMode() {
        return getTitleBarColor();
    }

    /**
     * Compared with getBaseStyle: equal when the title bar has the page's own colour.
     */
    @Override
    public int getStyle() {
        return getTitleBarColor();
    }

    @Override
    public int getBaseStyle() {
        return getBackgroundColor();
    }

    @Override
    public Drawable getCardDrawable() {
        return new ColorDrawable(getCardColor());
    }

    @Override
    public Drawable getDialogBackground() {
        return getCardDrawable();
    }

    /**
     * True for a theme that is only being looked at and is not one of the saved choices.
     */
    public boolean isPreview() {
        return false;
    }
}
