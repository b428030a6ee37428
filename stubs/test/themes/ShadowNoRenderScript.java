/*
 * Host stand-in for a device without RenderScript. Robolectric's RenderScript hands back a blank
 * bitmap instead of a blurred one; with this shadow (@Config(shadows = ...)) creating it fails as
 * it does where RenderScript is missing, so BlurTransformation takes the software blur.
 */
package themes;

import android.content.Context;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RenderScript.class)
public class ShadowNoRenderScript {

    @Implementation
    protected static RenderScript create(Context context) {
        throw new RSRuntimeException("RenderScript is not available");
    }
}
