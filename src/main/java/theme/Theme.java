package theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The colours and drawables of one look of the app. Colours are ARGB ints. The names follow
 * ColorTheme: isDark and its siblings are true for the white background, isLight* for the dark one.
 */
public interface Theme {

    /**
     * 0 plain colour, 2 skin from assets, 3 local picture, 4 downloaded picture.
     */
    int getType();

    /**
     * Loads what the theme needs, such as its pictures, and tells whether it can be shown.
     */
    boolean isAvailable(Context context);

    int getDefaultColor();

    void setDefaultColor(int color);

    int getAccentColor();

    int getDefaultAccentColor();

    int getThemeColor();

    int getPrimaryColor();

    int getSecondaryColor();

    boolean isDark();

    boolean isDarkTheme();

    boolean isDarkText();

    boolean isDarkList();

    boolean isLightTheme();

    boolean isLightStyle();

    boolean isPopupDark();

    boolean isTransparentStyle();

    boolean isPlainBackground();

    boolean isBottomDividerEnabled();

    boolean isLightStatusBar();

    int getTextColor();

    int getExtraTextColor();

    int getTitleColor();

    int getItemTextColor();

    int getItemTextExtraColor();

    int getItemTextDisableColor();

    int getDialogTextColor();

    int getDialogItemColor();

    int getEditTextColor();

    int getHintColor();

    int getToolbarColor();

    int getTitleBarColor();

    int getBackgroundColor();

    int getItemBackgroundColor();

    int getCardColor();

    int getOverlayColor();

    int getShadowColor();

    int getDividerColor();

    int getRecyclerDividerColor();

    int getStrokeColor();

    int getIconColor();

    int getPressedColor();

    int getRippleColor();

    int getHighlightColor();

    int getAppWallColor();

    int getColorMode();

    int getStyle();

    int getBaseStyle();

    Drawable getBackgroundDrawable();

    Drawable getCardDrawable();

    Drawable getPopupDrawable();

    Drawable getPopupBackground();

    Drawable getDialogBackground();
}
