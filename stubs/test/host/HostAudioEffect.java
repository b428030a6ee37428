/*
 * Host stand-in: Robolectric's AudioEffect shadow keeps each effect's parameters and on/off state
 * (so BassBoost, Virtualizer, PresetReverb and LoudnessEnhancer work), but on SDK 35 it lists no
 * effects, so nothing tells which effects play on a session. This shadow keeps the live ones, as a
 * device's audio engine would show them. Registered for the start and the tests in robolectric.properties.
 */
package host;

import android.media.audiofx.AudioEffect;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@Implements(AudioEffect.class)
public class HostAudioEffect extends ShadowAudioEffect {
    private static final List<HostAudioEffect> LIVE = new ArrayList<>();

    @RealObject
    private AudioEffect effect;

    public HostAudioEffect() {
        synchronized (LIVE) {
            LIVE.add(this);
        }
    }

    /**
     * The newest effect of the type that is not released yet, or null. A released effect is told by
     * its state (release() leaves it uninitialized), not by a native_release shadow: that one would
     * also run for the effects whose shadow is Robolectric's own, such as DynamicsProcessing.
     */
    public static <T extends AudioEffect> T live(Class<T> type) {
        synchronized (LIVE) {
            LIVE.removeIf(shadow -> ReflectionHelpers.<Integer>getField(shadow.effect, "mState") == AudioEffect.STATE_UNINITIALIZED);
            for (int i = LIVE.size() - 1; i >= 0; i--) {
                if (type.isInstance(LIVE.get(i).effect)) {
                    return type.cast(LIVE.get(i).effect);
                }
            }
        }
        return null;
    }

    @Resetter
    public static void forgetAll() {
        synchronized (LIVE) {
            LIVE.clear();
        }
        ShadowAudioEffect.reset();
    }
}
