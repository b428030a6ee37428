/*
 * Queues blocking work on one shared pool of three daemon threads, reached through execute or
 * getExecutor, and tells callers whether they run on the main thread.
 */
package data;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs blocking work (database, files) on a small pool of worker threads.
 */
public class BackgroundTask {
    /**
     * Tasks beyond three running at once wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            // Names run background-1, background-2 and so on.
            Thread thread = new Thread(runnable, "background-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private BackgroundTask() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    public static boolean isMainThread() {
        // Pool threads never prepare a Looper, so myLooper gives null and this is false on them.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
