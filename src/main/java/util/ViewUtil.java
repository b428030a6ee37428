package util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small view helpers: background, visibility, enabled and selected states.
 */
public class ViewUtil {

    private ViewUtil() {
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * GONE when gone is true, VISIBLE otherwise.
     */
    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    /**
     * INVISIBLE when invisible is true, VISIBLE otherwise.
     */
    public static void setInvisible(View view, boolean invisible) {
        view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Enables or disables the view and every view inside it.
     */
    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Like setEnabled, and dims the view to half opacity while it is disabled.
     */
    public static void setEnabledAlpha(View view, boolean enabled) {
        setEnabled(view, enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    public static void setSelected(View view, boolean selected) {
        view.setSelected(selected);
    }

    /**
     * Colours the view's background with the colour; a view without a background gets a plain
     * one in that colour.
     */
    public static void tintBackground(View view, int color) {
        Drawable background = view.getBackground();
        if (background == null) {
            view.setBackground(new ColorDrawable(color));
        } else {
            background = background.mutate();
            background.setTint(color);
            view.setBackground(background);
        }
    }
}
