/*
 * Glide bitmap transformation that blurs a decoded bitmap by a fixed radius, with a shared
 * 40-radius instance. Its cache key, equality and hash all derive from the radius, so Glide treats
 * two instances with the same radius as one transformation for memory and disk caching.
 */
package image;

import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import blur.RenderScriptBlur;
import blur.SoftwareBlur;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import utils.AppContext;

public class BlurTransformationKey extends BitmapTransformation {
    /**
     * Shared instance used by the loader's blurred-cover requests.
     */
    public static final BlurTransformationKey DEFAULT = new BlurTransformationKey(40);
    private int radius;

    public BlurTransformationKey(int radius) {
        this.radius = radius;
    }
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The disk-cache key bytes come from the radius-bearing key string, so changing the radius
        // invalidates cached blurred results.
        messageDigest.update((getKey()).getBytes(CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Zero or negative radius returns the input as-is, with no blur.
        if (radius <= 0) {
            return toTransform;
        }
        // Bitmaps without a known config are blurred as ARGB_8888.
        Bitmap.Config config = toTransform.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        // On API 18 and up RenderScript is tried first, for any radius; if it throws
        // RSRuntimeException control falls through to the software blur.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                return RenderScriptBlur.blur(AppContext.getInstance().getApplication(), toTransform, radius);
            } catch (RSRuntimeException ignore) {
            }
        }
        return SoftwareBlur.blur(toTransform, radius, true, config);
    }

    public String getKey() {
        return "BlurTransformation.com.prisario.music.model.image" + radius;
    }

    // Glide's Key contract: equal keys must compare and hash alike.
    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformationKey && ((BlurTransformationKey) o).radius == radius;
    }

    /**
     * The key string depends only on the radius, so instances that are equal by radius also get
     * equal hash codes.
     */
    @Override
    public int hashCode() {
        return getKey().hashCode();
    }
}
