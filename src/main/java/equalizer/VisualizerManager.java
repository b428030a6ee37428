package equalizer;

import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Captures the FFT of the player's audio session with android.media.audiofx.Visualizer and
 * hands it to the listeners on the main thread. Capture runs only while the visualizer is
 * enabled, the screen is active and someone listens. It needs RECORD_AUDIO; without it (or
 * without an audio engine) nothing is captured.
 */
public class VisualizerManager {

    private static final String TAG = "VisualizerManager";
    private static final int CAPTURE_SIZE = 512;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<OnDataListener> listeners = new CopyOnWriteArrayList<>();
    private static boolean enabled;
    private static boolean active;
    private static Visualizer visualizer;

    private static final Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            // fft holds the DC real part, the Nyquist real part, then a real/imaginary pair per
            // bin. Magnitudes go out scaled to 0..1, the dB values from the raw magnitude.
            int count = fft.length / 2;
            final float[] magnitudes = new float[count];
            final float[] dbs = new float[count];
            for (int i = 0; i < count; i++) {
                double magnitude = i == 0 ? Math.abs(fft[0]) : Math.hypot(fft[2 * i], fft[2 * i + 1]);
                magnitudes[i] = (float) Math.min(1.0, magnitude / 128.0);
                dbs[i] = magnitude > 0 ? (float) (20 * Math.log10(magnitude)) : 0f;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnDataListener listener : listeners) {
                        listener.onFftData(magnitudes, dbs);
                    }
                }
            });
        }
    };

    /**
     * Whether the visualizer is wanted at all, e.g. while an effect mode is shown.
     */
    public static void setEnabled(boolean enabled) {
        VisualizerManager.enabled = enabled;
        update();
    }

    /**
     * Whether the screen showing the data is in the foreground.
     */
    public static void setActive(boolean active) {
        VisualizerManager.active = active;
        update();
    }

    public static void addListener(OnDataListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        update();
    }

    public static void removeListener(OnDataListener listener) {
        listeners.remove(listener);
        update();
    }

    /**
     * Called by EqualizerManager when the player's session changed; capture restarts on it.
     */
    static void onAudioSessionChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stop();
                update();
            }
        });
    }

    private static void update() {
        if (enabled && active && !listeners.isEmpty()) {
            start();
        } else {
            stop();
        }
    }

    private static void start() {
        if (visualizer != null) {
            return;
        }
        int sessionId = EqualizerManager.getInstance().getAudioSessionId();
        if (sessionId <= 0) {
            return;
        }
        try {
            visualizer = new Visualizer(sessionId);
            visualizer.setEnabled(false);
            int[] range = Visualizer.getCaptureSizeRange();
            visualizer.setCaptureSize(Math.max(range[0], Math.min(range[1], CAPTURE_SIZE)));
            visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            Log.w(TAG, "no visualizer", e);
            stop();
        }
    }

    private static void stop() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    public interface OnDataListener {
        /**
         * @param fft magnitude per frequency bin from DC upwards, 0..1
         * @param dbs the same bins in dB (0 for silence)
         */
        void onFftData(float[] fft, float[] dbs);
    }
}
