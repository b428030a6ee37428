/*
 * Keeps one repeating task per listener: a press stores the view, fires the callback once and
 * schedules the task for the long-press delay later. The task fires again and reschedules itself
 * on the stored view. Release or cancel removes the task and clears the view.
 */
package listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Calls the listener when a view is pressed, and again at a fixed interval while it stays held
 * (after the long-press delay).
 */
public class RepeatTouchListener implements View.OnTouchListener {

    public interface FastForwardListener {
        void onFastForward(View view);
    }

    private final int intervalMs;
    private final FastForwardListener listener;
    private View heldView;

    /**
     * The null check ends the chain if the task runs after the press has been let go.
     */
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (heldView != null) {
                listener.onFastForward(heldView);
                heldView.postDelayed(this, intervalMs);
            }
        }
    };

    public RepeatTouchListener(int intervalMs, FastForwardListener listener) {
        this.intervalMs = intervalMs;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The view is stored before the task is posted, so its first run finds it.
                heldView = view;
                view.setPressed(true);
                listener.onFastForward(view);
                view.postDelayed(repeat, ViewConfiguration.getLongPressTimeout());
                return true;
            // A cancel, for example when a parent takes the gesture over, stops the repeats just
            // as a release does.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.removeCallbacks(repeat);
                view.setPressed(false);
                heldView = null;
                return true;
            // Every event is consumed, so the view's own click and long-press handling never runs.
            default:
                return true;
        }
    }
}
