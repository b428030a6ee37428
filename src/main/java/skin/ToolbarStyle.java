package skin;

import android.graphics.Color;

import app.theme.ColorTheme;
import theme.Theme;

/**
 * The toolbar look used over image headers, whatever the current theme: white title and icons
 * on a transparent bar.
 */
public class ToolbarStyle {
    public static final Theme DEFAULT = new ColorTheme(0, false, Color.WHITE, Color.WHITE) {
        @Override
        public int getToolbarColor() {
            return Color.TRANSPARENT;
        }
    };
}
