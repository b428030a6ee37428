package app.fileop;

import app.media.LyricItem;

import data.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

import util.BackgroundExecutor;

/**
 * A file job over some items. Each item is handled in the background, then the callback learns
 * on the main thread which items succeeded.
 */
public abstract class FileOperation<T extends LyricItem> {

    /**
     * Hears the end of an operation.
     */
    public abstract static class Callback {
        /**
         * @param done the results of the items that succeeded
         * @param size how many items succeeded; 0 when none did
         */
        public abstract void onResult(List<OperationResult<? extends LyricItem>> done, int size);
    }

    private final List<T> items;

    protected FileOperation(List<T> items) {
        this.items = items;
    }

    /**
     * Handles one item. Blocking.
     *
     * @return the result, or null when the item failed
     */
    protected abstract OperationResult<T> perform(T item);

    public void execute(final Callback callback) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<OperationResult<? extends LyricItem>> done = new ArrayList<>();
                for (T item : items) {
                    OperationResult<T> result = perform(item);
                    if (result != null) {
                        done.add(result);
                    }
                }
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(done, done.size());
                    }
                });
            }
        });
    }
}
