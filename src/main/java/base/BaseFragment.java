package base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.base.MusicObserver;
import app.task.TaskQueue;
import app.theme.ThemeManager;
import app.theme.ThemeViewApplier;
import data.BackgroundTask;
import listener.ThemeChangeListener;
import player.MusicPlayer;
import skin.ViewThemeCallback;
import theme.Theme;
import util.BackgroundExecutor;
import util.ScreenUtil;

/**
 * Base of the app's fragments. It inflates getLayoutId() into rootView, themes the tagged views,
 * follows theme changes and listens to the player while its views exist, starting with the
 * current song (onPlayListChanged). Data is loaded with
 * startLoading: loadData runs on a worker thread and onDataLoaded on the main thread.
 */
public abstract class BaseFragment extends Fragment implements MusicObserver, ThemeChangeListener, ViewThemeCallback {
    protected BaseActivity activity;
    protected View rootView;
    protected boolean isTablet;
    /**
     * Work handed to executeTask before the views were ready.
     */
    private final TaskQueue taskQueue = new TaskQueue();
    private boolean viewsReady;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
        isTablet = ScreenUtil.isTablet(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView, inflater, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        MusicPlayer.getInstance().getObservers().add(this);
        MusicPlayer.getInstance().getThemeListeners().add(this);
        viewsReady = true;
        taskQueue.runAll();
        // The song playing now and its position, which no change event brings to new views.
        onPlayListChanged();
    }

    @Override
    public void onDestroyView() {
        viewsReady = false;
        MusicPlayer.getInstance().getObservers().remove(this);
        MusicPlayer.getInstance().getThemeListeners().remove(this);
        super.onDestroyView();
        rootView = null;
    }

    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        onVisibilityChanged(true);
    }

    @Override
    public void onPause() {
        onVisibilityChanged(false);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (activity != null) {
            isTablet = ScreenUtil.isTablet(activity);
        }
    }

    /**
     * The fragment came into view (resumed) or left it (paused).
     */
    protected void onVisibilityChanged(boolean visibleToUser) {
    }

    @Override
    public void onThemeChanged(Theme theme) {
        if (rootView != null) {
            ThemeManager.getInstance().applyTheme(rootView, theme, this);
        }
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        ThemeViewApplier.applyAttribute(view, theme, tag);
        return true;
    }

    protected void startLoading() {
        startLoading(null);
    }

    /**
     * Runs loadData(tag) on a worker thread, then onDataLoaded on the main thread unless the
     * views are gone by then.
     */
    protected void startLoading(final Object tag) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(tag);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (rootView != null && isAdded()) {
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
     * Reads the fragment's data again.
     */
    public void refresh() {
        reload();
    }

    @Override
    public void onMusicListChanged() {
        refresh();
    }

    /**
     * Gives the current track and position again, as after the queue changed.
     */
    @Override
    public void onPlayListChanged() {
        onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
        updateProgress(MusicPlayer.getInstance().getCurrentPosition());
    }

    /**
     * Runs the task now when the views exist, otherwise when they are made. With
     * replaceSameName a waiting task of the same name is dropped first.
     */
    protected void executeTask(TaskQueue.NamedTask task, boolean replaceSameName) {
        if (viewsReady) {
            task.run();
        } else {
            taskQueue.enqueue(task, replaceSameName);
        }
    }

    /**
     * The host hands over its floating button and location view. A page without a list hides
     * both; pages with one override this, calling super first.
     */
    public void setupFloatingButton(CustomFloatingActionButton button, RecyclerLocationView locationView) {
        if (button != null) {
            button.attach(null, null);
        }
        if (locationView != null) {
            locationView.setAllowShown(false);
        }
    }

    protected void goBack() {
        activity.onBackPressed();
    }

    /**
     * The activity's manager, for showing dialogs.
     */
    protected FragmentManager getHostFragmentManager() {
        return activity.getSupportFragmentManager();
    }
}
