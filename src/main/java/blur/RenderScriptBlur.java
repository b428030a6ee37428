package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur on RenderScript's intrinsic blur. RenderScript accepts radii up to 25; a larger
 * radius, a missing context or a device without RenderScript throws an RSRuntimeException, and
 * the callers fall back to {@link SoftwareBlur}.
 */
public class RenderScriptBlur {

    /**
     * Returns a new blurred bitmap; the source is left as it is.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (context == null) {
            throw new RSRuntimeException("No context for RenderScript");
        }
        // The intrinsic works on 8888 pixels only.
        Bitmap input = source.getConfig() == Bitmap.Config.ARGB_8888 ? source : source.copy(Bitmap.Config.ARGB_8888, false);
        RenderScript rs = RenderScript.create(context);
        Allocation in = null;
        Allocation out = null;
        ScriptIntrinsicBlur script = null;
        try {
            script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(radius);
            in = Allocation.createFromBitmap(rs, input);
            Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
            out = Allocation.createFromBitmap(rs, output);
            script.setInput(in);
            script.forEach(out);
            out.copyTo(output);
            return output;
        } finally {
            if (in != null) in.destroy();
            if (out != null) out.destroy();
            if (script != null) script.destroy();
            rs.destroy();
            if (input != source) input.recycle();
        }
    }
}
