package util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import utils.AppContext;

/**
 * Logging. DEBUG is on when the app is built debuggable, and gates the extra debug output.
 */
public class AppLog {
    public static final boolean DEBUG = isDebuggable();

    private AppLog() {
    }

    private static boolean isDebuggable() {
        Application application = AppContext.getInstance().getApplication();
        return application != null && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void logError(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
