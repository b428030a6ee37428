package app.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisario.music.model.theme.PictureColorTheme;

import theme.Theme;
import utils.AppContext;

/**
 * Stores the selected theme, the custom picture paths and the accent and night-mode flags.
 */
public class ThemePreferences {
    private static final String KEY_CUSTOM_PATHS = "custom_theme_paths";
    private static final String KEY_USE_DEFAULT = "use_default";
    private static final String KEY_ACCENT_CHANGED = "accent_changed";
    private static final String KEY_SAVED = "theme_saved";
    private static final String KEY_ID = "theme_id";
    private static final String KEY_DARK = "theme_dark";
    private static final String KEY_DEFAULT_COLOR = "theme_default_color";
    private static final String KEY_ACCENT_COLOR = "theme_accent_color";
    private static final String KEY_PRESET_ACCENT = "theme_preset_accent";
    private static final String KEY_PATH = "theme_path";
    private static final String KEY_THUMB = "theme_thumb";
    private static final String KEY_TINT = "theme_tint";
    private static final String KEY_SIZE = "theme_size";
    private static final String KEY_SKIN_SERVER = "skin_server";
    private static volatile ThemePreferences instance;
    private final SharedPreferences preferences;

    private ThemePreferences() {
        preferences = AppContext.getInstance().getApplication().getSharedPreferences("theme", Context.MODE_PRIVATE);
    }

    public static ThemePreferences getInstance() {
        if (instance == null) {
            synchronized (ThemePreferences.class) {
                if (instance == null) {
                    instance = new ThemePreferences();
                }
            }
        }
        return instance;
    }

    public void saveCustomThemePaths(String paths) {
        preferences.edit().putString(KEY_CUSTOM_PATHS, paths).apply();
    }

    public String getCustomThemePaths() {
        return preferences.getString(KEY_CUSTOM_PATHS, "");
    }

    /**
     * True once the user picked an accent other than the theme's own; getSavedColor is that one.
     */
    public boolean hasSavedColor() {
        return preferences.getBoolean(KEY_ACCENT_CHANGED, false) && preferences.contains(KEY_DEFAULT_COLOR);
    }

    public int getSavedColor() {
        return preferences.getInt(KEY_DEFAULT_COLOR, ThemeManager.defaultTheme.getDefaultColor());
    }

    public void saveAccentChanged(boolean changed) {
        preferences.edit().putBoolean(KEY_ACCENT_CHANGED, changed).apply();
    }

    public void saveUseDefault(boolean useDefault) {
        preferences.edit().putBoolean(KEY_USE_DEFAULT, useDefault).apply();
    }

    public boolean isUseDefault() {
        return preferences.getBoolean(KEY_USE_DEFAULT, false);
    }

    /**
     * The address the web skins of skin/skin.xml are downloaded from, e.g. "http://host:port";
     * empty while none is set.
     */
    public String getSkinServer() {
        return preferences.getString(KEY_SKIN_SERVER, "");
    }

    /**
     * Keeps the theme's id, flag, colours and preset accent, and for a picture theme its paths, tint and blur.
     */
    public void saveTheme(Theme theme) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SAVED, true);
        editor.putInt(KEY_DEFAULT_COLOR, theme.getDefaultColor());
        editor.putBoolean(KEY_DARK, theme.isDark());
        editor.putInt(KEY_PRESET_ACCENT, theme.getDefaultAccentColor());
        if (theme instanceof ColorTheme) {
            ColorTheme colorTheme = (ColorTheme) theme;
            editor.putInt(KEY_ID, colorTheme.getThemeId());
            editor.putInt(KEY_ACCENT_COLOR, colorTheme.accentColor);
        } else {
            editor.putInt(KEY_ACCENT_COLOR, theme.getAccentColor());
        }
        if (theme instanceof PictureColorTheme) {
            PictureColorTheme pictureTheme = (PictureColorTheme) theme;
            editor.putString(KEY_PATH, pictureTheme.getImagePath());
            editor.putString(KEY_THUMB, pictureTheme.getThumbPath());
            editor.putInt(KEY_TINT, pictureTheme.getTintColor());
            editor.putInt(KEY_SIZE, pictureTheme.getSize());
        } else {
            editor.remove(KEY_PATH).remove(KEY_THUMB).remove(KEY_TINT).remove(KEY_SIZE);
        }
        editor.apply();
    }

    /**
     * Rebuilds the saved theme, or the default theme when none was saved. A picture theme gets
     * its pictures loaded, so the first screen after a restart shows them.
     */
    public Theme getSavedTheme() {
        if (!preferences.getBoolean(KEY_SAVED, false)) {
            return ThemeManager.createDefaultTheme();
        }
        int id = preferences.getInt(KEY_ID, 0);
        int defaultColor = preferences.getInt(KEY_DEFAULT_COLOR, ThemeManager.defaultTheme.getDefaultColor());
        int accentColor = preferences.getInt(KEY_ACCENT_COLOR, 0);
        // Built with the colour it came with, then given the one the user picked.
        int presetAccent = preferences.getInt(KEY_PRESET_ACCENT, accentColor);
        String path = preferences.getString(KEY_PATH, null);
        if (path != null) {
            PictureColorTheme theme = new PictureColorTheme(id, defaultColor, presetAccent,
                    preferences.getString(KEY_THUMB, path), path);
            theme.setAccentColor(accentColor);
            theme.setTintColor(preferences.getInt(KEY_TINT, theme.getTintColor()));
            theme.setSize(preferences.getInt(KEY_SIZE, 0));
            theme.isAvailable(AppContext.getInstance().getApplication());
            return theme;
        }
        ColorTheme theme = new ColorTheme(id, preferences.getBoolean(KEY_DARK, true), defaultColor, presetAccent);
        theme.setAccentColor(accentColor);
        return theme;
    }
}
