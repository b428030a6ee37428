package math;

/**
 * Number helpers.
 */
public class MathUtil {

    private MathUtil() {
    }

    /**
     * The value limited to the range min..max.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
