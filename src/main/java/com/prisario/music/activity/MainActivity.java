package com.prisario.music.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.album.ControlBarFragment;
import app.album.LocalFragment;
import app.album.MiniPlayerFragment;
import app.album.SlidingMenuFragment;
import app.dialog.ResumePlayDialog;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.panel.PanelSlideListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import helper.SettingsManager;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import style.ThemeStyleHelper;

import theme.Theme;

import util.PermissionUtil;

/**
 * The launcher screen: the library (LocalFragment) with the sliding player panel, and the drawer
 * menu (SlidingMenuFragment) at the start edge.
 */
public class MainActivity extends BaseActivity {
    private DrawerLayout drawerLayout;
    private SlidingUpPanelLayout slidingPanel;
    private boolean resumeOfferPending;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return ThemeStyleHelper.getStyle(this, theme);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // The drawer menu reads the drawer layout while its views are made, so it is kept first.
        drawerLayout = findViewById(R.id.main_drawer_layout);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));
        CustomFloatingActionButton floatingButton = findViewById(R.id.main_float_button);
        // Hidden until refreshFloatingButton lets the library's current page configure it.
        floatingButton.setShown(false);
        // After recreation the fragment manager restores the fragments and the dialog itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, LocalFragment.newInstance(), LocalFragment.class.getSimpleName())
                    .replace(R.id.main_drawer_container, new SlidingMenuFragment(), SlidingMenuFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MiniPlayerFragment.newInstance(), MiniPlayerFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, ControlBarFragment.newInstance(), ControlBarFragment.class.getSimpleName())
                    .commit();
            // The offer waits for the player to restore the last song, unless that is done.
            resumeOfferPending = SettingsManager.getInstance().getBoolean("resume_play_dialog", true);
            if (MusicPlayer.getInstance().getCurrentMusic().isValid()) {
                offerResumePlay();
            }
            // Posted so the request is made once the screen is in front. Without the permission
            // the lists stay empty until it is granted.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    PermissionUtil.isGranted();
                }
            });
        }
        refreshFloatingButton();
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        if (resumeOfferPending) {
            offerResumePlay();
        }
    }

    /**
     * Runs once, at start, with the restored song: offers to go on with it, unless music already
     * plays or nothing was restored. The dialog's tick box turns the offer off for good.
     */
    private void offerResumePlay() {
        resumeOfferPending = false;
        MusicPlayer player = MusicPlayer.getInstance();
        if (player.getCurrentMusic().isValid() && !player.isPlaying()
                && !getSupportFragmentManager().isStateSaved()) {
            ResumePlayDialog.newInstance().show(getSupportFragmentManager(), null);
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Closes the drawer and shows the library, taking off whatever was shown over it.
     */
    public void openLibrary() {
        drawerLayout.closeDrawer(GravityCompat.START);
        FragmentManager manager = getSupportFragmentManager();
        if (!(manager.findFragmentById(R.id.main_fragment_container) instanceof LocalFragment)) {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            showFragment(LocalFragment.newInstance(), false);
        }
    }

    /**
     * A list of the library came back empty. An empty list can't be scrolled, so the app bar is
     * opened to bring the tabs back into view.
     */
    public void refreshTabs() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (fragment instanceof LocalFragment) {
            ((LocalFragment) fragment).expandAppBar();
        }
    }

    /**
     * The library has no songs: the tabs are brought into view, so the empty page with its scan
     * button shows in full.
     */
    public void onMusicListEmpty() {
        refreshTabs();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then collapses the player panel, and only then leaves.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (slidingPanel.collapseIfExpanded()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the music can be read, every list loads again.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                MusicPlayer.getInstance().notifyMusicSetsChanged();
                return;
            }
        }
    }
}
