package com.prisario.music.util;

import android.app.Activity;
import android.media.AudioManager;

/**
 * Set-up shared by screens opened on their own.
 */
public class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * Called once when the screen is first created. With musicVolume the hardware volume keys
     * change the music volume while the screen is shown, as on the player's other screens.
     */
    public static void init(Activity activity, boolean musicVolume) {
        activity.setVolumeControlStream(musicVolume ? AudioManager.STREAM_MUSIC : AudioManager.USE_DEFAULT_STREAM_TYPE);
    }
}
