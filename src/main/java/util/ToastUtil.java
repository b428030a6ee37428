/*
 * Turns a string resource or plain text into a toast built with the application context rather
 * than the caller's. Every public method funnels into showOnMain, which picks the thread.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages. Safe from any thread: the toast is always shown from the main thread.
 */
public class ToastUtil {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        // The resource is resolved on the calling thread; only the toast itself waits for the main
        // thread.
        final Context appContext = context.getApplicationContext();
        showOnMain(appContext, appContext.getString(resId), duration);
    }

    public static void showText(Context context, String text) {
        showOnMain(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
    }

    private static void showOnMain(final Context context, final String text, final int duration) {
        // On the main thread the toast shows at once; otherwise it is posted to the main-looper
        // handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
