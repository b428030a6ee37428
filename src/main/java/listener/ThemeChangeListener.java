package listener;

import theme.Theme;

/**
 * Told on the main thread when another theme is selected or the current one changes.
 */
public interface ThemeChangeListener {

    void onThemeChanged(Theme theme);
}
