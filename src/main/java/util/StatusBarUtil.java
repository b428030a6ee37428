package util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/**
 * The screens draw behind the status bar; these helpers keep content clear of it and choose the
 * colour of its icons.
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Makes the spacer view as tall as the status bar.
     */
    public static void adjustStatusBarSpace(View spacer) {
        ViewGroup.LayoutParams params = spacer.getLayoutParams();
        int height = ScreenUtil.getStatusBarHeight(spacer.getContext());
        if (params != null) {
            params.height = height;
            spacer.setLayoutParams(params);
        } else {
            spacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Dark status-bar icons when light is true (for a light background), white ones otherwise.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
