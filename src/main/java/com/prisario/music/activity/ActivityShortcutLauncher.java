/*
 * Handles app shortcut and in-app intents. Shuffle and play actions start playback and close the
 * screen at once, while search, recently added and music-set requests show a fragment in the main
 * container. parseIntent runs the first-launch setup while the policy flag is unset. initViews
 * adds the mini player and control bar on a fresh start and then dispatches the launch intent, and
 * onNewIntent dispatches later intents. A music set with an id above 1 is checked in the
 * background through loadData and onDataLoaded, and the floating button is set up by whichever
 * fragment fills the container.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import ad.AdManager;
import app.album.ControlBarFragment;
import app.album.FragmentAlbumMusic;
import app.album.MiniPlayerFragment;
import app.album.SearchFragment;
import base.BaseFragment;
import data.MusicManager;
import helper.AppBootstrap;
import helper.MusicSetFactory;
import helper.FragmentUtil;
import player.MusicPlayer;
import service.ServiceManager;
import style.ThemeStyleHelper;
import theme.Theme;
import app.theme.ThemeManager;
import util.PolicyManager;
import util.ToastUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelSlideListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import music.mp3.audioplayer.R;

/**
 * Screen whose content is picked by the incoming intent rather than fixed. The fragment in the
 * main container is replaced on each dispatch.
 */
public class ActivityShortcutLauncher extends BaseActivity {
    /**
     * Passed to the current container fragment, or detached when the container is empty.
     */
    private CustomFloatingActionButton floatingButton;
    /**
     * Hidden until a container fragment enables it in setupFloatingButton.
     */
    private RecyclerLocationView locationView;
    /**
     * Kept as a field so onBackPressed can collapse it before any other back handling.
     */
    private SlidingUpPanelLayout slidingPanel;

    /**
     * Shuffle and play return before showFragment, so they never replace the container. Every
     * other action, including none, ends with a fragment being shown.
     */
    private void handleIntent(Intent intent) {
        BaseFragment fragment;
        String action = intent.getAction();
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            MusicPlayer.getInstance().playSet(MusicSetFactory.getShuffleSet(this), null);
            finish();
            return;
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            MusicPlayer.getInstance().resumePlayback();
            finish();
            return;
        } else if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
            fragment = SearchFragment.newInstance();
        } else {
            if ("com.prisario.music.ACTION_RECENT_ADDED".equals(action)) {
                fragment = FragmentAlbumMusic.newInstance(MusicSetFactory.getRecentlyAddedSet(this));
            } else {
                // These extras are the ones written by start(), which sets no action, so its
                // intents land in this branch.
                String type = intent.getStringExtra("extra_type");
                String data = intent.getStringExtra("extra_data");
                MusicSet musicSet = null;
                if ("music_set".equals(type)) {
                    musicSet = MusicSetFactory.getSetById(data);
                    // Only ids above 1 are checked, so lower ids skip the playlist lookup.
                    if (musicSet.getId() > 1) {
                        // Checked in the background; a missing playlist closes the screen
                        startLoading(musicSet);
                    }
                }
                // Reached when the type is not "music_set", including when the extras are absent,
                // so the screen always has a set to show.
                if (musicSet == null) {
                    musicSet = MusicSetFactory.getDefaultMusicSet(this);
                }
                fragment = FragmentAlbumMusic.newInstance(musicSet);
            }
        }
        // No back stack entry, so each new intent replaces the content and back does not return to
        // the previous set.
        showFragment(fragment, false);
    }

    /**
     * Builds an intent with no action, so handleIntent resolves it from the type and data extras,
     * for example type "music_set" with a set id as the data.
     */
    public static void start(Context context, String type, String data) {
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        FragmentUtil.attachContainer(rootView, R.id.main_fragment_container);
        floatingButton = rootView.findViewById(R.id.main_float_button);
        floatingButton.init();
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));
        // Runs only on a fresh creation. After recreation the fragment manager restores the
        // banners and the container fragment, so the intent is not dispatched a second time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_banner, MiniPlayerFragment.newInstance(), MiniPlayerFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, ControlBarFragment.newInstance(), ControlBarFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            handleIntent(getIntent());
        }
        // Runs on every creation so the button matches whatever fragment ended up in the
        // container.
        refreshFloatingButton();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortcut_launcher;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected Object loadData(Object item) {
        // Runs in the background for the MusicSet passed to startLoading. Its result reaches
        // onDataLoaded together with the same item.
        if (item instanceof MusicSet) {
            return MusicManager.getInstance().findPlaylist((MusicSet) item);
        }
        return super.loadData(item);
    }

    @Override
    protected void onDataLoaded(Object item, Object result) {
        // Only a Boolean false closes the screen. Any other result, including null, leaves it
        // open.
        if ((item instanceof MusicSet) && (result instanceof Boolean) && !(Boolean) result) {
            ToastUtil.show(this, R.string.playlist_not_exit);
            finish();
        }
        super.onDataLoaded(item, result);
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return ThemeStyleHelper.getStyle(this, theme);
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean addBackStack) {
        // The simple class name is the tag, the same scheme used for the two banner fragments.
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment_container, fragment, tag);
        if (addBackStack) {
            transaction.addToBackStack(null);
        }
        // Allowing state loss means no exception when the state is already saved, but the change
        // can be lost if the activity is then restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses the sliding panel. Only when nothing was expanded does normal
        // back handling run.
        if (!slidingPanel.collapseIfExpanded()) {
            super.onBackPressed();
        }
    }

    /**
     * Handles shuffle and play from the launching intent before the normal setup in the base
     * class.
     */
    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        String action = getIntent().getAction();
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            MusicPlayer.getInstance().playSet(MusicSetFactory.getShuffleSet(this), null);
            finish();
            return true;
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            MusicPlayer.getInstance().resumePlayback();
            finish();
            return true;
        }
        // One-time setup when it has not been done yet
        if (!PolicyManager.getInstance().isAccepted()) {
            PolicyManager.getInstance().setAccepted(true);
            ThemeManager.getInstance().ensureValidTheme(this);
            AppBootstrap.init(getApplicationContext());
            AdManager.getInstance().show(this, true);
            ServiceManager.getInstance().start();
        }
        return super.parseIntent(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void refreshFloatingButton() {
        // commit only schedules the fragment transaction, so the container lookup is deferred to a
        // later main-thread message and can find the new fragment.
        floatingButton.post(new Runnable() {
            @Override
            public void run() {
                // Assumes any fragment in the container is a BaseFragment, since the cast fails
                // otherwise.
                BaseFragment fragment = (BaseFragment) ActivityShortcutLauncher.this.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    fragment.setupFloatingButton(floatingButton, locationView);
                } else {
                    floatingButton.attach(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }
}
