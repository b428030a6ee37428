package com.prisario.music.view.square;

import android.view.View;

/**
 * Builds the sizing rules of the square views. A rule keeps one side as the parent gives it and
 * sets the other side from it by a ratio.
 */
public class SquareUtil {

    /**
     * Mode 0: the width is kept and the height is width x ratio.
     */
    public static final int MODE_WIDTH = 0;
    /**
     * Mode 1: the height is kept and the width is height x ratio.
     */
    public static final int MODE_HEIGHT = 1;

    private SquareUtil() {
    }

    public static SquareSize create(int mode, float ratio) {
        return new SquareSize(mode, ratio);
    }

    /**
     * A true square: height equals width.
     */
    public static SquareSize createDefault() {
        return new SquareSize(MODE_WIDTH, 1f);
    }

    /**
     * Reads a ratio written as a number ("0.5") or as width:height ("16:9", which gives 9/16).
     * Null, empty or unreadable text gives 1.
     */
    public static float parseRatio(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 1f;
        }
        try {
            int colon = text.indexOf(':');
            if (colon > 0) {
                float w = Float.parseFloat(text.substring(0, colon).trim());
                float h = Float.parseFloat(text.substring(colon + 1).trim());
                return w > 0 ? h / w : 1f;
            }
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 1f;
        }
    }

    /**
     * One sizing rule. measure takes the width and height the view was offered (measure specs or
     * plain sizes) and returns the exact measure specs {width, height} to measure with.
     */
    public static class SquareSize {
        private final int mode;
        private final float ratio;

        SquareSize(int mode, float ratio) {
            this.mode = mode;
            this.ratio = ratio;
        }

        public int[] measure(int widthSpec, int heightSpec) {
            int width = View.MeasureSpec.getSize(widthSpec);
            int height = View.MeasureSpec.getSize(heightSpec);
            if (mode == MODE_HEIGHT) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width * ratio);
            }
            return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
        }
    }
}
