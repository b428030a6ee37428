/*
 * Shows a full-screen lyric view that follows the current track and its playback position.
 * initViews builds the LyricView and a LyricPresenter in full-screen mode, then applies lyric
 * settings and the current playing state. onMusicChanged reloads the lyrics and the track's time
 * offset, and updateProgress moves the view to a playback time. onResume resyncs the view to the
 * player's position. Settings and offset changes arrive as events through onEventReceived.
 * updateProgress and setPlaying use their view and presenter without null checks, so they rely on
 * initViews having run first.
 */
package app.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import base.BaseFragment;

import lyric.LyricPresenter;
import app.lyric.LyricUtils;
import lyric.MusicEvent;

import com.prisario.music.entity.Music;
import com.prisario.music.view.lyric.LyricView;

import helper.SettingsManager;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import event.LyricSettings;

import util.MusicUtils;

public class PlayFullLyricFragment extends BaseFragment {

    /**
     * Last track passed to onMusicChanged; onEventReceived compares incoming events against it.
     */
    private Music music;
    private LyricPresenter lyricPresenter;
    private LyricView lyricView;

    @Override
    public void onMusicChanged(Music music) {
        this.music = music;
        LyricUtils.loadLyric(this.lyricView, music);
        // Applied after the lyrics are loaded, using the per-track offset stored on the Music.
        lyricView.setTimeOffset(music.getLyricOffset());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_full_lyric;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.findViewById(R.id.full_lyric_back).setOnClickListener(v -> onBackClick(v));
        lyricView = view.findViewById(R.id.full_lyric_view);
        lyricPresenter = new LyricPresenter(activity, lyricView);
        lyricPresenter.setFullScreenMode(true);
        // Passing a settings object with flags set lets the new view take the stored lyric
        // appearance on first show instead of waiting for a settings event.
        applySettings(new LyricSettings(true, true, false, true, true));
        setPlaying(MusicPlayer.getInstance().isPlaying());
    }

    private void onBackClick(View v) {
        goBack();
    }

    /**
     * Each flag in the update selects which stored setting to re-read from SettingsManager;
     * alignment defaults to 1 and style to 0. The view is null-checked because events can arrive
     * before initViews, while the presenter gets the whole update.
     */
    public void applySettings(LyricSettings update) {
        if (lyricView != null) {
            if (update.isTextSizeChanged()) {
                lyricView.setTextSize(SettingsManager.getInstance().getLyricTextSize());
            }
            if (update.isTextColorChanged()) {
                lyricView.setHighlightColor(SettingsManager.getInstance().getLyricTextColor());
            }
            if (update.isAlignChanged()) {
                int align = SettingsManager.getInstance().getInt("lyric_align", 1);
                lyricView.setTextAlign(align);
            }
            if (update.isStyleChanged()) {
                int style = SettingsManager.getInstance().getInt("lyric_style", 0);
                lyricView.setTextTypeface(style);
            }
        }
        if (lyricPresenter != null) {
            lyricPresenter.applySettings(update);
        }
    }


    @Override
    public void updateProgress(int time) {
        // Requires initViews to have run, because lyricView is not null-checked here.
        lyricView.setTime(time);
    }

    @Override
    public void setPlaying(boolean scrollable) {
        lyricPresenter.setPlaying(scrollable);
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof LyricSettings) {
            applySettings((LyricSettings) event);
        } else if (event instanceof MusicEvent) {
            Music music = ((MusicEvent) event).getMusic();
            // Offset changes for any track other than the one shown are ignored.
            if (MusicUtils.isSameMusic(this.music, music)) {
                lyricView.setTimeOffset(music.getLyricOffset());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume turns the presenter back on and jumps to the player's current position, which
        // catches up time that passed while paused.
        lyricPresenter.setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        lyricPresenter.setActive(true);
        updateProgress(MusicPlayer.getInstance().getCurrentPosition());
    }
}
