/*
 * The playlists screen. initViews sets up a toolbar with search, more and app-wall items, a
 * sliding panel and a floating button. On a fresh start only, it places the playlist, mini-player
 * and control-bar fragments in their containers and may show the welcome guide once. After each
 * setup, the floating button is configured by whichever BaseFragment is in the main container.
 * getCurrentMusicSets exposes that fragment's sets to other code.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.album.ControlBarFragment;
import app.album.MiniPlayerFragment;
import app.album.PlaylistFragment;
import app.album.PlaylistGuideFragment;

import base.BaseFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.AppWallView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.panel.PanelSlideListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import menu.MoreMenu;

import helper.SettingsManager;
import helper.ToolbarHelper;

import theme.Theme;

import java.util.List;

import style.ThemeStyleHelper;

import music.mp3.audioplayer.R;

import util.AppLog;
import util.StatusBarUtil;

public class ActivityPlayList extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    private Toolbar toolbar;
    private CustomFloatingActionButton floatingButton;
    private SlidingUpPanelLayout slidingPanel;

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        // The tag is only logged in debug builds; the styling itself is left entirely to the base
        // class.
        if(AppLog.DEBUG) {
            Log.e("PlayList", "interpretTag :" + tag);
        }
        return super.bindTaggedView(theme, tag, view);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.playlists);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ToolbarHelper.setupToolbar(toolbar);
        toolbar.inflateMenu(R.menu.menu_activity_playlist);
        toolbar.setOnMenuItemClickListener(this);
        // The app-wall item's action view is cast to AppWallView and may be null, so rotation is
        // started only when it exists.
        AppWallView appWallView = (AppWallView) toolbar.getMenu().findItem(R.id.menu_appwall).getActionView();
        if (appWallView != null) {
            // The rotation starts 300 ms after setup, not at once.
            appWallView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appWallView.startRotation();
                }
            }, 300L);
        }

        // 创建SlidingPanel
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));
        floatingButton = findViewById(R.id.main_float_button);
        floatingButton.setShown(false);

        // Only on a fresh start; after recreation the fragment manager restores the fragments
        // itself, and the welcome check is skipped.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, PlaylistFragment.newInstance(), PlaylistFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MiniPlayerFragment.newInstance(), MiniPlayerFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, ControlBarFragment.newInstance(), ControlBarFragment.class.getSimpleName())
                    .commit();
            showWelcomeFragment();
        }
        // Runs on every creation, including recreation, so the button always matches the current
        // main fragment.
        refreshFloatingButton();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist;
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return ThemeStyleHelper.getStyle(this, theme);
    }

    @Override
    public void onBackPressed() {
        // A back press first collapses an expanded panel and is used up by that.
        if (slidingPanel.collapseIfExpanded()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_more:
                View view = toolbar.findViewById(item.getItemId());
                if (view != null) {
                    // The menu is anchored to the toolbar view for the clicked item, and nothing
                    // is shown when that view cannot be found.
                    new MoreMenu(this).show(view);
                }
                break;
            case R.id.menu_search:
                ActivitySearch.start(this);
                break;
            default:
                break;
        }
        // Every item click is reported as handled, including unknown ids.
        return true;
    }

    @Override
    public void refreshFloatingButton() {
        // Posted so it runs on a later pass of the main loop, after the fragment commit queued in
        // initViews has had a chance to run; with no fragment in the container, the button is
        // detached.
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                    if (baseFragment != null) {
                        // This screen has no location view, so null is passed where
                        // ActivityPlayListMusic passes its RecyclerLocationView.
                        baseFragment.setupFloatingButton(floatingButton, null);
                    } else {
                        floatingButton.attach(null, null);
                    }
                }
            });
        }
    }

    /**
     * Returns null when the main container holds no PlaylistFragment.
     */
    public List<MusicSet> getCurrentMusicSets() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (fragment != null && fragment instanceof PlaylistFragment) {
            return ((PlaylistFragment) fragment).getMusicSets();
        }
        return null;
    }

    /**
     * The flag is cleared before the guide is added, so the guide appears at most once. It sits
     * over android.R.id.content on the back stack, so Back removes it, and commitAllowingStateLoss
     * lets the commit go through even after state is saved.
     */
    public void showWelcomeFragment() {
        if (SettingsManager.getInstance().shouldShowWelcome()) {
            SettingsManager.getInstance().setShowWelcome(false);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, new PlaylistGuideFragment(), PlaylistGuideFragment.class.getSimpleName());
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }
}
