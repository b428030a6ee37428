/*
 * Runs the now-playing screen: toolbar title, transport controls, a seek bar and a four-page pager
 * of album art with a lyric line, full lyrics, a visualizer and an equalizer, built from inner
 * page classes that share the fragment's fields. Player callbacks such as onMusicChanged,
 * updateProgress, setPlaying and updateModeView push state into the views, while clicks and drags
 * call MusicPlayer, EqualizerManager and dialogs. Setup binds the title views and reads effectMode
 * before the pages are built, because page constructors read effectMode and later callbacks
 * dereference the pages. Event-bus events arrive between registration in initViews and
 * unregistration in onDestroyView, and FFT data arrives only between onResume and onPause.
 */
package app.album;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapter.EqualizerAdapter;
import app.dialog.LyricSearchDialog;
import app.dialog.LyricSettingDialog;
import app.dialog.MusicOptionsDialog;
import app.dialog.TempoPopupDialog;

import base.BaseFragment;

import bus.EventBusManager;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.equalizer.VisualizerView;
import com.prisario.music.view.lyric.LyricView;
import com.prisario.music.view.RotationalView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;
import com.lb.library.AndroidUtil;

import data.BackgroundTask;
import data.MusicManager;

import effect.EffectChangedEvent;

import equalizer.EqualizerState;
import equalizer.EqualizerManager;
import equalizer.EqualizerDialogs;
import equalizer.EqualizerUtils;
import equalizer.VisualizerManager;

import event.LyricSettings;
import event.MusicInfoChangedEvent;

import helper.GuardUtil;
import helper.ClickAnimator;
import helper.SettingsManager;

import image.CircleViewTarget;

import java.util.ArrayList;
import java.util.List;

import listener.DebouncedClickListener;

import loader.AlbumImageLoader;

import lyric.LyricPresenter;
import app.lyric.LyricUtils;
import lyric.MusicEvent;

import menu.BasePopupMenu;

import app.playmode.PlayModeHelper;

import music.mp3.audioplayer.R;

import observer.Subscribe;

import player.MusicFormatter;
import player.MusicPlayer;
import player.TempoHelper;

import popup.EqualizerPresetPopup;

import theme.Theme;
import app.theme.ThemeManager;

import util.DrawableUtil;
import util.MusicUtils;
import util.PermissionUtil;
import util.StatusBarUtil;
import util.TintUtil;
import util.ToastUtil;
import util.ViewUtil;

/**
 * Host activity is cast to MusicPlayActivity in several places (visualizer, lyric click, page
 * selection), so this fragment must be shown by that activity.
 */
public class PlayContentFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, SeekBar.OnSeekBarChangeListener, VisualizerManager.OnDataListener {

    private ImageView albumTab, lyricTab, visualizerTab, equalizerTab;
    private ViewPager viewPager;
    private TextView currentTimeText, totalTimeText;
    private TextView nameText, artistText;
    private SeekBar progressBar;
    private ImageView tempoButton;

    private ImageView modeButton, playPauseButton;

	/**
	 * Page holders are created once in initViews and kept for the fragment's view lifetime; most
	 * callbacks dereference them without null checks, so they must not run before initViews.
	 */
	private EqualizerPage equalizerPage;
	private LyricPage lyricPage;
	private AlbumPage albumPage;
	private VisualizerPage visualizerPage;
    /**
     * List order fixes the pager indices: 0 album, 1 lyric, 2 visualizer, 3 equalizer. onClick,
     * onPageSelected and onFftData hard-code these numbers, so reordering the list means updating
     * all three.
     */
    private List<BasePage> pages = new ArrayList<>();
    /**
     * Read once from settings at init; a later change to the setting takes effect only after the
     * view is rebuilt.
     */
    private boolean albumAutoRotate;

    /**
     * Stays null until the first non-null onMusicChanged; updateProgress returns early while it is
     * null.
     */
    private Music currentMusic;

	/**
	 * -1 when effects are turned off in settings, otherwise the configured effect mode.
	 * initViews and refreshEffectMode use the same formula.
	 */
	private int effectMode;
	
	/**
	 * Sets the bar to the player's current position, independent of any touch in progress.
	 */
	private void syncProgress() {
		progressBar.setProgress(MusicPlayer.getInstance().getCurrentPosition());
    }

    /**
     * Binds the pager, tabs, time labels and controls, then creates the pages; it must run after
     * effectMode is set because the AlbumPage and VisualizerPage constructors read it.
     */
    private void initViews(View rootView) {
        viewPager = rootView.findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(this);

        albumTab = rootView.findViewById(R.id.play_pager_album);
        lyricTab = rootView.findViewById(R.id.play_pager_lyric);
        visualizerTab = rootView.findViewById(R.id.play_pager_visualizer);
        equalizerTab = rootView.findViewById(R.id.play_pager_equalizer);

        albumTab.setOnClickListener(this);
        lyricTab.setOnClickListener(this);
        visualizerTab.setOnClickListener(this);
        equalizerTab.setOnClickListener(this);

        currentTimeText = rootView.findViewById(R.id.music_play_curr_time);
        totalTimeText = rootView.findViewById(R.id.music_play_total_time);
        progressBar = rootView.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);
        tempoButton = rootView.findViewById(R.id.music_play_tempo);

        modeButton = rootView.findViewById(R.id.control_mode);
        playPauseButton = rootView.findViewById(R.id.control_play_pause);

        modeButton.setOnClickListener(this);
        rootView.findViewById(R.id.control_previous).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        rootView.findViewById(R.id.control_next).setOnClickListener(this);
        rootView.findViewById(R.id.control_play_queue).setOnClickListener(this);
		// Forward and backward buttons exist in the layout either way; the setting only decides
		// whether they get an icon and listener or are hidden.
		if (SettingsManager.getInstance().getBoolean("show_forward_backward", false)) {
			ImageView forward = rootView.findViewById(R.id.control_forward);
			forward.setImageResource(MusicFormatter.getForwardIcon());
			forward.setOnClickListener(this);
			ImageView backward = rootView.findViewById(R.id.control_backward);
			backward.setImageResource(MusicFormatter.getBackwardIcon());
			backward.setOnClickListener(this);
		} else {
			rootView.findViewById(R.id.control_forward).setVisibility(View.GONE);
			rootView.findViewById(R.id.control_backward).setVisibility(View.GONE);
		}

		// Clearing first keeps the list at exactly four pages if this method runs again on a
		// rebuilt view.
		pages.clear();
		pages.add(albumPage = new AlbumPage());
        pages.add(lyricPage = new LyricPage());
        pages.add(visualizerPage = new VisualizerPage());
        pages.add(equalizerPage = new EqualizerPage());
        viewPager.setAdapter(new PageAdapter());
        // The pager does not report its initial page, so this call sets the tab highlight and
        // tells the lyric presenter its page is hidden.
        onPageSelected(0);

		// These calls need albumPage and lyricPage, so they follow page creation.
		setPlaying(MusicPlayer.getInstance().isPlaying());
        updateModeView();
		// Passes a settings object with change flags set so applySettings pushes the stored lyric
		// size, color, display and layout choices into the new lyric views.
		applySettings(new LyricSettings(true, true, false, true, true));
		// Builds an effect event from the current sound effect so the album page's effect button
		// starts with the matching tint.
		onEventReceived(new EffectChangedEvent(EqualizerManager.getInstance().getSoundEffect()));
    }

    private void openAlbum(MusicSet set) {
        ActivityAlbumMusic.start(this.activity, set, false);
    }

	private void openArtistSongs(Music music) {
		// Runs on a background thread (see the artist click), then hops back to the UI thread
		// because starting an activity must happen there.
		MusicSet set = MusicManager.getInstance().getMusicSet(-4, music.getArtist());
		this.activity.runOnUiThread(() -> openAlbum(set));
	}

	@Override
    public void onMusicChanged(Music music) {
		// A null track leaves every view as it was.
		if (music != null) {
            // Compared before currentMusic is overwritten; when the same track is delivered again,
            // only its metadata is refreshed and the progress display is not reset to zero.
            boolean sameMusic = MusicUtils.isSameMusic(music, this.currentMusic);
            this.currentMusic = music;
			this.nameText.setText(music.getTitle());
			this.artistText.setText(music.getArtist());
			if (!sameMusic) {
                progressBar.setProgress(0);
				this.currentTimeText.setText(MusicFormatter.formatTime(0L));
			}
	        this.totalTimeText.setText(MusicFormatter.formatTime(music.getDuration()));
	        progressBar.setMax(music.getDuration());
			// A track with id -1 stands for an empty queue (the menu and search clicks show a
			// no-music toast for it), so seeking is disabled.
			progressBar.setEnabled(music.getId() != -1);
			// The load target receives both the album image and the effect view, so the art and
			// spectrum ring update together.
			AlbumImageLoader.load(activity, music, new CircleViewTarget(albumPage.albumImage, albumPage.effectView, this));
            albumPage.albumImage.resetStateIfMusicChanged(music);
			albumPage.favouriteButton.setSelected(music.isFavorite());
			LyricUtils.loadAlbumLyric(albumPage.lyricView, music);
			// Both lyric views are placed at the current playback position right away instead of
			// waiting for the next updateProgress tick.
			albumPage.lyricView.setTime(MusicPlayer.getInstance().getCurrentPosition());
			albumPage.lyricView.setTimeOffset(music.getLyricOffset());

			LyricUtils.loadLyric(lyricPage.lyricView, music);
			lyricPage.lyricView.setTime(MusicPlayer.getInstance().getCurrentPosition());
			lyricPage.lyricView.setTimeOffset(music.getLyricOffset());
        }
    }

	@Override
	public void onVisibilityChanged(boolean isVisible) {
	
	}

	/**
	 * Each flag in the settings object triggers only its own update, re-reading the stored value
	 * from SettingsManager. The null check on the full lyric view short-circuits everything,
	 * including the album page's highlight color.
	 */
	public void applySettings(LyricSettings settings) {
		if (lyricPage.lyricView != null) {
			if (settings.isTextSizeChanged()) {
				lyricPage.lyricView.setTextSize(SettingsManager.getInstance().getLyricTextSize());
			}
			if (settings.isTextColorChanged()) {
				lyricPage.lyricView.setHighlightColor(SettingsManager.getInstance().getLyricTextColor());
				albumPage.lyricView.setHighlightColor(SettingsManager.getInstance().getLyricTextColor());
			}
			if (settings.isDisplayChanged()) {
				// Display changes go through the presenter rather than the view, so the presenter
				// decides how they are shown.
				lyricPage.presenter.applySettings(settings);
			}
			if (settings.isAlignChanged()) {
				int align = SettingsManager.getInstance().getInt("lyric_align", 1);
				lyricPage.lyricView.setTextAlign(align);
			}
			if (settings.isStyleChanged()) {
				int style = SettingsManager.getInstance().getInt("lyric_style", 0);
				lyricPage.lyricView.setTextTypeface(style);
			}
		}
	}

	/**
	 * Pages are long-lived objects whose views are inflated once. instantiateItem returns the page
	 * itself as the key, and destroyItem only detaches its view, so a page scrolled back into
	 * range reattaches the same view with its state intact.
	 */
	private class PageAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            BasePage page = pages.get(position);
            container.addView(page.getRootView());
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(((BasePage) object).getRootView());
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == ((BasePage) object).getRootView();
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

	@Override
	public boolean bindTaggedView(Theme theme, Object tag, View view) {
		// Handles views tagged "seekBar" in the layout by coloring the thumb and progress track
		// from the theme; returning true tells the base class the view is handled, and other tags
		// fall through to super.
		if ("seekBar".equals(tag)) {
			SeekBar seekBar = (SeekBar) view;
			seekBar.setThumbColor(theme.getPrimaryColor());
			seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(0xffb7b7b7, theme.getPrimaryColor(), 4));
			return true;
		}
		return super.bindTaggedView(theme, tag, view);
	}

	@Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; programmatic setProgress calls from updateProgress also
        // reach this method and must not seek.
        if (fromUser) {
            MusicPlayer.getInstance().seekTo(progress, false);
        }
    }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Posting defers syncProgress until the current touch event has been processed, then sets
		// the bar to the player's actual position.
		seekBar.post(this::syncProgress);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_play_content;
	}

	@Override
    protected void initViews(View rootView, LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
		albumAutoRotate = SettingsManager.getInstance().getBoolean("album_auto_rotate", true);
		// Stores -1 when effects are disabled, otherwise the configured mode; refreshEffectMode
		// uses the same formula so the two values can be compared directly.
		effectMode = SettingsManager.getInstance().isEffectEnabled() ? SettingsManager.getInstance().getEffectMode() : -1;

		StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));

		Toolbar toolbar = rootView.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		View titleRoot = getLayoutInflater().inflate(R.layout.layout_music_play_title_view, null);
		toolbar.addView(titleRoot, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

		nameText = titleRoot.findViewById(R.id.music_play_name);
		artistText = titleRoot.findViewById(R.id.music_play_artist);
        artistText.setOnClickListener(this);

		// Equalizer and more-options listeners are set both on the inflated title view and on the
		// root layout; whichever copy the layout provides gets wired.
		titleRoot.findViewById(R.id.menu_equalizer).setOnClickListener(this);
		titleRoot.findViewById(R.id.menu_list_more).setOnClickListener(this);

		rootView.findViewById(R.id.menu_equalizer).setOnClickListener(this);
        rootView.findViewById(R.id.menu_list_more).setOnClickListener(this);

		// Must run after nameText and artistText are bound, and after effectMode is read at the
		// top of initViews.
		initViews(rootView);

        // Tempo control is shown only on API 23 (M) and later; on older versions the button is
        // hidden and no tempo state is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tempoButton.setVisibility(View.VISIBLE);
            tempoButton.setOnClickListener(this);
            ImageViewCompat.setImageTintList(tempoButton, TintUtil.createColorStateList(Color.WHITE, ThemeManager.getInstance().getCurrentTheme().getPrimaryColor()));
            // Feeds the current tempo state through the event handler so the button's selected
            // state is correct before any tempo event arrives.
            onEventReceived(TempoHelper.getState());
        } else {
            tempoButton.setVisibility(View.GONE);
        }

		// Deferred until after layout; the visualizer is enabled only if effects are on and the
		// activity reports the visualizer as visible.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				if (effectMode != -1 && ((MusicPlayActivity) activity).isVisualizerVisible()) {
					VisualizerManager.setEnabled(true);
				}
			}
		});
		// Paired with the unregister call in onDestroyView; onEqualizerChanged receives events
		// through this registration.
		EventBusManager.getInstance().register(this);
    }

	@Override
	public void onFftData(float[] fft, float[] dbs) {
		// FFT data drives the effect view while the album page (index 0) is showing, and the
		// visualizer while its own page (index 2) is.
		if (viewPager.getCurrentItem() == 0) {
			albumPage.effectView.setFftData(fft);
		} else if (viewPager.getCurrentItem() == 2) {
			visualizerPage.visualizerView.setFftData(fft);
		}
	}

	@Override
    public void onThemeChanged(Theme theme) {
		super.onThemeChanged(theme);
        // Each tab gets a two-color tint list built from white and the theme's primary color.
        ImageViewCompat.setImageTintList(albumTab, TintUtil.createColorStateList(Color.WHITE, theme.getPrimaryColor()));
        ImageViewCompat.setImageTintList(lyricTab, TintUtil.createColorStateList(Color.WHITE, theme.getPrimaryColor()));
        ImageViewCompat.setImageTintList(visualizerTab, TintUtil.createColorStateList(Color.WHITE, theme.getPrimaryColor()));
        ImageViewCompat.setImageTintList(equalizerTab, TintUtil.createColorStateList(Color.WHITE, theme.getPrimaryColor()));
        ViewUtil.setBackground(playPauseButton, DrawableUtil.createButtonBackground(theme.getPrimaryColor(), 0x33ffffff));
		if (artistText != null) {
            artistText.setTextColor(0xb3ffffff);
        }
    }

	@Override
    public void setPlaying(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
		// Rotation runs only when the auto-rotate setting is on and the player reports that it is
		// playing.
		albumPage.albumImage.setRotateEnabled(albumAutoRotate && MusicPlayer.getInstance().isPlaying());
        lyricPage.presenter.setPlaying(isPlaying);
	}

	@Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
		if (event instanceof EffectChangedEvent) {
			// Effect type -1 means no sound effect, so the effect button is tinted with the
			// primary color only for a real effect.
			boolean effectOn = ((EffectChangedEvent) event).getSoundEffect().getEffectType() != -1;
			albumPage.setEffectTint(effectOn);
        } else if (event instanceof MusicInfoChangedEvent) {
			Music music = ((MusicInfoChangedEvent) event).getMusic();
            // Info events for other tracks are ignored; for the current track the bar maximum and
            // total time follow the updated duration.
            if (MusicUtils.isSameMusic(music, currentMusic)) {
                progressBar.setMax(music.getDuration());
				totalTimeText.setText(MusicFormatter.formatTime(music.getDuration()));
			}
        } else if (event instanceof LyricSettings) {
			applySettings((LyricSettings) event);
        } else if (event instanceof TempoHelper.TempoState) {
            if (tempoButton != null) {
            	// Progress 0.5 is the neutral value; for example, speed 0.6 gives a difference of
            	// 0.1, above the 0.001 tolerance, so the button is selected, while 0.5004 does not
            	// select it.
            	TempoHelper.TempoState tempoEvent = (TempoHelper.TempoState) event;
				// highlighted while speed or pitch differs from the default value
				boolean changed = (Math.abs(tempoEvent.getSpeedProgress() - 0.5f) > 0.001f) || (Math.abs(tempoEvent.getPitchProgress() - 0.5f) > 0.001f);
				tempoButton.setSelected(changed);
            }
        } else if (event instanceof MusicEvent) {
			// A lyric event for the current track updates the lyric offset on both lyric views so
			// they stay in step.
			Music music = ((MusicEvent) event).getMusic();
            if (MusicUtils.isSameMusic(currentMusic, music)) {
				albumPage.lyricView.setTimeOffset(music.getLyricOffset());
				lyricPage.lyricView.setTimeOffset(music.getLyricOffset());
			}
        }
    }

	@Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.control_backward:
                MusicPlayer.getInstance().seekBy(MusicFormatter.getBackwardStep(), false);
                break;
            case R.id.control_forward:
                MusicPlayer.getInstance().seekBy(MusicFormatter.getForwardStep(), false);
                break;
            case R.id.menu_list_more:
                // Id -1 marks the empty-queue placeholder, so the options dialog is replaced by a
                // toast.
                if (currentMusic.getId() == -1) {
                    ToastUtil.show(activity, R.string.no_music_enqueue);
                } else {
                    MusicOptionsDialog.newInstance(currentMusic).show(getHostFragmentManager(), null);
                }
                break;
			case R.id.menu_equalizer:
                GuardUtil.checkThen(activity, false, new Runnable() {
					@Override
					public void run() {
						AndroidUtil.start(activity, ActivityEqualizer.class);
					}
				});
				break;
            case R.id.control_mode:
                // Only the player's mode is set here; the mode icon updates when updateModeView is
                // called.
                MusicPlayer.getInstance().setPlayMode(PlayModeHelper.getNextMode());
                break;
            case R.id.control_previous:
                MusicPlayer.getInstance().previous();
                break;
            case R.id.control_play_pause:
                MusicPlayer.getInstance().togglePlay();
                break;
            case R.id.control_next:
                MusicPlayer.getInstance().next();
                break;
            case R.id.control_play_queue:
                if (PermissionUtil.isGranted()) {
                    this.activity.showFragment(QueueFragment.newInstance(), true);
                }
                break;
			case R.id.music_play_tempo:
				new TempoPopupDialog().show(activity.getSupportFragmentManager(), null);
				break;
			// The tab clicks use the pager indices defined by the order of the pages list.
			case R.id.play_pager_album:
				viewPager.setCurrentItem(0);
				break;
			case R.id.play_pager_lyric:
				viewPager.setCurrentItem(1);
				break;
			case R.id.play_pager_visualizer:
				viewPager.setCurrentItem(2);
				break;
			case R.id.play_pager_equalizer:
				viewPager.setCurrentItem(3);
				break;
			case R.id.music_play_artist: {
				// Copied into a local so the background task opens the artist of the track that
				// was clicked, even if currentMusic changes first.
				Music music = this.currentMusic;
				if (music != null && music.hasArtist()) {
					BackgroundTask.execute(() -> openArtistSongs(music));
				}
				break;
			}
        }
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBusManager.getInstance().unregister(this);
	}

	@Subscribe
	public void onEqualizerChanged(EqualizerState.StateChange event) {
		EqualizerState equalizerInfo = EqualizerManager.getInstance().getEqualizer();
		if (event.isPresetChanged()) {
			equalizerPage.typeText.setText(equalizerInfo.getPreset().getName(activity));
			// Shifts the preset index down by one: index 0 gives -1 (save icon, primary tint),
			// index 3 gives 2 and uses PRESET_ICONS[2] if the array is long enough, and any index
			// beyond the array falls back to the generic effect icon with a white tint.
			int id = equalizerInfo.getPresetIndex() - 1;
			if (id >= 0 && id < EqualizerPresetPopup.PRESET_ICONS.length) {
				equalizerPage.typeImage.setImageResource(EqualizerPresetPopup.PRESET_ICONS[id]);
			} else if (id == -1) {
				equalizerPage.typeImage.setImageResource(R.drawable.vector_equalizer_save_2);
			} else {
				equalizerPage.typeImage.setImageResource(R.drawable.vector_effect_defined);
			}
            ImageViewCompat.setImageTintList(equalizerPage.typeImage, ColorStateList.valueOf(id == -1 ? ThemeManager.getInstance().getCurrentTheme().getPrimaryColor() : Color.WHITE));
		}
		if (event.isEnabledChanged()) {
			equalizerPage.updateEqualizerView();
		}
		if (event.isBandsChanged()) {
			// The band count is re-read from EqualizerUtils, and the whole list is rebound because
			// the number of rows may have changed.
			if (equalizerPage.adapter != null) {
				equalizerPage.adapter.setCount(EqualizerUtils.getBandCount());
				equalizerPage.adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Shows the starting position at once. updateProgress does nothing until a track has been
		// set.
		updateProgress(MusicPlayer.getInstance().getCurrentPosition());
	}

	/**
	 * Recomputes the mode from settings and touches the album views only when it differs. For
	 * example, switching effects off turns the stored mode into -1, which turns off the album
	 * image's effect mode and passes -1 to the effect view.
	 */
	public void refreshEffectMode() {
		int mode = SettingsManager.getInstance().isEffectEnabled() ? SettingsManager.getInstance().getEffectMode() : -1;
		if (mode != effectMode) {
            effectMode = mode;
			albumPage.albumImage.setEffectMode(effectMode != -1);
			albumPage.effectView.setEffectDrawable(effectMode);
		}
	}
	
	public int getEffectMode() {
		return effectMode;
	}

	@Override
	public void updateProgress(int progress) {
		if (currentMusic == null) {
			return;
		}
		this.currentTimeText.setText(MusicFormatter.formatTime(progress));
		// While the user holds the bar, periodic updates leave the thumb alone so the drag is not
		// overridden; the time label and lyrics still advance.
		if (!progressBar.isPressed()) {
			progressBar.setProgress(progress);
		}
		albumPage.lyricView.setTime(progress);
		lyricPage.lyricView.setTime(progress);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void updateModeView() {
        modeButton.setImageResource(PlayModeHelper.getModeIcon(MusicPlayer.getInstance().getPlayMode()));
	}

	@Override
	public void onPageSelected(int position) {
        albumTab.setSelected(position == 0);
        lyricTab.setSelected(position == 1);
        visualizerTab.setSelected(position == 2);
        equalizerTab.setSelected(position == 3);
        if (position == 2) {
            ((MusicPlayActivity) activity).onVisualizerSelected();
		} else if (position == 3) {
			onEqualizerChanged(new EqualizerState.StateChange(true, true, false, true));
		}
        lyricPage.presenter.setPageVisible(position == 1);
	}

	@Override
    public void onPause() {
        super.onPause();
		// Mirrors onResume: FFT delivery and the lyric presenter stop while paused.
		VisualizerManager.removeListener(this);
        VisualizerManager.setActive(false);
		lyricPage.presenter.setActive(false);
    }

	@Override
    public void onResume() {
        super.onResume();
		// Effects may have been toggled elsewhere while paused, so the mode is re-read before the
		// listener is added and the equalizer page is refreshed.
		refreshEffectMode();
		VisualizerManager.addListener(this);
		VisualizerManager.setActive(true);
		onEqualizerChanged(new EqualizerState.StateChange(true, true, false, true));
		lyricPage.presenter.setActive(true);
    }

	/**
	 * Each page inflates its layout against the pager without attaching it; PageAdapter attaches
	 * and detaches the view.
	 */
	private abstract class BasePage {
        protected View rootView;

        public BasePage(int layoutId) {
            this.rootView = PlayContentFragment.this.getLayoutInflater().inflate(layoutId, viewPager, false);
        }

        public View getRootView() {
            return rootView;
        }
    }

    private class AlbumPage extends BasePage implements View.OnClickListener, View.OnLongClickListener {

        private EffectView effectView;
        LyricView lyricView;
        RotationalView albumImage;
        ImageView favouriteButton;
        ImageView effectButton;

        /**
         * Reads effectMode at construction, so the fragment must set it before creating this page.
         */
        public AlbumPage() {
            super(R.layout.layout_play_page_album);
            effectView = rootView.findViewById(R.id.effectView);
            lyricView = rootView.findViewById(R.id.music_play_lrc);
            albumImage = rootView.findViewById(R.id.musicplay_info_album);
            favouriteButton = rootView.findViewById(R.id.music_play_favourite);
            effectButton = rootView.findViewById(R.id.music_play_effect);
            effectButton.setOnClickListener(this);
            favouriteButton.setOnClickListener(this);
            albumImage.setOnLongClickListener(this);
            albumImage.setEffectMode(effectMode != -1);
            effectView.setEffectDrawable(effectMode);
        }

        public void setEffectTint(boolean effectOn) {
            ImageViewCompat.setImageTintList(effectButton, ColorStateList.valueOf(effectOn ? ThemeManager.getInstance().getCurrentTheme().getPrimaryColor() : Color.WHITE));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.music_play_effect:
					ActivityEffectGroup.open(activity);
                    break;
                case R.id.music_play_favourite:
                    // The click animation plays only when toggleFavorite returns true.
                    if (MusicPlayer.getInstance().toggleFavorite(currentMusic)) {
                        ClickAnimator.getInstance().animate(v);
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The long press is consumed only when an image is loaded; otherwise returning false
            // lets the event pass on.
            if (AlbumImageLoader.hasImage(albumImage)) {
                ActivityAlbumSave.open(activity, albumImage, currentMusic);
                return true;
            }
            return false;
        }
    }

    private class LyricPage extends BasePage implements View.OnClickListener {
        final LyricView lyricView;
		private final LyricPresenter presenter;

        public LyricPage() {
            super(R.layout.layout_play_page_lyric);
            lyricView = rootView.findViewById(R.id.music_play_lrc);
            // Repeated taps are debounced, and a tap reaches the activity only when lyrics are
            // loaded.
            lyricView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (lyricView.hasLyric()) {
						((MusicPlayActivity) activity).onLyricClicked();
                    }
                }
            });
			presenter = new LyricPresenter(activity, lyricView);
            rootView.findViewById(R.id.music_lyric_setting).setOnClickListener(this);
            rootView.findViewById(R.id.music_play_search).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.music_lyric_setting) {
				// The settings dialog is told whether the presenter found a timestamp error in the
				// current lyrics.
				LyricSettingDialog.show(activity, presenter.hasTimestampError());
            } else if (id == R.id.music_play_search) {
                if (currentMusic.getId() == -1) {
                    ToastUtil.show(activity, R.string.no_music_enqueue);
                } else {
                    LyricSearchDialog.newInstance(currentMusic).show(getChildFragmentManager(), null);
                }
            }
        }
    }

    private class VisualizerPage extends BasePage implements SelectBox.OnSelectChangedListener {
        final VisualizerView visualizerView;

        public VisualizerPage() {
            super(R.layout.layout_play_page_visualizer);
            visualizerView = rootView.findViewById(R.id.visualizer_view);
            SelectBox ringBox = rootView.findViewById(R.id.visualizer_ring_box);
            // The box starts checked when effects are enabled, matching the effectMode read at
            // init.
            ringBox.setSelected(effectMode != -1);
            ringBox.setOnSelectChangedListener(this);
        }

        @Override
        public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected) {
            // The box turns the album page's spectrum ring (the effect mode setting) on or off.
            if (byUser) {
                // refreshEffectMode re-reads this setting, so it must be written first; the
                // refresh then updates the album image and effect view when the mode actually
                // changes.
                SettingsManager.getInstance().putBoolean("effect_enabled", selected);
                refreshEffectMode();
            }
        }
    }

    private class EqualizerPage extends BasePage implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SelectBox.OnSelectChangedListener {

		SelectBox toggle;
		TextView typeText;
        ImageView typeImage;
        ImageView typeArrow;
        View typeLayout;
        RecyclerView recyclerView;
        EqualizerAdapter adapter;

        public EqualizerPage() {
            super(R.layout.layout_play_page_equalizer);
            toggle = rootView.findViewById(R.id.equalizer_toggle);
            toggle.setOnSelectChangedListener(this);
            typeText = rootView.findViewById(R.id.equalizer_type_text);
            typeImage = rootView.findViewById(R.id.equalizer_type_image);
            typeImage.setOnClickListener(this);
            typeArrow = rootView.findViewById(R.id.equalizer_type_arrow);
            typeLayout = rootView.findViewById(R.id.equalizer_type_layout);
            typeLayout.setOnClickListener(this);

            recyclerView = rootView.findViewById(R.id.equalizer_recycler);
			// The adapter starts with the current band count and becomes interactive only if the
			// equalizer is enabled; onEqualizerChanged and updateEqualizerView keep both current
			// later.
			adapter = new EqualizerAdapter(PlayContentFragment.this.getLayoutInflater(), false);
			adapter.setCount(EqualizerUtils.getBandCount());
            adapter.setSeekBarListener(this);
            adapter.setInteractive(EqualizerManager.getInstance().isEnabled());
            SmoothLinearLayoutManager linearLayoutManager = new SmoothLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
		}

		@Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
				// Converts the bar position to a 0..1 fraction, such as 30 of 60 giving 0.5, which
				// EqualizerUtils maps to a band level. The band index is read from the view's tag
				// under seek_bar_index and must be an Integer.
				float fraction = (float) progress / seekBar.getMax();
				int band = (int) seekBar.getTag(R.id.seek_bar_index);
				EqualizerManager.getInstance().getEqualizer().setBandLevel(band, EqualizerUtils.toBandLevel(fraction));
            }
        }

		@Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While a band bar is dragged, the horizontal list and the activity's swipe are
            // blocked so the drag moves only the bar; onStopTrackingTouch releases both.
            recyclerView.requestDisallowInterceptTouchEvent(true);
			if (activity instanceof MusicPlayActivity) {
				((MusicPlayActivity) activity).setSwipeLocked(true);
			}
        }

		@Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            recyclerView.requestDisallowInterceptTouchEvent(false);
			if (activity instanceof MusicPlayActivity) {
				((MusicPlayActivity) activity).setSwipeLocked(false);
			}
        }

		/**
		 * Grey marks the disabled state everywhere. When enabled, the preset icon is tinted with
		 * the primary color for preset index 0, the same case that onEqualizerChanged marks with
		 * id -1, and white otherwise.
		 */
		public void updateEqualizerView() {
			boolean enabled = EqualizerManager.getInstance().isEnabled();
			adapter.setInteractive(enabled);
			toggle.setSelected(enabled);
            ImageViewCompat.setImageTintList(typeImage, ColorStateList.valueOf(!enabled ? 0xff808080 : EqualizerManager.getInstance().getEqualizer().getPresetIndex() == 0 ? ThemeManager.getInstance().getCurrentTheme().getPrimaryColor() : Color.WHITE));
            ImageViewCompat.setImageTintList(typeArrow, ColorStateList.valueOf(enabled ? Color.WHITE : 0xff808080));
            rootView.findViewById(R.id.equalizer_view).setBackgroundColor(enabled ? Color.WHITE : 0xff808080);
			ViewUtil.setEnabled(typeLayout, enabled);
			ViewUtil.setEnabled(rootView.findViewById(R.id.equalizer_seek_parent), enabled);
        }

		@Override
        public void onClick(View view) {
            BasePopupMenu<BaseActivity> dialog = null;
            switch (view.getId()) {
                // With preset index 0 the image opens the save dialog and breaks; for any other
                // preset there is no break, so the case falls through and opens the preset popup
                // like the layout click does.
                case R.id.equalizer_type_image:
                    if (EqualizerManager.getInstance().getEqualizer().getPresetIndex() == 0) {
						EqualizerDialogs.showSaveDialog(activity);
                        break;
                    }
                case R.id.equalizer_type_layout:
					dialog = new EqualizerPresetPopup(activity);
                    break;
            }
            // Remains null for view ids that match no case, so nothing is shown for them.
            if (dialog != null) {
                dialog.show(typeLayout);
            }
        }

		@Override
        public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected) {
            // Only a tap is written to the manager, so mirroring its state into the box never
            // writes it back.
            if (byUser) {
				EqualizerManager.getInstance().setEnabled(selected, true);
            }
        }
	}
}
