/*
 * One shared instance runs the press feedback: the view scales to 80% over 100 ms, then back to
 * full size over 150 ms.
 */
package helper;

import android.view.View;

/**
 * A short press feedback: the view shrinks a little and springs back.
 */
public class ClickAnimator {
    private static final ClickAnimator INSTANCE = new ClickAnimator();

    private ClickAnimator() {
    }

    public static ClickAnimator getInstance() {
        return INSTANCE;
    }

    public void animate(final View view) {
        // Cancelling first stops a press still running, so a quick second tap starts shrinking
        // from the current scale.
        view.animate().cancel();
        view.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
            }
        }).start();
    }
}
