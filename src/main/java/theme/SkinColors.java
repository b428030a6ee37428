package theme;

import android.content.res.ColorStateList;

import androidx.core.graphics.ColorUtils;

import app.theme.ColorTheme;
import app.theme.ThemeManager;
import util.TintUtil;

/**
 * Fixed colours that depend only on whether a theme is light, dark or a picture.
 */
public class SkinColors {

    /**
     * The colour of an unchecked control: grey on a white background, half white otherwise.
     */
    public static int getSkinColor(boolean dark) {
        return dark ? 0xFFD4D4D4 : 0x80FFFFFF;
    }

    /**
     * Unchecked, checked (the accent) and disabled tints of a select box.
     */
    public static ColorStateList getSelectBoxTint(Theme theme) {
        int boxColor = theme instanceof ColorTheme ? ((ColorTheme) theme).getSelectBoxColor() : getSkinColor(theme.isDark());
        return TintUtil.createColorStateList(boxColor, theme.getAccentColor(),
                ColorUtils.setAlphaComponent(boxColor, 0x4D));
    }

    /**
     * The normal colour of a dialog control. Picture themes have dark dialogs; a plain theme (type
     * 0) has the dialogs of its own background, as the current theme tells.
     */
    public static int getActiveColor(int themeType) {
        return isLightDialog(themeType) ? 0x8A000000 : 0xB3FFFFFF;
    }

    public static int getInactiveColor(int themeType) {
        return isLightDialog(themeType) ? 0x42000000 : 0x4DFFFFFF;
    }

    private static boolean isLightDialog(int themeType) {
        return themeType == 0 && ThemeManager.getInstance().getCurrentTheme().isDark();
    }
}
