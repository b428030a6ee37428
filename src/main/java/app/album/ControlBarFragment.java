/*
 * Shows the current track's title, artist, favorite state, elapsed and total time and a draggable
 * progress bar, and forwards taps on its buttons to the MusicPlayer singleton. initViews finds
 * every view and sets the listeners, then calls setPlaying and onPlayListChanged, so it must run
 * before the other overrides touch the view fields. onMusicChanged stores the track in the music
 * field and sets the bar's maximum. updateProgress and onProgressChanged read that field to decide
 * whether the bar may move or seek. A tap anywhere else on the root view opens the full player
 * screen.
 */
package app.album;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import base.BaseFragment;

import helper.ClickAnimator;

import theme.Theme;

import music.mp3.audioplayer.R;

import player.MusicFormatter;
import player.MusicPlayer;

import util.DrawableUtil;
import util.TintUtil;

public class ControlBarFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ImageView favoriteButton;
    private ImageView playPauseButton;
    private SeekBar progressBar;
    private TextView titleText;
    private TextView artistText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Holds the last non-null track passed to onMusicChanged. Until then it is null, which blocks
     * seeking and makes updateProgress show a zeroed bar.
     */
    private Music music;

    /**
     * Attaches an empty argument bundle, so no state is passed in.
     */
    public static ControlBarFragment newInstance() {
        ControlBarFragment mainControlFragment = new ControlBarFragment();
        Bundle bundle = new Bundle();
        mainControlFragment.setArguments(bundle);
        return mainControlFragment;
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track is ignored, so the previous title, times and bar range stay on screen.
        if (music != null) {
            progressBar.setMax(music.getDuration());
            totalTimeText.setText(MusicFormatter.formatTime(music.getDuration()));
            // An invalid track gets a disabled bar reset to zero, although its max was still set
            // from the duration above.
            if (!music.isValid()) {
                progressBar.setEnabled(false);
                progressBar.setProgress(0);
            } else {
                progressBar.setEnabled(true);
            }
            favoriteButton.setSelected(music.isFavorite());
            titleText.setText(music.getTitle());
            artistText.setText(music.getArtist());
            this.music = music;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. Programmatic setProgress calls from updateProgress also arrive
        // here with fromUser false and must not feed back into the player. A track whose id is -1
        // is never sought.
        if (fromUser && this.music != null && this.music.getId() != -1) {
            MusicPlayer.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object key, View view) {
        // The seek bar gets the theme accent for its thumb and fill, and returning true keeps the
        // base class from styling it again.
        if ("seekBar".equals(key)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getAccentColor());
            seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(0xFFB7B7B7, theme.getAccentColor(), 4));
            return true;
        } else if ("favoriteIcon".equals(key)) {
            // The branch does not return, so the base class also handles this key.
            int color = Color.BLACK;
            if (!theme.isLightTheme()) {
                color = Color.WHITE;
            }
            // The tint list pairs black on light themes, or white on dark ones, with a fixed
            // second color.
            ImageViewCompat.setImageTintList((ImageView) view, TintUtil.createColorStateList(color, -42406));
        }
        return super.bindTaggedView(theme, key, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control_2;
    }

    @Override
    public void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
        progressBar = view.findViewById(R.id.main_control_progress);
        progressBar.setOnSeekBarChangeListener(this);
        favoriteButton = view.findViewById(R.id.main_control_favorite);
        playPauseButton = view.findViewById(R.id.main_control_play_pause);
        titleText = view.findViewById(R.id.main_control_title);
        artistText = view.findViewById(R.id.main_control_artist);
        currentTimeText = view.findViewById(R.id.main_control_curr_time);
        totalTimeText = view.findViewById(R.id.main_control_total_time);
        playPauseButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        view.findViewById(R.id.main_control_previous).setOnClickListener(this);
        view.findViewById(R.id.main_control_next).setOnClickListener(this);
        view.setOnClickListener(this);
        // Syncs the play button with the player when the views are created, so it is correct
        // before any later setPlaying call.
        setPlaying(MusicPlayer.getInstance().isPlaying());
        onPlayListChanged();
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_control_favorite: {
                // The click animation runs only when toggleFavorite returns true. The button's
                // selected state is not changed here.
                if (MusicPlayer.getInstance().toggleFavorite(music)) {
                    ClickAnimator.getInstance().animate(view);
                }
                break;
            }
            case R.id.main_control_play_pause: {
                MusicPlayer.getInstance().togglePlay();
                break;
            }
            case R.id.main_control_next: {
                MusicPlayer.getInstance().next();
                break;
            }
            case R.id.main_control_previous: {
                MusicPlayer.getInstance().previous();
                break;
            }
            // The only other view with this listener is the root view, so a tap on the bar's
            // background opens MusicPlayActivity.
            default: {
                AndroidUtil.start(activity, MusicPlayActivity.class);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the bar and time text from the player's current position when the fragment
        // returns to the foreground, instead of waiting for the next update.
        updateProgress(MusicPlayer.getInstance().getCurrentPosition());
    }

    @Override
    public void updateProgress(int progress) {
        // With no valid track, for example before any onMusicChanged call, the bar is reset to 0
        // of 100 and the time shows zero.
        if (this.music != null && this.music.isValid()) {
            // The bar is skipped while pressed, so a periodic update doesn't pull the thumb away
            // from the user's finger. The time text still updates.
            if (!progressBar.isPressed()) {
                progressBar.setProgress(progress);
            }
            currentTimeText.setText(MusicFormatter.formatTime(progress));
        } else {
            progressBar.setProgress(0);
            progressBar.setMax(100);
            currentTimeText.setText(MusicFormatter.formatTime(0L));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
