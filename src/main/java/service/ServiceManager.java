package service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import player.MusicPlayer;
import utils.AppContext;

/**
 * Starts and stops the app's playback service.
 */
public class ServiceManager {
    private static ServiceManager instance;

    private boolean running;

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    /**
     * Starts the playback service unless it runs. While music plays it is started as a
     * foreground service, as Android 8 asks for a start that may come from the background.
     */
    public void start() {
        if (running) {
            return;
        }
        Context context = AppContext.getInstance().getApplication();
        Intent intent = new Intent(context, PlaybackService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && MusicPlayer.getInstance().isPlaying()) {
            intent.putExtra(PlaybackService.EXTRA_FOREGROUND, true);
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public void stop() {
        Context context = AppContext.getInstance().getApplication();
        context.stopService(new Intent(context, PlaybackService.class));
    }

    void setRunning(boolean running) {
        this.running = running;
    }
}
