package equalizer;

/**
 * One of the six sound effects of the effect grid, or none. An effect is a fixed setting of the
 * effect chain: band levels added to the equalizer's, a bass and virtualizer strength that the
 * user's may exceed, and optionally a reverb that replaces the user's.
 */
public class SoundEffect {

    /**
     * No effect; its type is -1.
     */
    public static final SoundEffect NONE = new SoundEffect(-1, new short[]{0, 0, 0, 0, 0}, 0f, 0f, -1);

    /**
     * Band levels in millibels at the 5-band frequencies; types 0..5 in the order of the grid.
     */
    private static final SoundEffect[] EFFECTS = {
            // electronic tube: warm lows and a softened top
            new SoundEffect(0, new short[]{300, 150, 0, 100, -100}, 0.3f, 0f, -1),
            // 3D rotate: a wide stage in a medium room
            new SoundEffect(1, new short[]{0, 0, 0, 100, 200}, 0f, 1f, 2),
            // low tone: deep bass
            new SoundEffect(2, new short[]{600, 300, 0, 0, 0}, 0.8f, 0f, -1),
            // surround: wide stage in a large hall
            new SoundEffect(3, new short[]{200, 0, 0, 100, 200}, 0f, 0.8f, 5),
            // magic sound: bright and wide, with a plate reverb
            new SoundEffect(4, new short[]{200, -100, 100, 300, 400}, 0f, 0.5f, 6),
            // live treble: lifted highs in a medium hall
            new SoundEffect(5, new short[]{0, 0, 100, 400, 600}, 0f, 0f, 4),
    };

    private final int effectType;
    private final short[] bandLevels;
    private final float bassStrength;
    private final float virtualStrength;
    private final int reverbIndex;

    private SoundEffect(int effectType, short[] bandLevels, float bassStrength, float virtualStrength, int reverbIndex) {
        this.effectType = effectType;
        this.bandLevels = bandLevels;
        this.bassStrength = bassStrength;
        this.virtualStrength = virtualStrength;
        this.reverbIndex = reverbIndex;
    }

    /**
     * The effect of a type; an unknown type gives NONE.
     */
    static SoundEffect get(int effectType) {
        return effectType >= 0 && effectType < EFFECTS.length ? EFFECTS[effectType] : NONE;
    }

    public int getEffectType() {
        return effectType;
    }

    /**
     * The level the effect adds at a frequency in Hz, taken from its nearest band.
     */
    short getBandLevel(int frequency) {
        return bandLevels[EqualizerUtils.nearest(EqualizerUtils.getFrequencies(EqualizerManager.TYPE_5_BANDS), frequency)];
    }

    float getBassStrength() {
        return bassStrength;
    }

    float getVirtualStrength() {
        return virtualStrength;
    }

    /**
     * Index into R.array.equalizer_free_verb, or -1 to keep the user's reverb.
     */
    int getReverbIndex() {
        return reverbIndex;
    }
}
