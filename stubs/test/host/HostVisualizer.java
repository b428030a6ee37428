/*
 * Host stand-in: Robolectric's Visualizer shadow lacks the capture-size range and the capture rate
 * (the platform answers them natively) and captures only when a test asks. This shadow answers them
 * like a device and, while enabled, captures every 50 ms on the main looper from a made-up spectrum
 * that moves like music, standing in for the device's audio output. Registered for the start and the tests in robolectric.properties.
 */
package host;

import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class HostVisualizer extends ShadowVisualizer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean capturing;
    private int frame;

    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            if (capturing) {
                triggerDataCapture();
                handler.postDelayed(this, 50);
            }
        }
    };

    public HostVisualizer() {
        setSource(new VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                frame++;
                for (int i = 0; i < fft.length; i++) {
                    // Loud lows fading towards the highs, with a beat that moves through the bins.
                    double level = 100 / (1 + i / 8.0) * (0.6 + 0.4 * Math.sin(frame * 0.7 + i * 0.3));
                    fft[i] = (byte) Math.round(level);
                }
                return Visualizer.SUCCESS;
            }
        });
    }

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }

    @Implementation
    @Override
    protected int native_setEnabled(boolean enabled) {
        int status = super.native_setEnabled(enabled);
        capturing = enabled;
        handler.removeCallbacks(capture);
        if (enabled) {
            handler.postDelayed(capture, 50);
        }
        return status;
    }

    @Implementation
    @Override
    protected void native_release() {
        capturing = false;
        handler.removeCallbacks(capture);
        super.native_release();
    }
}
