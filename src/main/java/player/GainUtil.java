package player;

/**
 * Maps a gain in dB to a 0..1 bar position and back, over a range of min..max dB.
 */
public class GainUtil {

    public static float toProgress(float min, float max, float dB) {
        float fraction = (dB - min) / (max - min);
        return Math.max(0f, Math.min(1f, fraction));
    }

    public static float fromProgress(float min, float max, float fraction) {
        return min + Math.max(0f, Math.min(1f, fraction)) * (max - min);
    }

    /**
     * The volume factor of a gain: 0 dB is 1, -6 dB about 0.5.
     */
    static float toVolume(float dB) {
        return (float) Math.pow(10, dB / 20f);
    }
}
