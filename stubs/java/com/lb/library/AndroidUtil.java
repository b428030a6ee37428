// Stands in for the maker's library helper com.lb.library.AndroidUtil (not on Maven Central),
// written from the app's calls: open an activity by class, and close one with an exit animation.
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starting and closing activities.
 */
public class AndroidUtil {

    private AndroidUtil() {
    }

    /**
     * Starts the activity of the given class. A context that is not an activity starts it in a
     * new task, as Android requires.
     */
    public static void start(Context context, Class<? extends Activity> clazz) {
        Intent intent = new Intent(context, clazz);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Finishes the activity, sliding it out to the right.
     */
    public static void end(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
