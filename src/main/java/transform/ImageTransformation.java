package transform;

import android.graphics.Bitmap;

import imagecache.BitmapPool;

/**
 * A change applied to a decoded bitmap by the app's image loader. This base class leaves the
 * bitmap as it is; subclasses call it first and work on its result, which may be a new bitmap.
 */
public class ImageTransformation {

    /**
     * Part of the cache key of a transformed image, so two transformations never share a result.
     */
    public String getKey() {
        return getClass().getName();
    }

    public Bitmap transform(Bitmap toTransform, BitmapPool pool) {
        return toTransform;
    }
}
