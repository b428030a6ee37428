package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import utils.AppContext;

/**
 * The permission to read the device's music.
 */
public class PermissionUtil {
    /**
     * Request code of the permission request.
     */
    private static final int REQUEST_CODE = 100;

    private PermissionUtil() {
    }

    private static String getPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * True when the music may be read. Otherwise false, and the activity in the foreground asks
     * the user for the permission.
     */
    public static boolean isGranted() {
        Context context = AppContext.getInstance().getApplication();
        String permission = getPermission();
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        Activity activity = AppContext.getInstance().getForegroundActivity();
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
        return false;
    }
}
