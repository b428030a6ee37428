package skin;

import android.view.View;

import theme.Theme;

/**
 * Styles one view by the tag it carries in its layout.
 */
public interface ViewThemeCallback {

    /**
     * Returns true when the view was styled here, false to let ThemeViewApplier style it.
     */
    boolean bindTaggedView(Theme theme, Object tag, View view);
}
