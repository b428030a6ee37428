package lyric;

import app.lrc.LyricData;
import app.lyric.LyricUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.lyric.LyricView;

import event.LyricSettings;

import player.MusicPlayer;

/**
 * Drives a LyricView from the player. While the song plays, the screen is resumed and the lyric
 * is on screen, the view gets the play position ten times a second, so the current line moves
 * with the music; otherwise it is left alone.
 */
public class LyricPresenter {

    private static final long TICK_INTERVAL = 100;

    private final LyricView lyricView;
    private boolean playing;
    private boolean active;
    private boolean pageVisible;
    private boolean fullScreenMode;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            lyricView.setTime(MusicPlayer.getInstance().getCurrentPosition());
            lyricView.postDelayed(this, TICK_INTERVAL);
        }
    };

    /**
     * @param activity the screen that shows the view
     */
    public LyricPresenter(BaseActivity activity, LyricView lyricView) {
        this.lyricView = lyricView;
    }

    /**
     * Text size, colour, alignment and style are set on the view by its screen. The auto scroll
     * switch is read when a lyric is shown, so the playing song's lyric is shown again.
     */
    public void applySettings(LyricSettings settings) {
        if (settings.isDisplayChanged()) {
            LyricUtils.loadLyric(lyricView, MusicPlayer.getInstance().getCurrentMusic());
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        updateTicker();
    }

    /**
     * @param active true while the screen is resumed
     */
    public void setActive(boolean active) {
        this.active = active;
        updateTicker();
    }

    /**
     * @param visible whether the page holding the view is the one on screen
     */
    public void setPageVisible(boolean visible) {
        this.pageVisible = visible;
        updateTicker();
    }

    /**
     * @param fullScreenMode true when the view fills its own screen, so it counts as always on
     *                       screen
     */
    public void setFullScreenMode(boolean fullScreenMode) {
        this.fullScreenMode = fullScreenMode;
        updateTicker();
    }

    /**
     * @return true when the shown lyric has no usable time stamps (plain text), so the lyric
     * settings offer auto scroll instead of colour and timing
     */
    public boolean hasTimestampError() {
        LyricData data = LyricUtils.getLyricData(lyricView);
        return data != null && data.getType() == LyricData.TYPE_TEXT;
    }

    private void updateTicker() {
        lyricView.removeCallbacks(ticker);
        if (playing && active && (pageVisible || fullScreenMode)) {
            lyricView.post(ticker);
        }
    }
}
