package provider;

import android.content.Context;

import com.prisario.music.entity.Music;

import app.base.MusicObserver;
import player.MusicPlayer;

/**
 * Keeps the home-screen widgets in step with the player: it redraws them when the song or the
 * play state changes. Started once per process, at app start and by the widgets themselves.
 */
public class WidgetUpdater implements MusicObserver {
    private static WidgetUpdater instance;
    private final Context context;

    private WidgetUpdater(Context context) {
        this.context = context;
    }

    /**
     * Registers the updater with the player; later calls do nothing.
     */
    public static void start(Context context) {
        if (instance == null) {
            instance = new WidgetUpdater(context.getApplicationContext());
            MusicPlayer.getInstance().getObservers().add(instance);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        MusicWidgetProvider.updateAll(context);
    }

    @Override
    public void setPlaying(boolean playing) {
        MusicWidgetProvider.updateAll(context);
    }
}
