package task;

import data.BackgroundTask;

/**
 * Runs one background job at a time: a new job cancels the one before it.
 */
public class LoadTask {
    private Job current;

    public LoadTask() {
    }

    public synchronized void execute(final Job job) {
        if (current != null) {
            current.cancelled = true;
        }
        current = job;
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                if (!job.isCancelled()) {
                    job.doInBackground();
                }
            }
        });
    }

    /**
     * Cancels the current job. A running job sees it through isCancelled().
     */
    public synchronized void cancel() {
        if (current != null) {
            current.cancelled = true;
            current = null;
        }
    }

    /**
     * One piece of background work.
     */
    public abstract static class Job {
        protected final int id;
        private volatile boolean cancelled;

        public Job(int id) {
            this.id = id;
        }

        public abstract void doInBackground();

        public boolean isCancelled() {
            return cancelled;
        }
    }
}
