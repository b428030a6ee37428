package listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming less than half a second after the last one it
 * passed on.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private static final long INTERVAL = 500;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(v);
    }

    protected abstract void onDebouncedClick(View v);
}
