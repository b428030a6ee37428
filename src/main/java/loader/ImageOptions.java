package loader;

import android.graphics.Bitmap;

import transform.ImageTransformation;

/**
 * What {@link ImageLoader#load} decodes: where the picture is, the size and pixel config wanted
 * and the transformation applied after decoding.
 */
public class ImageOptions {
    /** Pixel config of the result. */
    public Bitmap.Config config = Bitmap.Config.ARGB_8888;
    /** Size of the result; the picture is scaled and centre-cropped to it. 0 keeps the decoded size. */
    public int width;
    public int height;
    /** "assets" for a path inside the app's assets, "file" for a file path. */
    public String scheme;
    public String path;
    /** Applied to the decoded bitmap, or null. */
    public ImageTransformation transformation;
}
