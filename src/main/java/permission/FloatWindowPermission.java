package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * The permission to draw over other apps, which the desktop and status bar lyrics need. It is
 * granted on a system settings screen; the result is read when the activity comes back.
 */
public class FloatWindowPermission {

    /** The activity and request code of the request waiting for its result. */
    private static WeakReference<Activity> pendingActivity;
    private static int pendingRequestCode;

    private FloatWindowPermission() {
    }

    public static boolean isGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Shows the tip and opens the system screen where the user allows this app to draw over
     * other apps.
     */
    public static void request(Activity activity, String tip, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
        pendingActivity = new WeakReference<>(activity);
        pendingRequestCode = requestCode;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Call from onResume or onRestart. After a request made by this activity with this code, it
     * reports once whether the permission is now granted; otherwise it does nothing.
     */
    public static void checkResult(Activity activity, int requestCode, PermissionCallback callback) {
        if (pendingActivity == null || pendingActivity.get() != activity || pendingRequestCode != requestCode) {
            return;
        }
        pendingActivity = null;
        callback.onResult(isGranted(activity));
    }
}
