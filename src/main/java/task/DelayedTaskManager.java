package task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a task on the main thread after a delay, keeping only the latest task per key: posting
 * again with the same key replaces the one still waiting.
 */
public class DelayedTaskManager {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    private DelayedTaskManager() {
    }

    public static void postDelayed(final String key, final Runnable task, long delayMillis) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (PENDING) {
                    if (PENDING.get(key) != this) {
                        return;
                    }
                    PENDING.remove(key);
                }
                task.run();
            }
        };
        synchronized (PENDING) {
            Runnable old = PENDING.put(key, wrapper);
            if (old != null) {
                HANDLER.removeCallbacks(old);
            }
        }
        HANDLER.postDelayed(wrapper, delayMillis);
    }

    /**
     * Drops the task waiting under the key, if any.
     */
    public static void cancel(String key) {
        synchronized (PENDING) {
            Runnable old = PENDING.remove(key);
            if (old != null) {
                HANDLER.removeCallbacks(old);
            }
        }
    }
}
