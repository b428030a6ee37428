/*
 * Pairs a theme with what happened to it, given as one of the TYPE_ constants; replaceCustomTheme
 * returns it with TYPE_ADD or TYPE_UPDATE.
 */
package app.theme;

import theme.Theme;

public class ThemeChangeResult {
    public static int TYPE_ADD = 0;
    public static int TYPE_REMOVE = 1;
    public static int TYPE_UPDATE = 2;
    private Theme theme;
    private int type;

    public ThemeChangeResult(int type, Theme theme) {
        this.type = type;
        this.theme = theme;
    }

    public Theme getTheme() {
        return this.theme;
    }

    public int getType() {
        return this.type;
    }
}
