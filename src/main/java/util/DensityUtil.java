package util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Unit conversions for sizes given in dp or sp.
 */
public class DensityUtil {

    private DensityUtil() {
    }

    /**
     * Pixels for the dp value, rounded.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Pixels for the sp value, rounded; follows the user's font scale.
     */
    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Pixels for the dp value as an offset: the fraction is dropped instead of rounded.
     */
    public static int dpOffset(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The baseline y at which text drawn with the paint is centred vertically on centerY.
     */
    public static float centerTextBaseline(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return centerY - (metrics.ascent + metrics.descent) / 2;
    }
}
