package dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the dialogs DialogUtil shows, with their activities, so they can be closed: the current
 * one after a choice, all of them after a job, and an activity's ones when it goes away. Used on
 * the main thread only.
 */
public class ActivityRefresher {
    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static Application watchedApplication;

    private ActivityRefresher() {
    }

    /**
     * Remembers a dialog just shown for the activity. A dialog still open when its activity is
     * destroyed is closed then.
     */
    static void register(Activity activity, Dialog dialog) {
        if (watchedApplication != activity.getApplication()) {
            watchedApplication = activity.getApplication();
            watchedApplication.registerActivityLifecycleCallbacks(new DestroyWatcher());
        }
        ENTRIES.add(new Entry(activity, dialog));
    }

    /**
     * Closes the dialog shown last, e.g. a list dialog once an item was chosen.
     */
    public static void refresh() {
        if (!ENTRIES.isEmpty()) {
            ENTRIES.remove(ENTRIES.size() - 1).dismiss();
        }
    }

    /**
     * Closes every open dialog.
     */
    public static void refreshAll() {
        while (!ENTRIES.isEmpty()) {
            ENTRIES.remove(ENTRIES.size() - 1).dismiss();
        }
    }

    /**
     * Closes and forgets the dialogs of activities that are finishing or destroyed.
     */
    public static void unregister() {
        Iterator<Entry> iterator = ENTRIES.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            if (entry.activity.isFinishing() || entry.activity.isDestroyed()) {
                iterator.remove();
                entry.dismiss();
            }
        }
    }

    /**
     * Closes and forgets the dialogs of the activity.
     */
    public static void unregister(Activity activity) {
        Iterator<Entry> iterator = ENTRIES.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            if (entry.activity == activity) {
                iterator.remove();
                entry.dismiss();
            }
        }
    }

    /**
     * Drops a dialog that was closed some other way.
     */
    static void forget(Dialog dialog) {
        Iterator<Entry> iterator = ENTRIES.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().dialog == dialog) {
                iterator.remove();
            }
        }
    }

    private static class Entry {
        final Activity activity;
        final Dialog dialog;

        Entry(Activity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        void dismiss() {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private static class DestroyWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            unregister(activity);
        }
    }
}
