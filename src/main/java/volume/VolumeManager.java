/*
 * A lazily created singleton bound to the application reads and writes the music stream's volume
 * index as a fraction of the stream maximum. lastIndex holds the index last reported, so setVolume
 * and the settings observer notify listeners only when the index actually moves. The observer is
 * registered with the first listener and unregistered when the last one leaves.
 */
package volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import utils.AppContext;

/**
 * The system music volume (STREAM_MUSIC) as a 0..1 fraction. Listeners hear of every change,
 * including ones made with the volume keys or by other apps, while at least one is registered.
 */
public class VolumeManager {

    private static VolumeManager instance;

    private final Context context;
    private final AudioManager audioManager;
    private final List<OnVolumeChangedListener> listeners = new ArrayList<>();
    /**
     * Because setVolume updates this before the observer fires, the observer then sees no
     * difference, and a change made here is reported once.
     */
    private int lastIndex;

    /**
     * The system writes volume changes to its settings, so their observer sees every change.
     */
    private final ContentObserver volumeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            int index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (index != lastIndex) {
                lastIndex = index;
                notifyListeners();
            }
        }
    };

    public static synchronized VolumeManager getInstance() {
        if (instance == null) {
            instance = new VolumeManager(AppContext.getInstance().getApplication());
        }
        return instance;
    }

    private VolumeManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        lastIndex = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public float getVolume() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // With a maximum of 15 and index 7 this gives about 0.467; a maximum of 0 returns 0
        // instead of dividing by zero.
        return max > 0 ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max : 0f;
    }

    /**
     * Sets the music volume to the nearest step of the fraction, without showing the system UI.
     */
    public void setVolume(float volume) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Clamped to 0..1, then rounded: with a maximum of 15, 0.5 gives 7.5, which rounds to 8,
        // and 1.4 clamps to 1 and gives 15.
        int index = Math.round(Math.max(0f, Math.min(1f, volume)) * max);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        if (index != lastIndex) {
            lastIndex = index;
            notifyListeners();
        }
    }

    public void addListener(OnVolumeChangedListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        if (listeners.isEmpty()) {
            // Read fresh, since changes made while no listener was registered went untracked and a
            // stale value would skew the first comparison.
            lastIndex = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        }
        listeners.add(listener);
    }

    public void removeListener(OnVolumeChangedListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.getContentResolver().unregisterContentObserver(volumeObserver);
        }
    }

    private void notifyListeners() {
        // Iterates over a copy so a listener may add or remove listeners from inside its callback.
        for (OnVolumeChangedListener listener : new ArrayList<>(listeners)) {
            listener.onVolumeChanged();
        }
    }

    public interface OnVolumeChangedListener {
        void onVolumeChanged();
    }
}
