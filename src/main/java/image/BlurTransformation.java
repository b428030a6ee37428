/*
 * Image transformation that blurs the bitmap produced by the base transformation by a fixed
 * radius. It tries a RenderScript blur for small radii on newer platforms and otherwise, or if
 * that fails, a software blur. The input bitmap is recycled whenever a new bitmap is returned, so
 * callers must use only the returned one.
 */
package image;

import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import blur.RenderScriptBlur;
import blur.SoftwareBlur;

import imagecache.BitmapPool;

import transform.ImageTransformation;

import utils.AppContext;
import util.AppLog;

public class BlurTransformation extends ImageTransformation {
    private int radius;

    static {
        new BlurTransformation(40);
    }

    public BlurTransformation(int radius) {
        this.radius = radius;
    }
    @Override
    public String getKey() {
        // The radius is part of the key, so blurs with different radii are cached as different
        // results.
        return "BlurTransformation.com.prisario.music.model.image" + radius;
    }
    @Override
    public Bitmap transform(Bitmap toTransform, BitmapPool pool) {
        Bitmap resource = super.transform(toTransform, pool);
        // A missing or already recycled base result cannot be blurred, so the whole transform
        // yields null.
        if (resource == null || resource.isRecycled())
            return null;
        // Zero or negative radius means no blur; the base result is returned untouched and not
        // recycled.
        if (radius <= 0) {
            return resource;
        }
        Bitmap.Config config = resource.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap result = null;
        // RenderScript is used only on API 18 and up and only for radius below 25; with radius 40
        // the software path is always taken.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2 && radius < 25) {
            try {
                result = RenderScriptBlur.blur(AppContext.getInstance().getApplication(), resource, radius);
            } catch (RSRuntimeException e) {
                if (AppLog.DEBUG) e.printStackTrace();
            }
        }
        // Covers both the skipped RenderScript path and a thrown RSRuntimeException, which leaves
        // result null.
        if (result == null) {
            result = SoftwareBlur.blur(resource, radius, false, config);
        }
        // Only the intermediate bitmap is recycled; if a blur returned the same object it must
        // stay alive as the result.
        if (resource != result) {
            resource.recycle();
        }
        return result;
    }



}
