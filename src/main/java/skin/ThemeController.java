package skin;

import theme.Theme;

/**
 * Selects the current theme and hands out the default view styler.
 */
public interface ThemeController {

    ViewThemeCallback getViewApplier();

    void applyTheme(Theme theme);

    Theme getCurrentTheme();
}
