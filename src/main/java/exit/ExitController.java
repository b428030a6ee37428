package exit;

import android.app.Activity;

import app.base.MusicObserver;
import player.MusicPlayer;
import player.SleepTimerManager;

/**
 * Quits the player: the sleep timer is switched off, playback stops with its service, and every
 * open screen closes.
 */
public class ExitController {

    public void exit() {
        MusicPlayer player = MusicPlayer.getInstance();
        if (SleepTimerManager.getInstance().getState() != SleepTimerManager.STATE_OFF) {
            SleepTimerManager.getInstance().cancel();
        }
        player.stop();
        // The app's screens are observers of the player while they exist.
        for (MusicObserver observer : player.getObservers()) {
            if (observer instanceof Activity) {
                ((Activity) observer).finish();
            }
        }
    }
}
