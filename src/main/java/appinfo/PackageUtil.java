package appinfo;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Looks up other apps on the device.
 */
public class PackageUtil {

    /**
     * Whether an app with this package name is installed. On API 30+ the package must be visible
     * through the manifest's queries.
     */
    public static boolean isInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
