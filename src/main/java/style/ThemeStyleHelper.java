package style;

import android.content.Context;

import music.mp3.audioplayer.R;
import theme.Theme;

/**
 * Picks the activity style that matches a theme: the light one for themes with a white
 * background, the dark one for the rest.
 */
public class ThemeStyleHelper {

    public static int getStyle(Context context, Theme theme) {
        return theme.isDark() ? R.style.AppTheme_Light : R.style.AppTheme_Dark;
    }
}
