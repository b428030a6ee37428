/*
 * Shows the play queue in a full-screen fragment, with an optional mini player and control bar in
 * a sliding panel below it. Whether the bottom controls appear comes from the `hasBottomControl`
 * extra, which defaults to true. Back first collapses an expanded panel. Other code can ask the
 * queue fragment to scroll to the playing song.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.panel.PanelSlideListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.album.ControlBarFragment;
import app.album.MiniPlayerFragment;
import app.album.QueueFragment;

import music.mp3.audioplayer.R;

import theme.Theme;

import style.ThemeStyleHelper;

public class ActivityQueue extends BaseActivity {
    private boolean showBottomControl = true;
    private SlidingUpPanelLayout slidingPanel;


    /**
     * With `showBottomControl` false, the banner areas are hidden and no panel listener is added.
     */
    public static void start(Context context, boolean showBottomControl) {
        Intent intent = new Intent(context, ActivityQueue.class);
        intent.putExtra("hasBottomControl", showBottomControl);
        context.startActivity(intent);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        if (getIntent() != null) {
            showBottomControl = getIntent().getBooleanExtra("hasBottomControl", true);
        }
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        // Fragments are added only on first creation. After recreation the fragment manager
        // restores them, while the banner hiding and the panel listener are set up on every
        // creation.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_container, new QueueFragment(), QueueFragment.class.getSimpleName());
            if (showBottomControl) {
                transaction.replace(R.id.main_fragment_banner, MiniPlayerFragment.newInstance(), MiniPlayerFragment.class.getSimpleName())
                        .replace(R.id.main_fragment_banner_2, ControlBarFragment.newInstance(), ControlBarFragment.class.getSimpleName());
            }
            transaction.commit();
        }
        if (showBottomControl) {
            slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));
        } else {
            findViewById(R.id.main_fragment_banner).setVisibility(View.GONE);
            findViewById(R.id.main_fragment_banner_2).setVisibility(View.GONE);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_queue;
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return ThemeStyleHelper.getStyle(this, theme);
    }

    @Override
    public void onBackPressed() {
        if (slidingPanel.collapseIfExpanded()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Does nothing if the container does not hold a `QueueFragment`.
     */
    public void refreshQueueFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (fragment instanceof QueueFragment) {
            ((QueueFragment) fragment).locatePlayingMusic();
        }
    }
}
