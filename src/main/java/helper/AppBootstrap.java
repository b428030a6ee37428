package helper;

import android.content.Context;

import equalizer.EqualizerManager;
import player.MusicPlayer;

/**
 * First-run set-up of the playback side: the player is created, which restores its saved queue,
 * and the saved sound effects are attached to its audio session.
 */
public class AppBootstrap {

    public static void init(Context context) {
        MusicPlayer.getInstance();
        EqualizerManager.getInstance();
    }
}
