package viewhelper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.music.view.SelectBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import music.mp3.audioplayer.R;
import util.ToastUtil;

/**
 * Keeps touches away from views that only work while a switch is on. A gesture that starts on
 * one of them while the switch is off is consumed; if it ends as a tap on the same view, the
 * switch pulses and a hint says to turn it on.
 */
public class GestureHelper {

    private final Activity activity;
    private final List<View> views = new ArrayList<>();
    private final int[] location = new int[2];
    private SelectBox switchBox;
    private View blockedView;

    public GestureHelper(Activity activity) {
        this.activity = activity;
    }

    public void attachSwitch(SelectBox switchBox) {
        this.switchBox = switchBox;
    }

    public void attachViews(View... views) {
        Collections.addAll(this.views, views);
    }

    /**
     * Meant to be called first in Activity.dispatchTouchEvent.
     *
     * @return true when the event belongs to a blocked gesture and must not be dispatched
     */
    public boolean handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            blockedView = null;
            if (switchBox != null && !switchBox.isSelected()) {
                blockedView = findView(event);
            }
        }
        if (blockedView == null) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (action == MotionEvent.ACTION_UP && blockedView == findView(event)) {
                showHint();
            }
            blockedView = null;
        }
        return true;
    }

    private View findView(MotionEvent event) {
        for (View view : views) {
            if (!view.isShown()) {
                continue;
            }
            view.getLocationOnScreen(location);
            float x = event.getRawX() - location[0];
            float y = event.getRawY() - location[1];
            if (x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight()) {
                return view;
            }
        }
        return null;
    }

    private void showHint() {
        switchBox.animate().cancel();
        switchBox.animate().scaleX(1.3f).scaleY(1.3f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                switchBox.animate().scaleX(1f).scaleY(1f).setDuration(150);
            }
        });
        ToastUtil.show(activity, R.string.equalizer_turn_on_tip);
    }
}
