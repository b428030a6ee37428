/*
 * Runs the mini player bar: a looping pager of queued track covers, a progress bar and a
 * play/pause button, all driven by the MusicPlayer singleton. Playlist and track changes rebuild
 * the pager only while the fragment is resumed. Otherwise they set needsRefresh, and onResume does
 * the rebuild later. Swiping to a page plays the matching track from the queue, and a
 * PlayStateEvent can turn swiping and looping on or off. initViews must run first, because every
 * other member uses the views it finds.
 */
package app.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.activity.ActivityQueue;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;

import app.adapter.MainControlPagerAdapter;

import app.dialog.PlayQueueDialog;

import base.BaseFragment;

import app.theme.ColorTheme;

import helper.SettingsManager;

import theme.Theme;

import java.util.ArrayList;
import java.util.List;

import music.mp3.audioplayer.R;

import player.MusicFormatter;
import player.MusicPlayer;

import event.MusicListChangedEvent;
import event.PlayStateEvent;

import util.DrawableUtil;
import util.PermissionUtil;

public class MiniPlayerFragment extends BaseFragment implements LoopViewPager.OnPageChangeListener, View.OnClickListener {
    private LoopViewPager coverPager;
    private SeekBar progressBar;
    private ImageView playPauseButton;
    /**
     * Mirrors the play mode's favorites-only flag. It chooses whether the pager lists the play
     * mode's tracks or the full queue, and updateModeView compares against it to detect a change.
     */
    private boolean favoritesOnly;
    /**
     * Starts true so the first onResume fills the pager.
     */
    private boolean needsRefresh = true;
    private MainControlPagerAdapter pagerAdapter;


    /**
     * Set in initViews when the host is ActivityQueue. It switches the list button's icon and what
     * a tap on it does.
     */
    private boolean inQueueScreen;


    public static MiniPlayerFragment newInstance() {
        return new MiniPlayerFragment();
    }

    /**
     * 音乐信息变化
     */
    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            progressBar.setMax(music.getDuration());
            // A track with id -1 resets the bar to zero. Other tracks keep the bar position until
            // the next updateProgress.
            if (music.getId() == -1) {
                progressBar.setProgress(0);
            }
            if (isResumed()) {
                // Scrolls to the player's current track, not to the argument, so the pager follows
                // the player even if the two differ.
                pagerAdapter.scrollToMusic(coverPager, MusicPlayer.getInstance().getCurrentMusic());
                pagerAdapter.refreshItems();
            } else {
                needsRefresh = true;
            }
        }
    }

    /**
     * 播放列表改变
     */
    @Override
    public void onPlayListChanged() {
        if (isResumed()) {
            // Built as a new list so the placeholder below can be added without touching the list
            // the player returned.
            List<Music> list = new ArrayList<>();
            list.addAll(favoritesOnly ? MusicPlayer.getInstance().getPlayMode().getMusics() : MusicPlayer.getInstance().getMusicQueue(true));
            // An empty source becomes a single placeholder from Music.createEmpty, so the pager
            // always has at least one page.
            if (list.isEmpty()) {
                list.add(Music.createEmpty());
            }
            pagerAdapter.setMusics(list);
            pagerAdapter.scrollToMusic(coverPager, MusicPlayer.getInstance().getCurrentMusic());
            updateProgress(MusicPlayer.getInstance().getCurrentPosition());
        } else {
            this.needsRefresh = true;
        }
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object key, View view) {
        if ("titleBackgroundColor".equals(key)) {
            view.setBackgroundColor(((ColorTheme) theme).getTitleBackgroundColor());
            return true;
        } else if ("seekBar".equals(key)) {
            // The track behind the accent fill is a faint translucent black on light themes and a
            // faint white on dark ones.
            int color = theme.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF;
            ((SeekBar) view).setProgressDrawable(DrawableUtil.createProgressDrawable(color, theme.getAccentColor(), 0));
            return true;
        }
        return super.bindTaggedView(theme, key, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Read once at creation. When off, it disables both swipe input and looping.
        final boolean swipeChangeSongs = SettingsManager.getInstance().getBoolean("swipe_change_songs", true);
        favoritesOnly = MusicPlayer.getInstance().getPlayMode().isFavoritesOnly();
        coverPager = view.findViewById(R.id.main_control_pager);
        pagerAdapter = new MainControlPagerAdapter(layoutInflater);
        pagerAdapter.setLoopEnabled(swipeChangeSongs);
        coverPager.setAdapter(pagerAdapter);
        coverPager.addOnPageChangeListener(this);
        coverPager.setEnabled(swipeChangeSongs);

        playPauseButton = view.findViewById(R.id.main_play_pause);
        playPauseButton.setOnClickListener(this);
        progressBar = view.findViewById(R.id.main_music_progress);

        inQueueScreen = activity instanceof ActivityQueue;
        ImageView listButton = view.findViewById(R.id.main_list);
        if (inQueueScreen) {
            listButton.setImageResource(R.drawable.vector_location);
        }
        listButton.setOnClickListener(this);
        setPlaying(MusicPlayer.getInstance().isPlaying());
    }

    @Override
    public void onPageSelected(int position, boolean isUserPage) {
        // Only user swipes act. Programmatic page changes such as scrollToMusic must not restart
        // playback.
        if (isUserPage) {
            // The first user swipe turns the swipe hint off both in the saved settings and in the
            // adapter.
            if (pagerAdapter.isHintEnabled()) {
                SettingsManager.getInstance().setSwipeHintEnabled(false);
                pagerAdapter.setHintEnabled(false);
            }
            // The page's track is mapped back to its index in the full queue, because in
            // favorites-only mode pager positions need not match queue positions.
            int playIndex = MusicFormatter.indexOf(
                    MusicPlayer.getInstance().getMusicQueue(true),
                    pagerAdapter.getMusic(position)
            );
            MusicPlayer.getInstance().playAt(null, playIndex);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (this.pagerAdapter != null) {
            pagerAdapter.applyThemeStyle(theme);
        }
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onEventReceived(Object object) {
        super.onEventReceived(object);
        if (object instanceof MusicListChangedEvent) {
            onPlayListChanged();
        } else if (object instanceof PlayStateEvent) {
            // The event can arrive before initViews has created the pager.
            if (coverPager != null) {
                // The event's flag drives both swiping and looping, overriding the setting applied
                // in initViews.
                boolean enabled = ((PlayStateEvent) object).isEnabled();
                coverPager.setEnabled(enabled);
                pagerAdapter.setLoopEnabled(enabled);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.main_play_pause) {
            MusicPlayer.getInstance().togglePlay();
        } else if (id == R.id.main_list) {
            // Inside the queue screen the button refreshes that screen's list. Elsewhere it opens
            // the queue dialog only when PermissionUtil reports the permission as granted;
            // otherwise the tap does nothing.
            if (inQueueScreen) {
                ((ActivityQueue) activity).refreshQueueFragment();
            } else if (PermissionUtil.isGranted()) {
                PlayQueueDialog.newInstance().show(getHostFragmentManager(), null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.needsRefresh) {
            // Cleared first. onPlayListChanged checks isResumed(), which is already true after
            // super.onResume(), so it loads now instead of setting the flag again.
            this.needsRefresh = false;
            onPlayListChanged();
            updateProgress(MusicPlayer.getInstance().getCurrentPosition());
            // Redraws the pages after the rebuild so that item views made while the fragment was
            // paused show the current data.
            pagerAdapter.refreshItems();
        }
    }

    @Override
    public void updateModeView() {
        boolean isFavoritesOnly = MusicPlayer.getInstance().getPlayMode().isFavoritesOnly();
        // Rebuilds only when the flag actually flips, so repeated calls with an unchanged mode do
        // no work.
        if (favoritesOnly != isFavoritesOnly) {
            this.favoritesOnly = isFavoritesOnly;
            onPlayListChanged();
        }
    }

    @Override
    public void updateProgress(int progress) {
        // The range comes from the max set in onMusicChanged.
        progressBar.setProgress(progress);
    }
}
