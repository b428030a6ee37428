package ui;

import android.graphics.Color;

/**
 * Rules for colours taken from a picture.
 */
public class ColorRules {

    /**
     * True for colours that must not become the theme colour: greys (white and black included),
     * whose saturation is too low to tint anything, and colours too dark to tell from black.
     */
    public static boolean isExcluded(int rgb) {
        float[] hsv = new float[3];
        Color.colorToHSV(rgb, hsv);
        return hsv[1] < 0.15f || hsv[2] < 0.12f;
    }
}
