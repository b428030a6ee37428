package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.LruCache;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import imagecache.BitmapPool;

/**
 * The app's own synchronous bitmap loader for pictures in the assets or on disk, e.g. theme
 * backgrounds: decodes at about the wanted size, centre-crops to it and applies the
 * transformation. Results can be kept in a small memory cache.
 */
public class ImageLoader {

    /** Told about each result of {@link #load}, null included. */
    public interface Listener {
        void onImageLoaded(Bitmap bitmap);
    }

    private static final BitmapPool POOL = new BitmapPool(8 * 1024 * 1024);
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getAllocationByteCount();
        }
    };

    /**
     * Decodes on the calling thread. With useCache a result of the same options is returned from
     * memory and a new one is kept there. Returns null when the picture cannot be read.
     */
    public static Bitmap load(Context context, ImageOptions options, Listener listener, boolean useCache) {
        String key = options.scheme + ":" + options.path + "@" + options.width + "x" + options.height
                + "/" + options.config + (options.transformation == null ? "" : "/" + options.transformation.getKey());
        Bitmap result = null;
        if (useCache) {
            result = CACHE.get(key);
            if (result != null && result.isRecycled()) {
                CACHE.remove(key);
                result = null;
            }
        }
        if (result == null) {
            result = decode(context, options);
            if (result != null && options.transformation != null) {
                result = options.transformation.transform(result, POOL);
            }
            if (result != null && useCache) {
                CACHE.put(key, result);
            }
        }
        if (listener != null) {
            listener.onImageLoaded(result);
        }
        return result;
    }

    private static Bitmap decode(Context context, ImageOptions options) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = open(context, options);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = options.config;
            decodeOptions.inMutable = true;
            // The largest power of two that still leaves at least the wanted size.
            int sample = 1;
            if (options.width > 0 && options.height > 0) {
                while (bounds.outWidth / (sample * 2) >= options.width && bounds.outHeight / (sample * 2) >= options.height) {
                    sample *= 2;
                }
            }
            decodeOptions.inSampleSize = sample;
            Bitmap decoded;
            in = open(context, options);
            try {
                decoded = BitmapFactory.decodeStream(in, null, decodeOptions);
            } finally {
                in.close();
            }
            if (decoded == null || options.width <= 0 || options.height <= 0
                    || (decoded.getWidth() == options.width && decoded.getHeight() == options.height)) {
                return decoded;
            }
            return centerCrop(decoded, options.width, options.height, options.config);
        } catch (IOException e) {
            return null;
        }
    }

    private static InputStream open(Context context, ImageOptions options) throws IOException {
        if ("assets".equals(options.scheme)) {
            return context.getAssets().open(options.path);
        }
        return new FileInputStream(options.path);
    }

    /**
     * Scales the bitmap to cover width x height and cuts off what sticks out on both sides. The
     * decoded bitmap goes back to the pool.
     */
    private static Bitmap centerCrop(Bitmap source, int width, int height, Bitmap.Config config) {
        int srcW = source.getWidth();
        int srcH = source.getHeight();
        Rect src;
        if ((long) srcW * height > (long) srcH * width) {
            int cropW = (int) ((long) srcH * width / height);
            src = new Rect((srcW - cropW) / 2, 0, (srcW + cropW) / 2, srcH);
        } else {
            int cropH = (int) ((long) srcW * height / width);
            src = new Rect(0, (srcH - cropH) / 2, srcW, (srcH + cropH) / 2);
        }
        Bitmap result = POOL.get(width, height, config == null ? Bitmap.Config.ARGB_8888 : config);
        new Canvas(result).drawBitmap(source, src, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        POOL.put(source);
        return result;
    }
}
