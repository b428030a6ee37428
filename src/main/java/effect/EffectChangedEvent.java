package effect;

import equalizer.SoundEffect;

/**
 * Posted when the sound effect was changed or switched off.
 */
public class EffectChangedEvent {
    private final SoundEffect soundEffect;

    public EffectChangedEvent(SoundEffect soundEffect) {
        this.soundEffect = soundEffect;
    }

    public SoundEffect getSoundEffect() {
        return soundEffect;
    }
}
