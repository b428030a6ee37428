package app.base;

import com.prisario.music.entity.Music;

/**
 * Listener of the player. MusicPlayer calls these on the main thread; every method does nothing
 * unless overridden.
 */
public interface MusicObserver {

    /**
     * The current track changed, or its data did.
     */
    default void onMusicChanged(Music music) {
    }

    /**
     * Playback started or paused.
     */
    default void setPlaying(boolean playing) {
    }

    /**
     * Position tick while playing, in ms.
     */
    default void updateProgress(int position) {
    }

    /**
     * The play queue changed.
     */
    default void onPlayListChanged() {
    }

    /**
     * The play mode changed, including favourites-only on or off.
     */
    default void updateModeView() {
    }

    /**
     * The library or the playlists changed, so lists should load again.
     */
    default void onMusicListChanged() {
    }

    /**
     * The playing index moved inside the queue while the track stayed the same.
     */
    default void onPlayPositionChanged() {
    }

    /**
     * An event sent through MusicPlayer.postEvent.
     */
    default void onEventReceived(Object event) {
    }
}
