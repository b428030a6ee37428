package equalizer;

/**
 * Band layout of the equalizer types and the conversions between band levels (millibels) and
 * the 0..1 fractions the seek bars use.
 */
public class EqualizerUtils {

    /**
     * Largest cut or boost of one band in millibels, so the bars run from -15 dB to +15 dB.
     */
    public static final int MAX_LEVEL = 1500;

    private static final int[] FREQUENCIES_5 = {60, 230, 910, 3600, 14000};
    private static final int[] FREQUENCIES_10 = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    /**
     * Centre frequencies in Hz of the bands of an equalizer type.
     */
    static int[] getFrequencies(int type) {
        return type == EqualizerManager.TYPE_10_BANDS ? FREQUENCIES_10 : FREQUENCIES_5;
    }

    static int[] getFrequencies() {
        return getFrequencies(EqualizerManager.getInstance().getEqualizerType());
    }

    public static int getBandCount() {
        return getFrequencies().length;
    }

    /**
     * Number of levels a preset holds. Presets are read through the bands of the current type,
     * so this follows the type, like the band count.
     */
    public static int getPresetCount() {
        return getBandCount();
    }

    /**
     * Maps a 0..1 fraction to a band level: 0 gives -1500, 0.5 gives 0 and 1 gives 1500.
     */
    public static short toBandLevel(float fraction) {
        float value = Math.max(0f, Math.min(1f, fraction));
        return (short) Math.round((value * 2 - 1) * MAX_LEVEL);
    }

    /**
     * The inverse of toBandLevel. The bars scale it by their max and truncate, so it is nudged up
     * by a millionth: float rounding would otherwise put e.g. level 90 (bar step 53 of 100) at 52.
     */
    public static float levelToProgress(int level) {
        float progress = (float) ((level + MAX_LEVEL) / (2.0 * MAX_LEVEL) + 1e-6);
        return Math.max(0f, Math.min(1f, progress));
    }

    /**
     * The band's centre frequency as a label, e.g. "60Hz", "3.6kHz" or "14kHz".
     */
    public static String getBandLabel(int band) {
        int frequency = getFrequencies()[band];
        if (frequency < 1000) {
            return frequency + "Hz";
        }
        if (frequency % 1000 == 0) {
            return frequency / 1000 + "kHz";
        }
        return (frequency / 100) / 10f + "kHz";
    }

    /**
     * Index of the frequency in the list that is closest to the given one on a log scale, which
     * is how the ear compares pitches.
     */
    static int nearest(int[] frequencies, int frequency) {
        int index = 0;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < frequencies.length; i++) {
            double distance = Math.abs(Math.log((double) Math.max(1, frequencies[i]) / Math.max(1, frequency)));
            if (distance < best) {
                best = distance;
                index = i;
            }
        }
        return index;
    }

    /**
     * Reads levels given at one set of frequencies at another set, taking the nearest band.
     */
    static short[] mapLevels(int[] fromFrequencies, short[] fromLevels, int[] toFrequencies) {
        short[] levels = new short[toFrequencies.length];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = fromLevels[nearest(fromFrequencies, toFrequencies[i])];
        }
        return levels;
    }

    static short clampLevel(int level) {
        return (short) Math.max(-MAX_LEVEL, Math.min(MAX_LEVEL, level));
    }
}
