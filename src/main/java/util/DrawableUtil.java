package util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

/**
 * Builds the plain shape, state and ripple drawables the themed views use as backgrounds. Where a
 * pressed colour is given, it is drawn over the normal one, so a translucent pressed colour
 * darkens or lightens the normal colour.
 */
public class DrawableUtil {
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};

    private DrawableUtil() {
    }

    private static int dp(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private static Drawable pressedSelector(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, new LayerDrawable(new Drawable[]{normal.getConstantState().newDrawable(), pressed}));
        drawable.addState(new int[0], normal);
        return drawable;
    }

    /**
     * A seek-bar track: a background layer and a progress layer clipped to the progress, with
     * rounded ends of the given radius in pixels.
     */
    public static Drawable createProgressDrawable(int bgColor, int progressColor, int radius) {
        Drawable background = shape(bgColor, radius);
        Drawable progress = new ClipDrawable(shape(progressColor, radius), Gravity.START, ClipDrawable.HORIZONTAL);
        return createLayerDrawable(background, progress);
    }

    /**
     * A rectangle in the normal colour, with the pressed colour over it while pressed.
     */
    public static Drawable createRectDrawable(int normal, int pressed) {
        return pressedSelector(new ColorDrawable(normal), new ColorDrawable(pressed));
    }

    /**
     * A rounded rectangle in the normal colour, with the pressed colour over it while pressed.
     */
    public static Drawable createRoundRect(int normal, int pressed, int radiusPx) {
        return pressedSelector(shape(normal, radiusPx), shape(pressed, radiusPx));
    }

    /**
     * A filled rounded rectangle.
     */
    public static Drawable createRoundDrawable(float radiusPx, int color) {
        return shape(color, radiusPx);
    }

    /**
     * A filled rounded rectangle with a 1dp outline.
     */
    public static Drawable createRoundDrawable(int fill, int stroke, int radiusPx) {
        GradientDrawable drawable = shape(fill, radiusPx);
        drawable.setStroke(dp(1), stroke);
        return drawable;
    }

    /**
     * A rounded rectangle with an outline of the given width.
     */
    public static Drawable createStrokeDrawable(int radiusPx, int strokeWidthPx, int strokeColor, int fillColor) {
        GradientDrawable drawable = shape(fillColor, radiusPx);
        drawable.setStroke(strokeWidthPx, strokeColor);
        return drawable;
    }

    /**
     * A rounded rectangle filled with color and outlined in the pressed colour; while pressed it
     * is filled with the pressed colour.
     */
    public static Drawable createRoundRectStroke(int color, int pressed) {
        GradientDrawable normal = shape(color, dp(4));
        normal.setStroke(dp(1), pressed);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, shape(pressed, dp(4)));
        drawable.addState(new int[0], normal);
        return drawable;
    }

    /**
     * A ripple in the ripple colour over the normal colour.
     */
    public static Drawable createRippleDrawable(int normal, int ripple) {
        Drawable content = Color.alpha(normal) == 0 ? null : new ColorDrawable(normal);
        return new RippleDrawable(ColorStateList.valueOf(ripple), content, new ColorDrawable(Color.WHITE));
    }

    /**
     * A rounded panel with a 1dp outline.
     */
    public static Drawable createGradientDrawable(int fill, int stroke) {
        GradientDrawable drawable = shape(fill, dp(8));
        drawable.setStroke(dp(1), stroke);
        return drawable;
    }

    /**
     * A seek bar's progress drawable: the track under the progress, with the layer ids a bar
     * finds them by.
     */
    public static Drawable createLayerDrawable(Drawable bottom, Drawable top) {
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{bottom, top});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    /**
     * A round button in the colour, with the overlay colour over it while pressed.
     */
    public static Drawable createButtonBackground(int color, int overlay) {
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.OVAL);
        normal.setColor(color);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.OVAL);
        pressed.setColor(overlay);
        return pressedSelector(normal, pressed);
    }

    /**
     * The rounded background of a group of setting rows.
     */
    public static Drawable createGroupBackground(int radiusPx, int color) {
        return shape(color, radiusPx);
    }

    /**
     * A rounded background colour with the cover colour laid over it.
     */
    public static Drawable createBackgroundDrawable(int cover, int bg, int radiusPx) {
        return new LayerDrawable(new Drawable[]{shape(bg, radiusPx), shape(cover, radiusPx)});
    }
}
