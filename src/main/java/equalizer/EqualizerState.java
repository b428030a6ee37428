package equalizer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import music.mp3.audioplayer.R;

/**
 * The equalizer's presets and the current band levels. Index 0 is the custom preset, which
 * always holds the levels in use; 1..n are the device's presets, followed by the user's saved
 * ones. Selecting a named preset copies its levels into the custom one, and moving a band turns
 * the selection back to index 0 (custom, unsaved).
 */
public class EqualizerState {

    private final EqualizerManager manager;
    private final Preset custom;
    private final List<Preset> devicePresets = new ArrayList<>();
    private final List<Preset> userPresets;
    private int presetIndex;

    EqualizerState(EqualizerManager manager, Preset custom, List<Preset> userPresets, int presetIndex) {
        this.manager = manager;
        this.custom = custom;
        this.userPresets = userPresets;
        this.presetIndex = presetIndex;
    }

    public int getPresetIndex() {
        return presetIndex;
    }

    /**
     * The selected preset. An index that names no preset (e.g. a device preset before the audio
     * engine has reported its presets) gives the custom preset, which holds the same levels.
     */
    public Preset getPreset() {
        Preset preset = getPresetAt(presetIndex);
        return preset != null ? preset : custom;
    }

    /**
     * Sets one band of the current type and makes the levels custom. The change is applied and
     * saved at once.
     */
    public void setBandLevel(int band, short level) {
        int[] frequencies = EqualizerUtils.getFrequencies();
        short[] levels = custom.getLevels(frequencies);
        levels[band] = level;
        custom.set(frequencies, levels);
        boolean presetChanged = presetIndex != 0;
        presetIndex = 0;
        manager.onBandsChanged(presetChanged);
    }

    Preset getCustom() {
        return custom;
    }

    List<Preset> getUserPresets() {
        return userPresets;
    }

    /**
     * Number of named presets, i.e. the highest valid preset index.
     */
    public int getNamedPresetCount() {
        return devicePresets.size() + userPresets.size();
    }

    /**
     * The preset at an index (0 = custom), or null if there is none.
     */
    public Preset getPresetAt(int index) {
        if (index == 0) {
            return custom;
        }
        if (index >= 1 && index <= devicePresets.size()) {
            return devicePresets.get(index - 1);
        }
        int userIndex = index - 1 - devicePresets.size();
        if (userIndex >= 0 && userIndex < userPresets.size()) {
            return userPresets.get(userIndex);
        }
        return null;
    }

    boolean isUserPreset(int index) {
        return index > devicePresets.size() && index <= getNamedPresetCount();
    }

    boolean hasDevicePresets() {
        return !devicePresets.isEmpty();
    }

    void setDevicePresets(List<Preset> presets) {
        devicePresets.clear();
        devicePresets.addAll(presets);
    }

    void selectPreset(int index) {
        Preset preset = getPresetAt(index);
        if (preset == null) {
            return;
        }
        custom.set(preset.frequencies.clone(), preset.levels.clone());
        presetIndex = index;
    }

    /**
     * Saves the current levels under a name and selects the new preset.
     */
    void addUserPreset(String name) {
        userPresets.add(new Preset(name, custom.frequencies.clone(), custom.levels.clone()));
        presetIndex = getNamedPresetCount();
    }

    /**
     * Removes a saved preset. The levels stay as they are, now as the custom preset.
     */
    void removeUserPreset(int index) {
        if (!isUserPreset(index)) {
            return;
        }
        userPresets.remove(index - 1 - devicePresets.size());
        presetIndex = 0;
    }

    /**
     * Flat levels at the current type's bands, as the custom preset.
     */
    void reset() {
        int[] frequencies = EqualizerUtils.getFrequencies();
        custom.set(frequencies, new short[frequencies.length]);
        presetIndex = 0;
    }

    /**
     * A named set of band levels. The levels are kept at the frequencies they were made for and
     * are read through the nearest band, so a preset works with either equalizer type.
     */
    public static class Preset {
        private final String name;
        int[] frequencies;
        short[] levels;

        /**
         * @param name null for the custom preset
         */
        Preset(String name, int[] frequencies, short[] levels) {
            this.name = name;
            this.frequencies = frequencies;
            this.levels = levels;
        }

        public CharSequence getName(Context context) {
            return name != null ? name : context.getString(R.string.equalizer_preset_custom);
        }

        String getName() {
            return name;
        }

        /**
         * Level in millibels of a band of the current equalizer type.
         */
        public int getLevel(int band) {
            int[] current = EqualizerUtils.getFrequencies();
            return levels[EqualizerUtils.nearest(frequencies, current[band])];
        }

        short[] getLevels(int[] toFrequencies) {
            return EqualizerUtils.mapLevels(frequencies, levels, toFrequencies);
        }

        void set(int[] frequencies, short[] levels) {
            this.frequencies = frequencies;
            this.levels = levels;
        }
    }

    /**
     * Posted through EventBusManager when the equalizer changes; each flag tells a screen which
     * of its views to refresh.
     */
    public static class StateChange {
        private final boolean presetChanged;
        private final boolean enabledChanged;
        private final boolean bandsChanged;

        /**
         * @param otherChanged the bass, virtualizer, reverb, boost or balance values changed;
         *                     no screen reads it, as they re-read those values themselves
         */
        public StateChange(boolean presetChanged, boolean enabledChanged, boolean otherChanged, boolean bandsChanged) {
            this.presetChanged = presetChanged;
            this.enabledChanged = enabledChanged;
            this.bandsChanged = bandsChanged;
        }

        public boolean isPresetChanged() {
            return presetChanged;
        }

        public boolean isEnabledChanged() {
            return enabledChanged;
        }

        /**
         * The band count or several band levels changed, so band bars must be rebound.
         */
        public boolean isBandsChanged() {
            return bandsChanged;
        }
    }
}
