package com.prisario.music.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.album.PlayContentFragment;
import app.album.PlayFullLyricFragment;

import com.prisario.music.activity.base.BaseActivity;

import equalizer.VisualizerManager;

import music.mp3.audioplayer.R;

import theme.Theme;

/**
 * The full player: the play page (PlayContentFragment), with the queue and the full-screen
 * lyrics shown over it on the back stack. A fast swipe from the left edge closes it, except
 * while an equalizer band is being dragged.
 */
public class MusicPlayActivity extends BaseActivity {
    private static final int REQUEST_RECORD_AUDIO = 1;
    private static final float VEIL_ALPHA = 0.6f;
    private static final float VEIL_ALPHA_QUEUE = 0.8f;
    private View veil;
    private boolean swipeLocked;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    /**
     * The player's controls are white, so the dark style is used whatever the theme.
     */
    @Override
    protected int getThemeStyle(Theme theme) {
        return R.style.AppTheme_Dark;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        veil = findViewById(R.id.music_play_veil);
        // After recreation the fragment manager restores the page and its back stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, new PlayContentFragment(), PlayContentFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected boolean isSwipeEnabled() {
        return !swipeLocked;
    }

    /**
     * The equalizer page locks the swipe when a band drag starts and releases it when the drag
     * ends, so the swipe is held off only while a band is being dragged.
     */
    public void setSwipeLocked(boolean locked) {
        swipeLocked = locked;
    }

    /**
     * The visualizer reads the player's output, which needs the record-audio permission.
     */
    public boolean isVisualizerVisible() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The visualizer page came into view: the visualizer starts, once the permission is there.
     */
    public void onVisualizerSelected() {
        if (isVisualizerVisible()) {
            VisualizerManager.setEnabled(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            VisualizerManager.setEnabled(true);
        }
    }

    /**
     * A tap on the lyric page opens the lyrics full screen; back returns to the player.
     */
    public void onLyricClicked() {
        showFragment(new PlayFullLyricFragment(), true);
    }

    /**
     * The queue lies over the player's background in light colours, so the background is darkened
     * further while it is shown.
     */
    public void setQueueShown(boolean shown) {
        if (veil != null) {
            veil.setAlpha(shown ? VEIL_ALPHA_QUEUE : VEIL_ALPHA);
        }
    }
}
