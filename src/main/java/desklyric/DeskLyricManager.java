/*
 * Keeps a single full-width text window over other apps and refreshes it every 200 ms on the main
 * thread from the player's song and position. show builds the view and its window params and
 * starts the refresh loop; hide stops the loop, removes the view and clears the lock. The lock
 * state is written into the window flags and sent to listeners, as is the on/off switch.
 * DragListener shares params with show and setLocked: it moves params.y and posts a delayed lock
 * when a press starts.
 */
package desklyric;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import app.lyric.LyricUtils;

import com.prisario.music.entity.Music;

import helper.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import permission.FloatWindowPermission;

import player.MusicPlayer;

import util.DensityUtil;
import util.ScreenUtil;

import utils.AppContext;

/**
 * The desktop lyric: an overlay window across the screen that shows the line being sung (or the
 * song title) in the lyric text size and colour. It can be dragged up and down; a long press locks
 * it, after which touches pass through it until it is switched off.
 */
public class DeskLyricManager {

    /**
     * Receives the switch state from setEnabled and every lock change from setLocked.
     */
    public interface Listener {
        void setDeskSelectChecked(boolean checked);

        void onLyricLockChanged(boolean locked);
    }

    /** The SettingsManager key of the on/off switch, read by isDeskSelectEnabled. */
    public static final String KEY_ENABLED = "desk_lyric";
    /**
     * Milliseconds between refreshes, so the shown line trails the playback position by at most
     * about this much.
     */
    private static final long UPDATE_INTERVAL = 200;

    /**
     * Created lazily by getInstance, and creating it may show the window at once.
     */
    private static DeskLyricManager instance;

    private final Context context;
    private final WindowManager windowManager;
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Kept as a field so the same tracker serves every refresh.
     */
    private final LyricUtils.LineTracker tracker = new LyricUtils.LineTracker();
    /**
     * Everything is posted to the main looper, so the updater and the lock runnable touch views on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null while hidden; show and hide use it to tell whether the window is on screen.
     */
    private TextView lineView;
    /**
     * The layout of the shown window; setLocked and the drag listener change it in place and pass
     * it back to updateViewLayout.
     */
    private WindowManager.LayoutParams params;
    /**
     * Whether touches pass through the window; hide resets it to false.
     */
    private boolean locked;

    /**
     * Posts itself again after each refresh, so once show starts it, it runs until hide removes
     * it.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateText();
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    private DeskLyricManager() {
        context = AppContext.getInstance().getApplication();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A lyric switched on earlier comes back with the app, if drawing over apps is still allowed.
        if (SettingsManager.getInstance().isDeskSelectEnabled()) {
            show();
        }
    }

    public static DeskLyricManager getInstance() {
        if (instance == null) {
            instance = new DeskLyricManager();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        // A listener already added is skipped, so each one is told once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Shows or hides the window and saves the switch. Showing needs the permission to draw over
     * other apps, which the caller asks for first.
     */
    public void setEnabled(boolean enabled) {
        // The switch is saved even when show returns early without the permission, so the
        // constructor tries again on the next start.
        SettingsManager.getInstance().putBoolean(KEY_ENABLED, enabled);
        if (enabled) {
            show();
        } else {
            hide();
        }
        // Loops over a copy so a listener may add or remove listeners while it is being told.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.setDeskSelectChecked(enabled);
        }
    }

    private void show() {
        // An existing view means no second window is added; without the permission nothing is
        // shown.
        if (lineView != null || !FloatWindowPermission.isGranted(context)) {
            return;
        }
        lineView = new TextView(context);
        lineView.setGravity(Gravity.CENTER);
        lineView.setMaxLines(2);
        int padding = DensityUtil.dpToPx(context, 12);
        lineView.setPadding(padding, padding / 2, padding, padding / 2);
        lineView.setShadowLayer(4, 0, 1, Color.BLACK);
        lineView.setOnTouchListener(new DragListener());
        // From Android O on, windows over other apps must use TYPE_APPLICATION_OVERLAY; older
        // versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // NOT_FOCUSABLE leaves key input with the app underneath, LAYOUT_IN_SCREEN measures y from
        // the top of the screen, and TRANSLUCENT lets the background show around the text.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        // Starts two thirds of the way down: on a 1920 px screen the top edge is at y 1280.
        params.y = ScreenUtil.getScreenHeight(context) * 2 / 3;
        windowManager.addView(lineView, params);
        handler.post(updater);
    }

    private void hide() {
        handler.removeCallbacks(updater);
        if (lineView != null) {
            windowManager.removeView(lineView);
            lineView = null;
        }
        // Clearing the lock here means a window shown later takes touches again.
        setLocked(false);
    }

    private void setLocked(boolean locked) {
        // An unchanged state gives no layout update and no listener calls.
        if (this.locked == locked) {
            return;
        }
        this.locked = locked;
        if (lineView != null) {
            if (locked) {
                // FLAG_NOT_TOUCHABLE sends touches to the window below, which also stops
                // DragListener, so in this class only hide clears the lock.
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            } else {
                params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }
            // Flag changes take effect only once the params are applied again.
            windowManager.updateViewLayout(lineView, params);
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onLyricLockChanged(locked);
        }
    }

    /**
     * Shows the current line in the current lyric text size and colour.
     */
    private void updateText() {
        Music music = MusicPlayer.getInstance().getCurrentMusic();
        String text = "";
        // An id of -1 means there is no current song, and the text stays blank.
        if (music.getId() != -1) {
            String line = tracker.getLine(music, MusicPlayer.getInstance().getCurrentPosition());
            // Falls back to the song title when the tracker returns null.
            text = line != null ? line : music.getTitle();
        }
        // Sets the text only when it differs, so the same line is not set again on every refresh.
        if (!text.contentEquals(lineView.getText())) {
            lineView.setText(text);
        }
        // Colour and size are read on each refresh, so a settings change shows within one
        // interval; the size is 4 sp above the setting, e.g. 18 sp for 14.
        lineView.setTextColor(SettingsManager.getInstance().getLyricTextColor());
        lineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsManager.getInstance().getLyricTextSize() + 4);
    }

    /**
     * Drags the window up and down; a long press without moving locks it.
     */
    private class DragListener implements View.OnTouchListener {
        /**
         * The finger's screen position and the window's y at ACTION_DOWN; moves are measured from
         * these, not from the previous event.
         */
        private float downRawY;
        private int downY;
        private boolean dragging;

        /**
         * Posted on press and removed by a move past the slop or by any other action, so it runs
         * only for a press held still past the long-press timeout.
         */
        private final Runnable lock = new Runnable() {
            @Override
            public void run() {
                setLocked(true);
            }
        };

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawY = event.getRawY();
                    downY = params.y;
                    dragging = false;
                    handler.postDelayed(lock, ViewConfiguration.getLongPressTimeout());
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dy = event.getRawY() - downRawY;
                    // Dragging starts only once the finger leaves the touch slop; smaller jitter
                    // neither moves the window nor cancels the lock.
                    if (!dragging && Math.abs(dy) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                        dragging = true;
                        handler.removeCallbacks(lock);
                    }
                    if (dragging && lineView != null) {
                        // Clamped at 0 so the window cannot go above the top; e.g. from y 1280, a
                        // 300 px upward move gives 980.
                        params.y = Math.max(0, downY + (int) dy);
                        windowManager.updateViewLayout(lineView, params);
                    }
                    return true;
                // Up, cancel and any other action end the press, so a press released early never
                // locks.
                default:
                    handler.removeCallbacks(lock);
                    return true;
            }
        }
    }
}
