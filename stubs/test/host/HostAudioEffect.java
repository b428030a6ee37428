/*
 * Host stand-in: Robolectric's AudioEffect shadow keeps each effect's parameters and on/off state
 * (so BassBoost, Virtualizer, PresetReverb and LoudnessEnhancer work), but on SDK 35 it lists no
 * effects, so nothing tells which effects play on a session. This shadow keeps the live ones, as a
 * device's audio engine would show them. Registered for the start and the tests in robolectric.properties.
 */
package host;

import android.media.audiofx.AudioEffect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioEffect;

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
     * The newest effect of the type that is not released yet, or null.
     */
    public static <T extends AudioEffect> T live(Class<T> type) {
        synchronized (LIVE) {
            for (int i = LIVE.size() - 1; i >= 0; i--) {
                if (type.isInstance(LIVE.get(i).effect)) {
                    return type.cast(LIVE.get(i).effect);
                }
            }
        }
        return null;
    }

    @Implementation
    @Override
    protected void native_release() {
        synchronized (LIVE) {
            LIVE.remove(this);
        }
        super.native_release();
    }

    @Resetter
    public static void forgetAll() {
        synchronized (LIVE) {
            LIVE.clear();
        }
        ShadowAudioEffect.reset();
    }
}
