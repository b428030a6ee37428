package util;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands work back to the main thread, for example a view update after a load on a worker thread.
 */
public class BackgroundExecutor {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BackgroundExecutor() {
    }

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the runnable to the main thread.
     */
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Posts the runnable to the main thread after the given delay in milliseconds.
     */
    public void executeDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
