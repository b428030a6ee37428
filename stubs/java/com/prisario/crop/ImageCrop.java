// Stands in for the maker's image-crop library (com.prisario.crop), which cannot be had: a builder
// that starts ImageCropActivity, written from this app's calls. The activity crops the centre of
// the picture to the asked aspect ratio, scales it down to the maximum result size and writes it
// to the destination.
package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds and starts a crop of one picture; the result comes back to the activity under the
 * request code, with the written picture in {@link #getOutput}.
 */
public class ImageCrop {
    static final String EXTRA_INPUT = "com.prisario.crop.InputUri";
    static final String EXTRA_OUTPUT = "com.prisario.crop.OutputUri";
    static final String EXTRA_RATIO_X = "com.prisario.crop.AspectRatioX";
    static final String EXTRA_RATIO_Y = "com.prisario.crop.AspectRatioY";
    static final String EXTRA_MAX_WIDTH = "com.prisario.crop.MaxSizeX";
    static final String EXTRA_MAX_HEIGHT = "com.prisario.crop.MaxSizeY";
    static final String EXTRA_STATUS_BAR_HEIGHT = "com.prisario.crop.StatusBarHeight";
    static final String EXTRA_SCREEN_HEIGHT = "com.prisario.crop.ScreenHeight";

    private final Intent intent = new Intent();

    private ImageCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT, source);
        intent.putExtra(EXTRA_OUTPUT, destination);
    }

    public static ImageCrop of(Uri source, Uri destination) {
        return new ImageCrop(source, destination);
    }

    public ImageCrop withAspectRatio(int x, int y) {
        intent.putExtra(EXTRA_RATIO_X, x);
        intent.putExtra(EXTRA_RATIO_Y, y);
        return this;
    }

    public ImageCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_WIDTH, width);
        intent.putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public ImageCrop withOptions(Options options) {
        intent.putExtra(EXTRA_STATUS_BAR_HEIGHT, options.statusBarHeight);
        intent.putExtra(EXTRA_SCREEN_HEIGHT, options.screenHeight);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        intent.setClass(activity, ImageCropActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The written picture of a successful crop, or null.
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    /**
     * How the crop screen fits the device.
     */
    public static class Options {
        int statusBarHeight;
        int screenHeight;

        public Options() {
        }

        /** Space kept free above the screen's content. */
        public void setStatusBarHeight(int height) {
            statusBarHeight = height;
        }

        /** The preview is never taller than this. */
        public void setScreenHeight(int height) {
            screenHeight = height;
        }
    }
}
