package player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import exit.ExitController;
import helper.SettingsManager;

/**
 * The sleep timer. State 0: running, with a tick every second. State 1: the time is up and the
 * end action is due; with "finish the song" checked it waits for the current song to end. State 2:
 * off. The end action (SettingsManager.getSleepOperation) is 0 stop playing, 1 exit the player.
 */
public class SleepTimerManager {
    public static final int STATE_RUNNING = 0;
    public static final int STATE_ENDED = 1;
    public static final int STATE_OFF = 2;

    private static SleepTimerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SleepTimerListener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_OFF;
    private int minutes;
    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remaining = getRemainingTime();
            if (remaining > 0) {
                dispatch(STATE_RUNNING, remaining);
                handler.postDelayed(this, Math.min(1000, remaining));
            } else {
                onTimeUp();
            }
        }
    };

    public static synchronized SleepTimerManager getInstance() {
        if (instance == null) {
            instance = new SleepTimerManager();
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    /**
     * Milliseconds left while running, otherwise 0.
     */
    public long getRemainingTime() {
        return state == STATE_RUNNING ? Math.max(0, endTime - SystemClock.elapsedRealtime()) : 0;
    }

    /**
     * The minutes the timer was set to, 0 while it is off.
     */
    public int getSavedMinutes() {
        return state == STATE_OFF ? 0 : minutes;
    }

    /**
     * Starts the timer again with this duration; 0 switches it off. The callback then gets the
     * time left, 0 or less meaning off.
     */
    public void start(Context context, int duration, TimeUnit unit, Callback callback) {
        long ms = unit.toMillis(duration);
        handler.removeCallbacks(tick);
        if (ms <= 0) {
            cancel();
        } else {
            minutes = (int) unit.toMinutes(duration);
            endTime = SystemClock.elapsedRealtime() + ms;
            state = STATE_RUNNING;
            tick.run();
        }
        if (callback != null) {
            callback.onResult(context, Math.max(0, ms));
        }
    }

    /**
     * Switches the timer off and tells the listeners (state 2), even when it was off already.
     */
    public void cancel() {
        handler.removeCallbacks(tick);
        state = STATE_OFF;
        minutes = 0;
        dispatch(STATE_OFF, 0);
    }

    public void addListener(SleepTimerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SleepTimerListener listener) {
        listeners.remove(listener);
    }

    private void onTimeUp() {
        state = STATE_ENDED;
        dispatch(STATE_ENDED, 0);
        if (SettingsManager.getInstance().isSleepOperationChecked() && MusicPlayer.getInstance().isPlaying()) {
            // The song plays to its end; the player then calls finishOnTrackEnd instead of going
            // on to the next song.
            MusicPlayer.getInstance().dropNextPlayer();
        } else {
            runEndAction();
        }
    }

    /**
     * Called by the player when a song ended by itself. True when the timer was waiting for it and
     * has now run its end action, so the player must not go on.
     */
    boolean finishOnTrackEnd() {
        if (state != STATE_ENDED) {
            return false;
        }
        runEndAction();
        return true;
    }

    private void runEndAction() {
        state = STATE_OFF;
        minutes = 0;
        dispatch(STATE_OFF, 0);
        if (SettingsManager.getInstance().getSleepOperation() == 1) {
            new ExitController().exit();
        } else {
            MusicPlayer.getInstance().stop();
        }
    }

    private void dispatch(int state, long remaining) {
        for (SleepTimerListener listener : listeners) {
            listener.updateSleepTime(state, remaining);
        }
    }

    public interface Callback {
        void onResult(Context context, long remainingMs);
    }

    public interface SleepTimerListener {
        void updateSleepTime(int state, long remainingMs);
    }
}
