package player;

import java.util.Locale;

/**
 * Maps the tempo bars (fractions 0..1, 0.5 = normal) to the player's speed and pitch. Speed goes
 * from 0.5x to 1.5x, pitch from one octave down to one octave up (±12 semitones).
 */
public class TempoHelper {

    /**
     * The player's current tempo, with both flags set.
     */
    public static TempoState getState() {
        MusicPlayer player = MusicPlayer.getInstance();
        return new TempoState(true, true, speedToProgress(player.getSpeed()), pitchToProgress(player.getPitch()));
    }

    /**
     * Semitones with a sign, e.g. "+3", "0", "-5".
     */
    public static String formatPitch(float fraction) {
        int semitones = Math.round((fraction - 0.5f) * 24);
        return semitones > 0 ? "+" + semitones : String.valueOf(semitones);
    }

    public static String formatSpeed(float fraction) {
        return String.format(Locale.US, "%.2f", toSpeed(fraction));
    }

    public static float toPitch(float fraction) {
        return (float) Math.pow(2, 2 * fraction - 1);
    }

    public static float toSpeed(float fraction) {
        return 0.5f + fraction;
    }

    static float pitchToProgress(float pitch) {
        float fraction = (float) ((Math.log(pitch) / Math.log(2) + 1) / 2);
        return Math.max(0f, Math.min(1f, fraction));
    }

    static float speedToProgress(float speed) {
        return Math.max(0f, Math.min(1f, speed - 0.5f));
    }

    /**
     * Tempo as bar fractions. Posted as an event when the tempo changes; the flags tell which
     * value did.
     */
    public static class TempoState {
        private final boolean speedChanged;
        private final boolean pitchChanged;
        private final float speedProgress;
        private final float pitchProgress;

        TempoState(boolean speedChanged, boolean pitchChanged, float speedProgress, float pitchProgress) {
            this.speedChanged = speedChanged;
            this.pitchChanged = pitchChanged;
            this.speedProgress = speedProgress;
            this.pitchProgress = pitchProgress;
        }

        public boolean isSpeedChanged() {
            return speedChanged;
        }

        public boolean isPitchChanged() {
            return pitchChanged;
        }

        public float getSpeedProgress() {
            return speedProgress;
        }

        public float getPitchProgress() {
            return pitchProgress;
        }
    }
}
