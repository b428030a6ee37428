/*
 * Shows the current song in large type with previous, play/pause and next controls, for use while
 * driving. It keeps no state of its own: onMusicChanged and setPlaying are the BaseActivity
 * callbacks that bring in the player's song and playing state. initViews calls refreshMusicState
 * once the views are found, and each button calls straight into the MusicPlayer singleton.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import music.mp3.audioplayer.R;
import player.MusicPlayer;
import theme.Theme;
import util.StatusBarUtil;

/**
 * Drive mode: the title and artist of the current song in large type, with large previous,
 * play/pause and next buttons. It follows the player as an observer.
 */
public class ActivityDriveMode extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView artistView;
    private View playButton;

    public static void open(Context context) {
        Intent intent = new Intent(context, ActivityDriveMode.class);
        // When started from something other than an activity, such as a service or the application
        // context, the start needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        titleView = rootView.findViewById(R.id.drive_mode_title);
        artistView = rootView.findViewById(R.id.drive_mode_artist);
        playButton = rootView.findViewById(R.id.drive_mode_play);
        playButton.setOnClickListener(this);
        rootView.findViewById(R.id.drive_mode_previous).setOnClickListener(this);
        rootView.findViewById(R.id.drive_mode_next).setOnClickListener(this);
        rootView.findViewById(R.id.drive_mode_close).setOnClickListener(this);
        refreshMusicState();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        StatusBarUtil.setLightStatusBar(this, theme.isLightStatusBar());
    }

    @Override
    public void onMusicChanged(Music music) {
        // A missing or invalid song shows the no-music text and clears the artist, so text from
        // the last song doesn't stay on screen.
        if (music == null || !music.isValid()) {
            titleView.setText(R.string.no_music_playing);
            artistView.setText(null);
        } else {
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        // The selected state switches the button between its play and pause look.
        playButton.setSelected(playing);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_mode_previous:
                MusicPlayer.getInstance().previous();
                break;
            case R.id.drive_mode_play:
                MusicPlayer.getInstance().togglePlay();
                break;
            case R.id.drive_mode_next:
                MusicPlayer.getInstance().next();
                break;
            case R.id.drive_mode_close:
                finish();
                break;
            default:
                break;
        }
    }
}
