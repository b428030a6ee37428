package com.prisario.music.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.base.MusicObserver;
import app.dialog.DialogManageArtwork;
import app.theme.ThemeManager;
import app.theme.ThemeViewApplier;
import base.BaseFragment;
import data.BackgroundTask;
import listener.ThemeChangeListener;
import language.LanguageHelper;
import music.mp3.audioplayer.R;
import player.MusicPlayer;
import skin.ViewThemeCallback;
import style.ThemeStyleHelper;
import theme.Theme;
import util.BackgroundExecutor;
import util.DensityUtil;
import util.ScreenUtil;

/**
 * Base of every screen. It sets the theme style, inflates getLayoutId() into rootView, themes the
 * tagged views, follows theme changes and listens to the player while created. Data is loaded
 * with startLoading: loadData runs on a worker thread and onDataLoaded on the main thread.
 */
public abstract class BaseActivity extends AppCompatActivity implements MusicObserver, ThemeChangeListener, ViewThemeCallback {
    private static final String KEY_VIEW_STATE = "base_view_state";
    protected View rootView;
    protected boolean largeScreen;
    protected boolean isLandscape;
    private boolean registered;
    private GestureDetector swipeDetector;

    protected abstract int getLayoutId();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageHelper.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = getResources().getConfiguration();
        largeScreen = isLargeScreen(configuration);
        isLandscape = ScreenUtil.isLandscape(configuration);
        if (parseIntent(savedInstanceState)) {
            finish();
            return;
        }
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        setTheme(getThemeStyle(theme));
        setContentView(getLayoutId());
        rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        drawBehindStatusBar();
        initViews(rootView, savedInstanceState);
        onThemeChanged(theme);
        MusicPlayer.getInstance().getObservers().add(this);
        MusicPlayer.getInstance().getThemeListeners().add(this);
        registered = true;
    }

    @Override
    protected void onDestroy() {
        if (registered) {
            registered = false;
            MusicPlayer.getInstance().getObservers().remove(this);
            MusicPlayer.getInstance().getThemeListeners().remove(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Artwork picked or cropped for the artwork dialog (request codes 10 to 12), which any
        // screen with a song or set menu may have opened.
        DialogManageArtwork.handleResult(this, requestCode, resultCode, data);
    }

    /**
     * The layouts start with a status_bar_space view, so the content is laid out under a
     * transparent status bar.
     */
    private void drawBehindStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private static boolean isLargeScreen(Configuration configuration) {
        return configuration.screenWidthDp >= 600;
    }

    protected void initViews(View rootView, Bundle savedInstanceState) {
    }

    /**
     * Runs before the content view is set. True means the intent can't be used or was already
     * handled, and the screen finishes.
     */
    protected boolean parseIntent(Bundle savedInstanceState) {
        return false;
    }

    protected int getThemeStyle(Theme theme) {
        return ThemeStyleHelper.getStyle(this, theme);
    }

    /**
     * False keeps the screen's fixed look: only its own tagged views follow the theme, not the
     * shared ones such as backgrounds and toolbars.
     */
    protected boolean isSkinEnabled(Theme theme) {
        return true;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        if (rootView != null) {
            ThemeManager.getInstance().applyTheme(rootView, theme, this);
        }
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        if (isSkinEnabled(theme)) {
            ThemeViewApplier.applyAttribute(view, theme, tag);
        }
        return true;
    }

    protected void startLoading() {
        startLoading(null);
    }

    /**
     * Runs loadData(tag) on a worker thread, then onDataLoaded on the main thread unless the
     * screen is finishing by then.
     */
    protected void startLoading(final Object tag) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(tag);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            onDataLoaded(tag, result);
                        }
                    }
                });
            }
        });
    }

    protected Object loadData(Object tag) {
        return null;
    }

    protected void onDataLoaded(Object tag, Object result) {
    }

    public void reload() {
        startLoading();
    }

    /**
     * The sort order of a list changed: the screen's song list loads again.
     */
    public void refreshSort() {
        onMusicListChanged();
    }

    /**
     * Hands the floating button and the location view to the fragment in the content container,
     * or hides them when there is none.
     */
    public void refreshFloatingButton() {
        final CustomFloatingActionButton button = findViewById(R.id.main_float_button);
        final RecyclerLocationView locationView = findViewById(R.id.recyclerview_location);
        if (rootView == null || button == null) {
            return;
        }
        rootView.post(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).setupFloatingButton(button, locationView);
                } else {
                    button.attach(null, null);
                    if (locationView != null) {
                        locationView.setAllowShown(false);
                    }
                }
            }
        });
    }

    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Reads the player again, e.g. after the current track became unavailable.
     */
    public void refreshMusicState() {
        MusicPlayer player = MusicPlayer.getInstance();
        onMusicChanged(player.getCurrentMusic());
        setPlaying(player.isPlaying());
        updateProgress(player.getCurrentPosition());
        updateModeView();
    }

    public void postEvent(Object event) {
        MusicPlayer.getInstance().postEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = ScreenUtil.isLandscape(newConfig);
        boolean orientationChanged = landscape != isLandscape;
        isLandscape = landscape;
        boolean large = isLargeScreen(newConfig);
        if (large != largeScreen) {
            onDisplayModeChanged(large);
        }
        resetViews(orientationChanged);
    }

    protected void onDisplayModeChanged(boolean largeScreen) {
        this.largeScreen = largeScreen;
    }

    /**
     * After a rotation the content is built again from getLayoutId(), which may name another
     * layout now, and the views get back the state the old ones had.
     */
    protected void resetViews(boolean changed) {
        if (!changed || rootView == null) {
            return;
        }
        SparseArray<Parcelable> viewState = new SparseArray<>();
        rootView.saveHierarchyState(viewState);
        setContentView(getLayoutId());
        rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        initViews(rootView, null);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        Bundle state = new Bundle();
        state.putSparseParcelableArray(KEY_VIEW_STATE, viewState);
        restoreState(state);
    }

    /**
     * Gives the views the state kept in the bundle by resetViews; other bundles change nothing.
     */
    protected void restoreState(Bundle state) {
        SparseArray<Parcelable> viewState = state.getSparseParcelableArray(KEY_VIEW_STATE);
        if (viewState != null && rootView != null) {
            rootView.restoreHierarchyState(viewState);
        }
    }

    /**
     * True lets a fast swipe to the right from the left edge go back.
     */
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeEnabled()) {
            if (swipeDetector == null) {
                swipeDetector = new GestureDetector(this, new SwipeBackListener());
            }
            if (swipeDetector.onTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private class SwipeBackListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
            if (down == null || up == null) {
                return false;
            }
            float edge = DensityUtil.dpToPx(BaseActivity.this, 32);
            float distance = up.getX() - down.getX();
            if (down.getX() < edge && distance > edge * 3 && velocityX > Math.abs(velocityY) * 2) {
                onBackPressed();
                return true;
            }
            return false;
        }
    }
}
