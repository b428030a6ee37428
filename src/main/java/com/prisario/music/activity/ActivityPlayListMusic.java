/*
 * Shows the tracks of one music set in an album-style fragment, with the same mini-player, control
 * bar, sliding panel and floating button as the playlist screen. start passes the set and a banner
 * flag as extras. On a fresh start, resolveMusicSet picks the set from the intent, and the banner
 * layout is hidden when the flag is false. A Back press is ignored while the panel is expanded.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.album.FragmentAlbumMusic;
import app.album.MiniPlayerFragment;
import app.album.ControlBarFragment;

import base.BaseFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelSlideListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import helper.FragmentUtil;
import helper.MusicSetFactory;

import theme.Theme;

import style.ThemeStyleHelper;

import music.mp3.audioplayer.R;

public class ActivityPlayListMusic extends BaseActivity {
    private RecyclerLocationView locationView;
    private CustomFloatingActionButton floatingButton;
    private SlidingUpPanelLayout slidingPanel;

    /**
     * showBannerAd is read in initViews, where a missing extra counts as true.
     */
    public static void start(Context context, MusicSet musicSet, boolean showBannerAd) {
        Intent intent = new Intent(context, ActivityPlayListMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        intent.putExtra("KEY_SHOW_BANNER_AD", showBannerAd);
        context.startActivity(intent);
    }


    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // The container is prepared before any fragment is placed in it.
        FragmentUtil.attachContainer(rootView, R.id.main_fragment_container);
        floatingButton = rootView.findViewById(R.id.main_float_button);
        floatingButton.hide();
        locationView = findViewById(R.id.recyclerview_location);
        // The location view stays hidden until a fragment enables it through setupFloatingButton.
        locationView.setAllowShown(false);
        // 创建SlidingPanel
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));
        if (savedInstanceState == null) {
            // The set is resolved only on a fresh start; after recreation the restored fragment
            // keeps its own arguments.
            MusicSet musicSet = resolveMusicSet(getIntent());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, FragmentAlbumMusic.newInstance(musicSet), FragmentAlbumMusic.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MiniPlayerFragment.newInstance(), MiniPlayerFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, ControlBarFragment.newInstance(), ControlBarFragment.class.getSimpleName())
                    .commit();
        }
        if (!getIntent().getBooleanExtra("KEY_SHOW_BANNER_AD", true)) {
            View bannerLayout = findViewById(R.id.main_adv_banner_layout);
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.GONE);
            }
        }
        refreshFloatingButton();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_music;
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return ThemeStyleHelper.getStyle(this, theme);
    }

    /**
     * Tries the sources in order: a set looked up by id when extra_type is "music_set", then the
     * parcelable extra, then the factory default. The result is therefore never null unless the
     * default lookup returns null.
     */
    private MusicSet resolveMusicSet(Intent intent) {
        String extraType = intent.getStringExtra("extra_type");
        String extraData = intent.getStringExtra("extra_data");
        MusicSet musicSet = null;
        if ("music_set".equals(extraType)) {
            musicSet = MusicSetFactory.getSetById(extraData);
        }
        if (musicSet == null) {
            musicSet = intent.getParcelableExtra("KEY_MUSIC_SET");
        }
        if (musicSet == null) {
            musicSet = MusicSetFactory.getDefaultMusicSet(this);
        }
        return musicSet;
    }

    @Override
    public void onBackPressed() {
        // Unlike the playlist screen, an expanded panel is not collapsed here; the press is simply
        // ignored.
        if (slidingPanel.isExpanded()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void refreshFloatingButton() {
        // Posted to run after pending fragment work. With no fragment in the container, the button
        // is detached and the location view hidden.
        floatingButton.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (baseFragment != null) {
                    baseFragment.setupFloatingButton(floatingButton, locationView);
                } else {
                    floatingButton.attach(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }
}
