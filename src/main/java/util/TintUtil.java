package util;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Colour state lists and state drawables for tinting icons, texts and backgrounds.
 */
public class TintUtil {
    public static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    public static final int[] STATE_CHECKED = {android.R.attr.state_checked};
    public static final int[] STATE_DEFAULT = {};

    private TintUtil() {
    }

    /**
     * The selected colour while selected, the normal colour otherwise.
     */
    public static ColorStateList createColorStateList(int normal, int selected) {
        return new ColorStateList(new int[][]{STATE_SELECTED, STATE_DEFAULT}, new int[]{selected, normal});
    }

    /**
     * Like the two-colour list, with the disabled colour while disabled.
     */
    public static ColorStateList createColorStateList(int normal, int selected, int disabled) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_SELECTED, STATE_DEFAULT},
                new int[]{disabled, selected, normal});
    }

    public static ColorStateList createStateTint(int normal, int pressed, int selected) {
        return new ColorStateList(new int[][]{STATE_PRESSED, STATE_SELECTED, STATE_DEFAULT},
                new int[]{pressed, selected, normal});
    }

    public static ColorStateList createEnabledColorList(int enabled, int disabled) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_DEFAULT}, new int[]{disabled, enabled});
    }

    public static ColorStateList createSelectedColorList(int selected, int normal) {
        return createColorStateList(normal, selected);
    }

    /**
     * The disabled drawable (when given) while disabled, the selected one while selected, the
     * normal one otherwise.
     */
    public static Drawable createSelectorDrawable(Drawable selected, Drawable normal, Drawable disabledOrNull) {
        StateListDrawable drawable = new StateListDrawable();
        if (disabledOrNull != null) {
            drawable.addState(STATE_DISABLED, disabledOrNull);
        }
        drawable.addState(STATE_SELECTED, selected);
        drawable.addState(STATE_DEFAULT, normal);
        return drawable;
    }

    /**
     * The highlight colour while pressed or selected, the normal colour otherwise.
     */
    public static Drawable createTintDrawable(int color, int highlight) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, new ColorDrawable(highlight));
        drawable.addState(STATE_SELECTED, new ColorDrawable(highlight));
        drawable.addState(STATE_DEFAULT, new ColorDrawable(color));
        return drawable;
    }
}
