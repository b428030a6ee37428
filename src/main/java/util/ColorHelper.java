package util;

/**
 * Colour checks shared by the themes.
 */
public class ColorHelper {

    /**
     * -1 marks a colour that was never set, so it does not count as a colour.
     */
    public static boolean isValidColor(int color) {
        return color != -1;
    }
}
