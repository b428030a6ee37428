/*
 * Loads the saved settings once into a lazily created singleton, then rebuilds the audio effects
 * whenever the player's session id changes and pushes every setting into them through the apply
 * methods. Each setter follows the same order: update the field, optionally write the preference,
 * then re-apply only the stage it affects. Band edits made in EqualizerState come back through
 * onBandsChanged, so they take the same save, apply and announce path. The user's values and the
 * active SoundEffect are stored apart and only combined when applied, so neither overwrites the
 * other. The effect objects and the session id are touched under the instance lock.
 */
package equalizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import audio.EqualizerEvent;
import bus.EventBusManager;
import effect.EffectChangedEvent;
import player.MusicPlayer;
import utils.AppContext;

/**
 * Runs the effect chain on the player's audio session: equalizer (the device's Equalizer, or a
 * 10-band DynamicsProcessing stage where the device has one), bass boost, virtualizer, preset
 * reverb and loudness (volume boost), and applies the left/right balance to the player. All
 * settings live in the manager's own preferences and are applied again when the session changes.
 * An effect the device lacks is logged and skipped. Changes are announced as
 * EqualizerState.StateChange on EventBusManager, and as EqualizerEvent or EffectChangedEvent
 * through MusicPlayer.postEvent.
 */
public class EqualizerManager {

    private static final String TAG = "EqualizerManager";

    /**
     * Used as the position in R.array.equalizer_type_names, since the type dialog passes the
     * chosen row straight to setEqualizerType, and as the argument to
     * EqualizerUtils.getFrequencies.
     */
    static final int TYPE_5_BANDS = 0;
    static final int TYPE_10_BANDS = 1;

    /**
     * Gain of a full volume boost, in millibels.
     */
    private static final int MAX_BOOST = 1000;

    /**
     * Keys of the "equalizer" preferences file; renaming one makes the constructor fall back to
     * that setting's default.
     */
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_TYPE = "type";
    private static final String KEY_PRESET_INDEX = "preset_index";
    private static final String KEY_LEVELS = "levels";
    private static final String KEY_USER_PRESETS = "user_presets";
    private static final String KEY_EFFECT_TYPE = "effect_type";
    private static final String KEY_LAST_EFFECT_TYPE = "last_effect_type";
    private static final String KEY_BASS = "bass";
    private static final String KEY_VIRTUAL = "virtual";
    private static final String KEY_REVERB = "reverb";
    private static final String KEY_BOOST_ENABLED = "boost_enabled";
    private static final String KEY_BOOST = "boost";
    private static final String KEY_BALANCE_ENABLED = "balance_enabled";
    private static final String KEY_BALANCE_LEFT = "balance_left";
    private static final String KEY_BALANCE_RIGHT = "balance_right";

    /**
     * Created by getInstance under the class lock; the instance methods lock on the object itself
     * instead.
     */
    private static EqualizerManager instance;

    private final SharedPreferences prefs;
    private final EqualizerState state;
    private boolean enabled;
    private int type;
    private SoundEffect soundEffect;
    /**
     * The last effect type other than SoundEffect.NONE, which setEffectEnabled(true) brings back.
     */
    private int lastEffectType;
    /**
     * Multiplied by 1000 for BassBoost, so 1 gives 1000, the top of its strength range; the
     * virtualizer strength is scaled the same way.
     */
    private float bassStrength;
    private float virtualStrength;
    private int reverbIndex;
    private boolean volumeBoostEnabled;
    /**
     * Multiplied by MAX_BOOST when applied, so 0.5 gives a 500 mB target gain.
     */
    private float volumeBoost;
    private boolean balanceEnabled;
    private float leftBalance;
    private float rightBalance;

    /**
     * Starts at 0, so a first call of onAudioSessionChanged with 0 returns at once and applies
     * nothing, not even the balance.
     */
    private int sessionId;
    private Equalizer equalizer;
    /**
     * A DynamicsProcessing (API 28), kept as its base type so the class loads on older systems.
     */
    private AudioEffect dynamics;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;
    private LoudnessEnhancer loudness;

    public static synchronized EqualizerManager getInstance() {
        if (instance == null) {
            instance = new EqualizerManager(AppContext.getInstance().getApplication());
            // Outside the constructor, so the player may ask for this manager while it starts.
            instance.onAudioSessionChanged(MusicPlayer.getInstance().getAudioSessionId());
        }
        return instance;
    }

    private EqualizerManager(Context context) {
        prefs = context.getSharedPreferences("equalizer", Context.MODE_PRIVATE);
        enabled = prefs.getBoolean(KEY_ENABLED, false);
        type = prefs.getInt(KEY_TYPE, TYPE_5_BANDS);
        // Only needed to build the flat fallback preset below.
        int[] frequencies = EqualizerUtils.getFrequencies(type);
        // readPreset gives null for a missing, unreadable or zero-band value, and all three cases
        // end in the all-zero preset.
        EqualizerState.Preset custom = readPreset(prefs.getString(KEY_LEVELS, null));
        if (custom == null) {
            custom = new EqualizerState.Preset(null, frequencies, new short[frequencies.length]);
        }
        List<EqualizerState.Preset> userPresets = new ArrayList<>();
        try {
            // The "[]" default gives an empty list when nothing was saved. A bad entry throws out
            // of the loop: the presets read before it are kept and the rest are dropped.
            JSONArray array = new JSONArray(prefs.getString(KEY_USER_PRESETS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                userPresets.add(fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.w(TAG, "user presets unreadable", e);
        }
        // The saved index is handed over before any device presets exist; they are only read once
        // effects are created.
        state = new EqualizerState(this, custom, userPresets, prefs.getInt(KEY_PRESET_INDEX, 0));
        // The -1 default is the same value setEffectEnabled(false) passes, so a fresh install
        // starts with no sound effect.
        soundEffect = SoundEffect.get(prefs.getInt(KEY_EFFECT_TYPE, -1));
        lastEffectType = prefs.getInt(KEY_LAST_EFFECT_TYPE, 0);
        bassStrength = prefs.getFloat(KEY_BASS, 0f);
        virtualStrength = prefs.getFloat(KEY_VIRTUAL, 0f);
        reverbIndex = prefs.getInt(KEY_REVERB, 0);
        volumeBoostEnabled = prefs.getBoolean(KEY_BOOST_ENABLED, false);
        volumeBoost = prefs.getFloat(KEY_BOOST, 0f);
        balanceEnabled = prefs.getBoolean(KEY_BALANCE_ENABLED, false);
        leftBalance = prefs.getFloat(KEY_BALANCE_LEFT, 1f);
        rightBalance = prefs.getFloat(KEY_BALANCE_RIGHT, 1f);
    }

    /**
     * Moves the effect chain to a new audio session of the player (0 or less = none) and applies
     * every setting to it. The visualizer follows the same session.
     */
    public synchronized void onAudioSessionChanged(int sessionId) {
        if (sessionId == this.sessionId) {
            return;
        }
        // The old session's effects are released before the new id is stored, so no effect stays
        // attached to a session the player left.
        releaseEffects();
        this.sessionId = sessionId;
        VisualizerManager.onAudioSessionChanged();
        if (sessionId > 0) {
            // For a session of 0 or less every effect stays null, and applyAll below then only
            // reaches the balance, which goes to the player directly.
            createEffects();
        }
        applyAll();
    }

    /**
     * Synchronized so the caller sees the id stored under the same lock by onAudioSessionChanged.
     */
    synchronized int getAudioSessionId() {
        return sessionId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Turns the user's equalizer, bass, virtualizer and reverb on or off; save = keep it.
     */
    public void setEnabled(boolean enabled, boolean save) {
        // An unchanged value returns before saving or posting events. With save false the
        // preference keeps its old value, so the change only lasts until the manager is built
        // again.
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (save) {
            prefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
        }
        // Every stage depends on enabled, either through its own value or through isChainOn.
        applyAll();
        EventBusManager.getInstance().post(new EqualizerState.StateChange(false, true, false, false));
        MusicPlayer.getInstance().postEvent(new EqualizerEvent());
    }

    public EqualizerState getEqualizer() {
        return state;
    }

    public SoundEffect getSoundEffect() {
        return soundEffect;
    }

    /**
     * Puts a sound effect in use (-1 = none), in place of the one in use before.
     */
    public void setEffectType(int effectType, boolean save) {
        soundEffect = SoundEffect.get(effectType);
        // NONE is never stored as the last type, so switching effects off and on restores the real
        // effect.
        if (soundEffect != SoundEffect.NONE) {
            lastEffectType = effectType;
        }
        if (save) {
            prefs.edit().putInt(KEY_EFFECT_TYPE, soundEffect.getEffectType())
                    .putInt(KEY_LAST_EFFECT_TYPE, lastEffectType).apply();
        }
        // The effect feeds the bands, bass, virtualizer and reverb, and decides with enabled
        // whether the chain runs.
        applyAll();
        MusicPlayer.getInstance().postEvent(new EffectChangedEvent(soundEffect));
    }

    /**
     * Off drops the effect in use; on brings back the last one used.
     */
    public void setEffectEnabled(boolean enabled, boolean save) {
        // For example, with lastEffectType 3, true calls setEffectType(3) and false calls
        // setEffectType(-1). The current state is not checked, so turning on an effect already in
        // use applies it again.
        setEffectType(enabled ? lastEffectType : -1, save);
    }

    /**
     * Index into R.array.equalizer_free_verb, which follows the PresetReverb presets (0 = none).
     */
    public int getReverbIndex() {
        return reverbIndex;
    }

    void setReverbIndex(int reverbIndex, boolean save) {
        this.reverbIndex = reverbIndex;
        if (save) {
            prefs.edit().putInt(KEY_REVERB, reverbIndex).apply();
        }
        applyReverb();
    }

    public float getBassStrength() {
        return bassStrength;
    }

    public void setBassStrength(float strength, boolean save) {
        bassStrength = strength;
        if (save) {
            prefs.edit().putFloat(KEY_BASS, strength).apply();
        }
        applyBass();
    }

    public float getVirtualStrength() {
        return virtualStrength;
    }

    public void setVirtualStrength(float strength, boolean save) {
        virtualStrength = strength;
        if (save) {
            prefs.edit().putFloat(KEY_VIRTUAL, strength).apply();
        }
        applyVirtualizer();
    }

    public boolean isVolumeBoostEnabled() {
        return volumeBoostEnabled;
    }

    public void setVolumeBoostEnabled(boolean enabled, boolean save) {
        volumeBoostEnabled = enabled;
        if (save) {
            prefs.edit().putBoolean(KEY_BOOST_ENABLED, enabled).apply();
        }
        applyBoost();
    }

    public float getVolumeBoost() {
        return volumeBoost;
    }

    public void setVolumeBoost(float boost, boolean save) {
        volumeBoost = boost;
        if (save) {
            prefs.edit().putFloat(KEY_BOOST, boost).apply();
        }
        applyBoost();
    }

    public boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    public void setBalanceEnabled(boolean enabled, boolean save) {
        balanceEnabled = enabled;
        if (save) {
            prefs.edit().putBoolean(KEY_BALANCE_ENABLED, enabled).apply();
        }
        applyBalance();
    }

    /**
     * Volume of the left channel, 0..1, used while the balance is enabled.
     */
    public float getLeftBalance() {
        return leftBalance;
    }

    /**
     * Unlike the other setters this always saves; there is no save flag.
     */
    public void setLeftBalance(float balance) {
        leftBalance = balance;
        prefs.edit().putFloat(KEY_BALANCE_LEFT, balance).apply();
        applyBalance();
    }

    public float getRightBalance() {
        return rightBalance;
    }

    public void setRightBalance(float balance) {
        rightBalance = balance;
        prefs.edit().putFloat(KEY_BALANCE_RIGHT, balance).apply();
        applyBalance();
    }

    int getEqualizerType() {
        return type;
    }

    /**
     * Switches between the 5-band and the 10-band equalizer. The levels carry over by frequency.
     */
    void setEqualizerType(int type) {
        if (this.type == type) {
            return;
        }
        this.type = type;
        // The new type is saved before the stage is rebuilt.
        prefs.edit().putInt(KEY_TYPE, type).apply();
        // The effect fields are shared with onAudioSessionChanged, which swaps them under the same
        // lock.
        synchronized (this) {
            release(dynamics);
            dynamics = null;
            if (sessionId > 0) {
                // Only the DynamicsProcessing stage depends on the type; createDynamics makes one
                // only for 10 bands on API 28 and later. With 5 bands it stays null, and
                // applyBands then drives and re-enables the device Equalizer instead.
                createDynamics();
            }
        }
        applyBands();
        EventBusManager.getInstance().post(new EqualizerState.StateChange(true, false, false, true));
    }

    /**
     * Makes a named preset's levels the current ones.
     */
    public void selectPreset(int index) {
        // The selection changes the state first, so saveLevels and applyBands see the new levels.
        state.selectPreset(index);
        saveLevels();
        applyBands();
        EventBusManager.getInstance().post(new EqualizerState.StateChange(true, false, false, true));
        MusicPlayer.getInstance().postEvent(new EqualizerEvent());
    }

    /**
     * Saves the current levels as a user preset and selects it.
     */
    void savePreset(String name) {
        // The saved levels are the ones already playing, so nothing is applied again here.
        state.addUserPreset(name);
        saveUserPresets();
        saveLevels();
        EventBusManager.getInstance().post(new EqualizerState.StateChange(true, false, false, false));
        MusicPlayer.getInstance().postEvent(new EqualizerEvent());
    }

    void deletePreset(int index) {
        state.removeUserPreset(index);
        saveUserPresets();
        // Stores whatever index and levels EqualizerState holds after the removal.
        saveLevels();
        EventBusManager.getInstance().post(new EqualizerState.StateChange(true, false, false, false));
        MusicPlayer.getInstance().postEvent(new EqualizerEvent());
    }

    /**
     * Flat bands and every other setting of the screen back to its default. Saved presets, the
     * on/off switch and the sound effect stay.
     */
    void reset() {
        state.reset();
        bassStrength = 0f;
        virtualStrength = 0f;
        reverbIndex = 0;
        volumeBoostEnabled = false;
        volumeBoost = 0f;
        balanceEnabled = false;
        leftBalance = 1f;
        rightBalance = 1f;
        prefs.edit().putFloat(KEY_BASS, 0f).putFloat(KEY_VIRTUAL, 0f).putInt(KEY_REVERB, 0)
                .putBoolean(KEY_BOOST_ENABLED, false).putFloat(KEY_BOOST, 0f)
                .putBoolean(KEY_BALANCE_ENABLED, false).putFloat(KEY_BALANCE_LEFT, 1f)
                .putFloat(KEY_BALANCE_RIGHT, 1f).apply();
        // Runs after state.reset so the flat levels are the ones written.
        saveLevels();
        applyAll();
        EventBusManager.getInstance().post(new EqualizerState.StateChange(true, false, true, true));
        MusicPlayer.getInstance().postEvent(new EqualizerEvent());
    }

    /**
     * Called by EqualizerState after a band moved.
     */
    void onBandsChanged(boolean presetChanged) {
        // Save and apply run for every move, while the EqualizerEvent only goes out when the move
        // changed the preset.
        saveLevels();
        applyBands();
        EventBusManager.getInstance().post(new EqualizerState.StateChange(presetChanged, false, false, false));
        if (presetChanged) {
            MusicPlayer.getInstance().postEvent(new EqualizerEvent());
        }
    }

    private void saveLevels() {
        prefs.edit().putInt(KEY_PRESET_INDEX, state.getPresetIndex())
                .putString(KEY_LEVELS, toJson(state.getCustom()).toString()).apply();
    }

    private void saveUserPresets() {
        JSONArray array = new JSONArray();
        for (EqualizerState.Preset preset : state.getUserPresets()) {
            array.put(toJson(preset));
        }
        prefs.edit().putString(KEY_USER_PRESETS, array.toString()).apply();
    }

    /**
     * The loop runs over levels.length, so frequencies must be at least as long. A null name makes
     * org.json drop the "name" key, and fromJson reads an absent key back as null through isNull.
     */
    private static JSONObject toJson(EqualizerState.Preset preset) {
        JSONObject object = new JSONObject();
        JSONArray frequencies = new JSONArray();
        JSONArray levels = new JSONArray();
        for (int i = 0; i < preset.levels.length; i++) {
            frequencies.put(preset.frequencies[i]);
            levels.put(preset.levels[i]);
        }
        try {
            object.put("name", preset.getName());
            object.put("frequencies", frequencies);
            object.put("levels", levels);
        } catch (JSONException e) {
            // Only thrown for a null key or a non-finite number, neither of which occurs here.
            throw new IllegalStateException(e);
        }
        return object;
    }

    /**
     * The band count comes from the frequencies array; a shorter levels array makes getInt throw
     * JSONException. Each level is clamped with EqualizerUtils.clampLevel on the way in.
     */
    private static EqualizerState.Preset fromJson(JSONObject object) throws JSONException {
        JSONArray frequencyArray = object.getJSONArray("frequencies");
        JSONArray levelArray = object.getJSONArray("levels");
        int[] frequencies = new int[frequencyArray.length()];
        short[] levels = new short[frequencies.length];
        for (int i = 0; i < frequencies.length; i++) {
            frequencies[i] = frequencyArray.getInt(i);
            levels[i] = EqualizerUtils.clampLevel(levelArray.getInt(i));
        }
        return new EqualizerState.Preset(object.isNull("name") ? null : object.getString("name"), frequencies, levels);
    }

    /**
     * A preset with zero bands counts as unreadable, so the constructor builds the flat preset
     * instead of an empty one.
     */
    private static EqualizerState.Preset readPreset(String json) {
        if (json == null) {
            return null;
        }
        try {
            EqualizerState.Preset preset = fromJson(new JSONObject(json));
            return preset.levels.length > 0 ? preset : null;
        } catch (JSONException e) {
            Log.w(TAG, "levels unreadable", e);
            return null;
        }
    }

    private void createEffects() {
        try {
            // Each effect is made in its own try, so a device without one stage still gets the
            // others; a failed stage keeps its field null and every apply method skips it.
            equalizer = new Equalizer(0, sessionId);
            // Device presets are read on the first session that has an Equalizer, not again for
            // later sessions.
            if (!state.hasDevicePresets()) {
                loadDevicePresets();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "no equalizer", e);
        }
        // Outside a try because createDynamics catches its own failure.
        createDynamics();
        try {
            bassBoost = new BassBoost(0, sessionId);
        } catch (RuntimeException e) {
            Log.w(TAG, "no bass boost", e);
        }
        try {
            virtualizer = new Virtualizer(0, sessionId);
        } catch (RuntimeException e) {
            Log.w(TAG, "no virtualizer", e);
        }
        try {
            presetReverb = new PresetReverb(0, sessionId);
        } catch (RuntimeException e) {
            Log.w(TAG, "no reverb", e);
        }
        try {
            loudness = new LoudnessEnhancer(sessionId);
        } catch (RuntimeException e) {
            Log.w(TAG, "no loudness enhancer", e);
        }
    }

    private void createDynamics() {
        if (type == TYPE_10_BANDS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                dynamics = Dynamics.create(sessionId, EqualizerUtils.getFrequencies(type).length);
            } catch (RuntimeException e) {
                // The 5-band device equalizer then plays the 10 bands as well as it can.
                Log.w(TAG, "no dynamics processing", e);
            }
        }
    }

    /**
     * Reads the device's presets once, mapped to the device's own band frequencies.
     */
    private void loadDevicePresets() {
        short bands = equalizer.getNumberOfBands();
        if (bands <= 0) {
            return;
        }
        int[] frequencies = new int[bands];
        for (short band = 0; band < bands; band++) {
            // getCenterFreq returns milliHertz, so 60000 becomes 60 Hz, the unit the app's
            // frequency lists use. The one array is shared by every device preset.
            frequencies[band] = equalizer.getCenterFreq(band) / 1000;
        }
        List<EqualizerState.Preset> presets = new ArrayList<>();
        short count = equalizer.getNumberOfPresets();
        for (short i = 0; i < count; i++) {
            // usePreset changes the live equalizer's bands; this only runs inside
            // onAudioSessionChanged, whose applyAll afterwards overwrites them with the app's
            // levels.
            equalizer.usePreset(i);
            short[] levels = new short[bands];
            for (short band = 0; band < bands; band++) {
                levels[band] = EqualizerUtils.clampLevel(equalizer.getBandLevel(band));
            }
            presets.add(new EqualizerState.Preset(equalizer.getPresetName(i), frequencies, levels));
        }
        state.setDevicePresets(presets);
        // A saved index may only now name a preset.
        EventBusManager.getInstance().post(new EqualizerState.StateChange(true, false, false, false));
    }

    /**
     * Each effect is released before its field is cleared, so no native effect is left attached
     * without a reference to it.
     */
    private synchronized void releaseEffects() {
        release(equalizer);
        release(dynamics);
        release(bassBoost);
        release(virtualizer);
        release(presetReverb);
        release(loudness);
        equalizer = null;
        dynamics = null;
        bassBoost = null;
        virtualizer = null;
        presetReverb = null;
        loudness = null;
    }

    private static void release(AudioEffect effect) {
        if (effect != null) {
            effect.release();
        }
    }

    /**
     * The chain runs while the user's equalizer is on or a sound effect is in use.
     */
    private boolean isChainOn() {
        return enabled || soundEffect != SoundEffect.NONE;
    }

    private void applyAll() {
        applyBands();
        applyBass();
        applyVirtualizer();
        applyReverb();
        applyBoost();
        applyBalance();
    }

    /**
     * Band levels are the user's (while on) plus the sound effect's.
     */
    private synchronized void applyBands() {
        // For example, with the equalizer on, a user level of 300 and an effect adding 200 at that
        // frequency give 500, before clamping; with it off only the effect's 200 is used.
        int[] frequencies = EqualizerUtils.getFrequencies(type);
        short[] userLevels = state.getCustom().getLevels(frequencies);
        short[] levels = new short[frequencies.length];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = EqualizerUtils.clampLevel((enabled ? userLevels[i] : 0) + soundEffect.getBandLevel(frequencies[i]));
        }
        try {
            if (dynamics != null) {
                // When the 10-band stage exists the device Equalizer is switched off, so the bands
                // are not applied twice.
                Dynamics.apply(dynamics, frequencies, levels, isChainOn());
                if (equalizer != null) {
                    equalizer.setEnabled(false);
                }
            } else if (equalizer != null) {
                short[] range = equalizer.getBandLevelRange();
                short bands = equalizer.getNumberOfBands();
                for (short band = 0; band < bands; band++) {
                    // Each device band takes the level of the app band at the frequency
                    // EqualizerUtils.nearest picks for its centre, clamped to the device's band
                    // level range. With 10 app bands and a 5-band device at most five app levels
                    // are used.
                    int level = levels[EqualizerUtils.nearest(frequencies, equalizer.getCenterFreq(band) / 1000)];
                    equalizer.setBandLevel(band, (short) Math.max(range[0], Math.min(range[1], level)));
                }
                equalizer.setEnabled(isChainOn());
            }
        } catch (RuntimeException e) {
            // Effect calls can throw at runtime, for example once the effect is no longer usable;
            // the failure is logged and the remaining stages are still applied.
            Log.w(TAG, "bands not applied", e);
        }
    }

    private synchronized void applyBass() {
        if (bassBoost == null) {
            return;
        }
        // The stronger of the user's value (only while enabled) and the effect's wins: user 0.4
        // against effect 0.6 sets 600. A strength of 0 switches the stage off even while the chain
        // runs.
        float strength = Math.max(enabled ? bassStrength : 0f, soundEffect.getBassStrength());
        try {
            bassBoost.setStrength((short) Math.round(strength * 1000));
            bassBoost.setEnabled(isChainOn() && strength > 0f);
        } catch (RuntimeException e) {
            Log.w(TAG, "bass not applied", e);
        }
    }

    private synchronized void applyVirtualizer() {
        if (virtualizer == null) {
            return;
        }
        float strength = Math.max(enabled ? virtualStrength : 0f, soundEffect.getVirtualStrength());
        try {
            virtualizer.setStrength((short) Math.round(strength * 1000));
            virtualizer.setEnabled(isChainOn() && strength > 0f);
        } catch (RuntimeException e) {
            Log.w(TAG, "virtualizer not applied", e);
        }
    }

    /**
     * A sound effect's own reverb wins over the user's.
     */
    private synchronized void applyReverb() {
        if (presetReverb == null) {
            return;
        }
        // With no reverb of its own the effect (a negative index) leaves the user's index while
        // enabled, otherwise 0. Index 0 is PresetReverb.PRESET_NONE, which switches the stage off.
        int index = soundEffect.getReverbIndex() >= 0 ? soundEffect.getReverbIndex() : enabled ? reverbIndex : 0;
        try {
            presetReverb.setPreset((short) index);
            presetReverb.setEnabled(index != PresetReverb.PRESET_NONE);
        } catch (RuntimeException e) {
            Log.w(TAG, "reverb not applied", e);
        }
    }

    private synchronized void applyBoost() {
        if (loudness == null) {
            return;
        }
        try {
            // The boost follows only its own switch, not enabled or the sound effect;
            // setTargetGain takes millibels.
            loudness.setTargetGain(volumeBoostEnabled ? Math.round(volumeBoost * MAX_BOOST) : 0);
            loudness.setEnabled(volumeBoostEnabled);
        } catch (RuntimeException e) {
            Log.w(TAG, "volume boost not applied", e);
        }
    }

    private void applyBalance() {
        // Goes to the player even when no session has effects; a disabled balance restores full
        // volume on both channels.
        MusicPlayer.getInstance().setVolume(balanceEnabled ? leftBalance : 1f, balanceEnabled ? rightBalance : 1f);
    }

    /**
     * The 10-band stage, in its own class so that only API 28 and later load it.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    private static class Dynamics {

        static AudioEffect create(int sessionId, int bandCount) {
            // Two channels with only the pre-EQ stage in use, holding bandCount bands; the
            // multiband compressor, post-EQ and limiter are off.
            DynamicsProcessing.Config config = new DynamicsProcessing.Config.Builder(
                    DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, 2,
                    true, bandCount, false, 0, false, 0, false).build();
            return new DynamicsProcessing(0, sessionId, config);
        }

        static void apply(AudioEffect effect, int[] frequencies, short[] levels, boolean on) {
            // The cast only holds for an effect made by create.
            DynamicsProcessing processing = (DynamicsProcessing) effect;
            for (int i = 0; i < frequencies.length; i++) {
                // A band reaches up to the log-scale middle between its centre and the next one.
                float cutoff = i + 1 < frequencies.length
                        ? (float) Math.sqrt((double) frequencies[i] * frequencies[i + 1]) : 20000f;
                // Levels are in millibels and EqBand takes decibels, so 500 becomes 5 dB.
                processing.setPreEqBandAllChannelsTo(i, new DynamicsProcessing.EqBand(true, cutoff, levels[i] / 100f));
            }
            processing.setEnabled(on);
        }
    }
}
