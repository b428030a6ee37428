package player;

import helper.SettingsManager;

/**
 * Whether the song lists show the quality flag of a song.
 */
public class QualityChecker {
    static final String KEY_SHOW_QUALITY = "show_quality_flag";

    public static boolean isEnabled() {
        return SettingsManager.getInstance().getBoolean(KEY_SHOW_QUALITY, true);
    }
}
