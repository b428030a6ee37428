/*
 * Shows one music set under a collapsing app bar and hosts a MusicListFragment for its songs in a
 * child container. initViews takes the set from the arguments, or a default set, and wires the
 * toolbar and app bar. updateToolbar then picks a tall image header for ids -5, -4 and -8 or a
 * plain themed toolbar for the others, starts loading and adds the child list. loadData refreshes
 * the set object in place, and onDataLoaded applies its title, image and scroll state. The app
 * bar's offset fades the header image and the collapsing layout as the bar scrolls.
 */
package app.album;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import appbar.AppBarUtil;
import base.BaseFragment;
import event.MusicSetUpdatedEvent;
import helper.MusicSetFactory;
import helper.ToolbarHelper;
import math.MathUtil;
import popup.MusicSetPopupMenu;
import data.MusicManager;
import dialog.ActivityRefresher;
import app.theme.ThemeViewApplier;
import skin.ToolbarStyle;
import theme.Theme;
import app.theme.ThemeManager;
import util.ScreenUtil;
import util.StatusBarUtil;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.AppWallView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.index.RecyclerLocationView;

import image.MusicImageLoader;

import music.mp3.audioplayer.R;

public class FragmentAlbumMusic extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, Toolbar.OnMenuItemClickListener {
    /**
     * Shared by every method; loadData and rename events update this same object.
     */
    private MusicSet musicSet;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private MaskImageView maskImage;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;

    public static FragmentAlbumMusic newInstance(MusicSet set) {
        Bundle args = new Bundle();
        args.putParcelable("set", set);
        FragmentAlbumMusic fragment = new FragmentAlbumMusic();
        fragment.setArguments(args);
        return fragment;
    }

    private void onNavigationClick(View view) {
        goBack();
    }

    private MusicSet getMusicSetArgument() {
        Bundle bundle = getArguments();
        // Falls back to MusicSetFactory's default set when there are no arguments or no set stored
        // under "set".
        MusicSet set = bundle != null ? (MusicSet) bundle.getParcelable("set") : null;
        return set == null ? MusicSetFactory.getDefaultMusicSet(activity) : set;
    }

    @Override
    public void reload() {
        startLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    @Override
    protected Object loadData(Object tag) {
        // Updates the field's object and returns that object, so onDataLoaded reads musicSet
        // directly.
        MusicManager.getInstance().updateMusicSet(musicSet);
        return musicSet;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        musicSet = getMusicSetArgument();

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> FragmentAlbumMusic.this.onNavigationClick(v));
        toolbar.setOnMenuItemClickListener(this);
        ToolbarHelper.setupToolbar(toolbar);

        coordinatorLayout = rootView.findViewById(R.id.coordinator_layout);
        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        maskImage = rootView.findViewById(R.id.musicset_album);
        // updateToolbar ends by starting the load and adding the child list, so every view it uses
        // must be found before it is called.
        appBarLayout = this.rootView.findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        updateToolbar();
    }

    @Override
    protected void onDataLoaded(Object tag, Object result) {
        // The title is enabled only in the header branch of updateToolbar, so only header pages
        // reload the image. Nothing is loaded into an activity that is already destroyed.
        if (collapsingToolbar.isTitleEnabled() && !activity.isDestroyed()) {
            MusicImageLoader.loadMusicSetImage(maskImage, musicSet, R.drawable.default_album_large);
        }
        toolbar.setTitle(MusicSetFactory.getTitle(musicSet));
        collapsingToolbar.setTitle(toolbar.getTitle());
        // App bar scrolling is allowed only when the set has songs.
        AppBarUtil.setScrollEnabled(coordinatorLayout, musicSet.getSongCount() > 0);
    }

    @Override
    public void setupFloatingButton(CustomFloatingActionButton fabButton, RecyclerLocationView locationView) {
        super.setupFloatingButton(fabButton, locationView);
        if (rootView != null) {
            // Deferred with post so that the child fragment, added by a transaction in
            // updateToolbar, can be found. getHost skips the work if the fragment has been
            // detached in the meantime. With no child present, the button is detached and the
            // location view is hidden.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (getHost() != null) {
                        BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
                        if (fragment != null) {
                            fragment.setupFloatingButton(fabButton, locationView);
                        } else {
                            fabButton.attach(null, null);
                            locationView.setAllowShown(false);
                        }
                    }
                }
            });
        }


    }

    public void collapseAppBar() {
        // Collapses without animation.
        appBarLayout.setExpanded(false, false);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Header pages keep a non-light status bar and the DEFAULT toolbar style after the base
        // theme step, whatever the theme is.
        if (musicSet.getId() == -5
                || musicSet.getId() == -4
                || musicSet.getId() == -8) {
            StatusBarUtil.setLightStatusBar(activity, false);
            ThemeViewApplier.applyToolbar(toolbar, ToolbarStyle.DEFAULT);
        }
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof MusicSetUpdatedEvent) {
            MusicSetUpdatedEvent update = (MusicSetUpdatedEvent) event;
            MusicSet oldSet = update.getOldSet();
            MusicSet newSet = update.getNewSet();
            // The event applies when this set matches either side of the rename. Only the name is
            // copied, and then both titles are refreshed.
            if (oldSet.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                toolbar.setTitle(MusicSetFactory.getTitle(musicSet));
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
        }
    }

    @Override
    public void onDestroyView() {
        ActivityRefresher.unregister();
        super.onDestroyView();
    }

    private void updateToolbar() {
        toolbar.setTitle(MusicSetFactory.getTitle(musicSet));
        if (musicSet.getId() == -5
                || musicSet.getId() == -4
                || musicSet.getId() == -8) {
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            // The header is 60% of the screen height; for example, a 2000 px screen gives a 1200
            // px header.
            layoutParams.height = (int) (ScreenUtil.getScreenHeight(activity) * 0.6f);
            collapsingToolbar.setLayoutParams(layoutParams);
            // Translucent black goes behind the app bar and over the image.
            appBarLayout.setBackgroundColor(0x33000000);
            maskImage.setMaskColor(0x1a000000);
            MusicImageLoader.loadMusicSetImage(maskImage, musicSet, R.drawable.default_album_large);
            toolbar.setTag("ignore");
            toolbar.inflateMenu(R.menu.menu_activity_album_music);
            toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(true);
            AppWallView appWallView = (AppWallView) toolbar.getMenu().findItem(R.id.menu_appwall).getActionView();
            if (appWallView != null) {
                // The app wall icon starts rotating 300 ms later.
                appWallView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appWallView.startRotation();
                    }
                }, 300);
            }
        } else {
            // Other sets have no collapsing title, which also stops onDataLoaded from reloading
            // the header image.
            collapsingToolbar.setTitleEnabled(false);
            toolbar.inflateMenu(R.menu.menu_activity_playlist_music);
            ThemeManager.getInstance().applyThemeWithTag(toolbar, "toolbar");
        }
        // Starts loadData for the set.
        reload();
        if (getHost() != null) {
            // replace keeps at most one list in the container. commitAllowingStateLoss lets the
            // commit go through even after the state has been saved.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.main_child_fragment_container, MusicListFragment.newInstance(musicSet),
                            MusicListFragment.class.getName()).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_more:
                // The popup anchors on the toolbar view for the tapped item and is skipped if no
                // such view is found. Every item click is reported as handled.
                final View anchor = toolbar.findViewById(item.getItemId());
                if (anchor != null) {
                    new MusicSetPopupMenu(activity, musicSet).show(anchor);
                }
                break;
            case R.id.menu_search:
                ActivitySearch.start(activity);
                break;
        }
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Take a 500 px scroll range and a 100 px toolbar. The image alpha falls linearly and
        // reaches 0.5 at 250 px of scroll. The collapsing layout stays opaque up to 400 px, then
        // fades to 0 by 450 px, as offset runs from 50 down to 0 and is divided by the 50 px half
        // height.
        verticalOffset = Math.abs(verticalOffset);
        float maxOffset = appBarLayout.getTotalScrollRange();
        float alpha = maxOffset > 0 ? Math.abs(verticalOffset) / maxOffset : 0;
        maskImage.setAlpha(1 - alpha);
        float offsetArg = 0.5f * toolbar.getHeight();
        float offset = appBarLayout.getTotalScrollRange() - verticalOffset - offsetArg;
        // Without a header there is nothing to collapse, so the toolbar stays shown.
        alpha = maxOffset > 0 ? offset / offsetArg : 1;
        alpha = MathUtil.clamp(alpha, 0.0f, 1.0f);
        collapsingToolbar.setAlpha(alpha);
    }
}
