/*
 * Host stand-in: Robolectric's Equalizer shadow reports five bands but no level range, no centre
 * frequencies and no presets, so every band level would be clamped to 0. This shadow answers like a
 * device's five-band equalizer: -15..+15 dB, the usual centre frequencies and the platform's ten
 * presets, whose levels are loaded when a preset is used. Registered for the start and the tests in robolectric.properties.
 */
package host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

@Implements(Equalizer.class)
public class HostEqualizer extends HostAudioEffect {
    private static final int[] CENTER_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};
    static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal",
            "Hip Hop", "Jazz", "Pop", "Rock"};
    static final short[][] PRESET_LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400},
            {600, 0, 200, 400, 100}, {0, 0, 0, 0, 0}, {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0},
            {500, 300, 0, 100, 300}, {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200},
            {500, 300, -100, 300, 500}};

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
        ByteBuffer key = param.duplicate().order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS:
                return Optional.of(buffer(2).putShort(0, (short) CENTER_MILLIHERTZ.length));
            case Equalizer.PARAM_LEVEL_RANGE:
                return Optional.of(buffer(4).putShort(0, (short) -1500).putShort(2, (short) 1500));
            case Equalizer.PARAM_CENTER_FREQ:
                return Optional.of(buffer(4).putInt(0, CENTER_MILLIHERTZ[key.getInt(4)]));
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return Optional.of(buffer(2).putShort(0, (short) PRESET_NAMES.length));
            case Equalizer.PARAM_GET_PRESET_NAME:
                byte[] name = PRESET_NAMES[key.getInt(4)].getBytes(StandardCharsets.ISO_8859_1);
                return Optional.of(ByteBuffer.wrap(java.util.Arrays.copyOf(name, name.length + 1)));
            default:
                return super.getDefaultParameter(param);
        }
    }

    /**
     * Using a preset sets every band to the preset's level, as the platform's equalizer does.
     */
    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        int status = super.native_setParameter(psize, param, vsize, value);
        ByteBuffer key = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
        if (status == AudioEffect.SUCCESS && key.getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
            short[] levels = PRESET_LEVELS[ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0)];
            for (int band = 0; band < levels.length; band++) {
                byte[] bandKey = buffer(8).putInt(0, Equalizer.PARAM_BAND_LEVEL).putInt(4, band).array();
                super.native_setParameter(8, bandKey, 2, buffer(2).putShort(0, levels[band]).array());
            }
        }
        return status;
    }
}
