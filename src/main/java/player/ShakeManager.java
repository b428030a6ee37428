package player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import helper.SettingsManager;
import utils.AppContext;

/**
 * Shake to skip: while music plays, a shake of the phone plays the next song. The level (0..1)
 * is the sensitivity; 0 switches it off, and the higher it is, the lighter a shake is enough.
 */
public class ShakeManager implements SensorEventListener {
    private static final long MIN_INTERVAL_MS = 1000;
    private static ShakeManager instance;

    private final SensorManager sensorManager;
    private float level;
    private boolean active;
    private boolean listening;
    private long lastShake;

    public static synchronized ShakeManager getInstance() {
        if (instance == null) {
            instance = new ShakeManager(AppContext.getInstance().getApplication());
        }
        return instance;
    }

    private ShakeManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        level = SettingsManager.getInstance().getShakeLevel();
    }

    public void setShakeLevel(float fraction) {
        level = fraction;
        updateListening();
    }

    /**
     * The player switches the detector on while it plays and off while it does not.
     */
    void setActive(boolean active) {
        this.active = active;
        updateListening();
    }

    private void updateListening() {
        boolean listen = active && level > 0;
        if (listen == listening || sensorManager == null) {
            return;
        }
        if (listen) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            listening = sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Acceleration in g: at rest about 1. Level 1 needs 1.5 g, level 0.5 needs 2.5 g.
        double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        double threshold = 1.5 + (1 - level) * 2;
        long now = SystemClock.elapsedRealtime();
        if (force > threshold && now - lastShake > MIN_INTERVAL_MS) {
            lastShake = now;
            MusicPlayer.getInstance().next();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
