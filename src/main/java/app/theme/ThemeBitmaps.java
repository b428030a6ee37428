/*
 * Loads a picture theme's image at screen size with a blur, and picks a darkened background colour
 * from a bitmap. loadBlurredBackground shrinks the target size as the blur grows, chooses the
 * asset or file scheme and the path from the theme type, and hands the options to ImageLoader; any
 * exception yields null. getDominantColor accepts such a null bitmap and returns its fallback.
 */
package app.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.prisario.music.model.theme.PictureColorTheme;

import ui.ColorRules;

import loader.ImageLoader;
import loader.ImageOptions;

import image.BlurTransformation;

import download.DownloadManager;

import androidx.palette.graphics.Palette;

import java.util.List;

import util.ScreenUtil;

public class ThemeBitmaps {

    public static Bitmap loadBlurredBackground(Context context, PictureColorTheme theme, int blurRadius) {
        try {
            int targetWidth = ScreenUtil.getScreenWidth(context);
            int targetHeight = ScreenUtil.getScreenHeight(context);

            // Blurred images are decoded smaller, keeping the screen's aspect ratio
            if (blurRadius > 0) {
                float originalWidth = targetWidth;
                // Example on a 1080x1920 screen with radius 10: 1080 - 10800/50 = 864, which is
                // floored to a multiple of 40 to give 840, and the height becomes 840/1080*1920 =
                // 1493. A radius of 50 or more always gives the 80 px floor.
                int reducedWidth = (int) Math.max(80.0f, originalWidth - (targetWidth * blurRadius / 50.0f));
                targetWidth = (reducedWidth / 40) * 40;
                targetHeight = (int) ((targetWidth / originalWidth) * targetHeight);
            }

            ImageOptions options = new ImageOptions();
            options.config = Bitmap.Config.ARGB_8888;
            options.width = targetWidth;
            options.height = targetHeight;
            options.scheme = theme.getType() == PictureColorTheme.TYPE_SKIN ? "assets" : "file";
            // Downloaded themes are read from the local cache file for their image URL; all other
            // themes use the image path as stored.
            String path = theme.getType() == PictureColorTheme.TYPE_HTTP
                ? DownloadManager.getCachePath(theme.getImagePath())
                : theme.getImagePath();
            options.path = path;
            options.transformation = new BlurTransformation(blurRadius);

            return ImageLoader.load(context, options, null, true);
        } catch (Exception error) {
            error.printStackTrace();
            return null;
        }
    }

    public static int getDominantColor(Bitmap bitmap, int defaultColor) {
        if (bitmap != null) {
            Palette palette = Palette.from(bitmap).generate();
            List<Palette.Swatch> swatches = palette.getSwatches();
            if (!swatches.isEmpty()) {
                Palette.Swatch dominantSwatch = null;
                // Keeps the most populous swatch that ColorRules does not exclude; when two have
                // equal population, the earlier swatch stays.
                for (Palette.Swatch swatch : swatches) {
                    if (!ColorRules.isExcluded(swatch.getRgb()) &&
                        (dominantSwatch == null || swatch.getPopulation() > dominantSwatch.getPopulation())) {
                        dominantSwatch = swatch;
                    }
                }

                if (dominantSwatch != null) {
                    int rgb = dominantSwatch.getRgb();
                    float[] hsv = new float[3];
                    Color.colorToHSV(rgb, hsv);
                    // Cap the brightness so the color stays usable as a background
                    if (hsv[2] > 0.5f) {
                        // Example: a value of 0.8 becomes 0.5 with hue and saturation unchanged,
                        // and darker colours pass as they are.
                        hsv[2] = 0.5f;
                    }
                    return Color.HSVToColor(hsv);
                }
            }
        }
        // Reached for a null bitmap, for an empty palette, or when every swatch is excluded.
        return defaultColor;
    }
}
