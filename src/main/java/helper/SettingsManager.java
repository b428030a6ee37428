package helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import music.mp3.audioplayer.R;
import utils.AppContext;

/**
 * The user's settings, kept in the shared preferences file "settings". SharedPreferences reads
 * and writes are thread-safe, so every method may be called from any thread.
 */
public class SettingsManager {
    private static volatile SettingsManager instance;
    private final Context application;
    private final SharedPreferences preferences;
    private final int defaultLyricColor;

    private SettingsManager(Context context) {
        application = context;
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        defaultLyricColor = context.getResources().getColor(R.color.theme_color);
    }

    /**
     * The instance of the current application. A new application object (as each Robolectric
     * test creates) gets a new instance.
     */
    public static SettingsManager getInstance() {
        Context application = AppContext.getInstance().getApplication();
        SettingsManager current = instance;
        if (current == null || current.application != application) {
            synchronized (SettingsManager.class) {
                current = instance;
                if (current == null || current.application != application) {
                    current = new SettingsManager(application);
                    instance = current;
                }
            }
        }
        return current;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Writes several values at once. Values may be Boolean, Integer, Long, Float or String.
     */
    public void putAll(Map<String, Object> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value == null) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    /**
     * Whether the floating button shows on the list of the given set id.
     */
    public boolean isFloatButtonShown(int setId) {
        return preferences.getBoolean("float_button_" + setId, true);
    }

    /**
     * 0 = list, 1 = grid.
     */
    public int getSetViewMode(int setId) {
        return preferences.getInt("set_view_mode_" + setId, 0);
    }

    public int getLocalPageIndex() {
        return preferences.getInt("local_page_index", 0);
    }

    public void setLocalPageIndex(int index) {
        putInt("local_page_index", index);
    }

    public boolean isSwipeHintEnabled() {
        return preferences.getBoolean("swipe_hint", true);
    }

    public void setSwipeHintEnabled(boolean enabled) {
        putBoolean("swipe_hint", enabled);
    }

    public boolean isShowPlayPageOnPlay() {
        return preferences.getBoolean("show_play_page_on_play", false);
    }

    /**
     * 1 = a tapped search result queues every track of its section; 0 = only the matching ones.
     */
    public int getQueueType() {
        return preferences.getInt("queue_type", 0);
    }

    public boolean isEffectEnabled() {
        return preferences.getBoolean("effect_enabled", false);
    }

    public int getEffectMode() {
        return preferences.getInt("effect_mode", 0);
    }

    /**
     * The lyric text size, 14..22.
     */
    public float getLyricTextSize() {
        return preferences.getFloat("lyric_text_size", 18f);
    }

    public void setLyricTextSize(float size) {
        preferences.edit().putFloat("lyric_text_size", size).apply();
    }

    public int getLyricTextColor() {
        return preferences.getInt("lyric_text_color", defaultLyricColor);
    }

    public void setLyricTextColor(int color) {
        putInt("lyric_text_color", color);
    }

    /**
     * Whether the desktop lyric is switched on.
     */
    public boolean isDeskSelectEnabled() {
        return preferences.getBoolean("desk_lyric", false);
    }

    /**
     * Shake-to-skip sensitivity, 0..1.
     */
    public float getShakeLevel() {
        return preferences.getFloat("shake_level", 0.5f);
    }

    public void setShakeLevel(float level) {
        preferences.edit().putFloat("shake_level", level).apply();
    }

    /**
     * Whether the given source (a set type id) takes part in shuffle.
     */
    public boolean isShuffleItemSelected(int mode) {
        return preferences.getBoolean("shuffle_item_" + mode, true);
    }

    public void setShuffleItemSelected(int mode, boolean selected) {
        putBoolean("shuffle_item_" + mode, selected);
    }

    /**
     * What happens when the sleep timer ends: 0 = stop playing, 1 = exit the player.
     */
    public int getSleepOperation() {
        return preferences.getInt("sleep_operation", 0);
    }

    public void setSleepOperation(int operation) {
        putInt("sleep_operation", operation);
    }

    /**
     * Whether the sleep timer waits for the current song to end.
     */
    public boolean isSleepOperationChecked() {
        return preferences.getBoolean("sleep_operation_checked", false);
    }

    public void setSleepOperationChecked(boolean checked) {
        putBoolean("sleep_operation_checked", checked);
    }

    public boolean shouldShowWelcome() {
        return preferences.getBoolean("show_welcome", true);
    }

    public void setShowWelcome(boolean show) {
        putBoolean("show_welcome", show);
    }

    public boolean isPauseOnHeadsetUnplug() {
        return preferences.getBoolean("pause_on_headset_unplug", true);
    }

    public boolean isPlayOnHeadsetPlug() {
        return preferences.getBoolean("play_on_headset_plug", false);
    }

    public boolean isPlayOnBluetoothConnect() {
        return preferences.getBoolean("play_on_bluetooth_connect", false);
    }

    public boolean isPauseOnBluetoothDisconnect() {
        return preferences.getBoolean("pause_on_bluetooth_disconnect", true);
    }

    /**
     * Whether this player may play while another app plays.
     */
    public boolean isSimultaneousPlayEnabled() {
        return preferences.getBoolean("simultaneous_play", false);
    }
}
