/*
 * Drives the side-drawer menu. It shows the current track's cover, title and artist, the play
 * mode, the sleep-timer text, the equalizer preset name and the day/night toggle, and it routes
 * each menu item's click. initViews wires the clicks, registers with the activity's DrawerLayout,
 * SleepTimerManager and EventBusManager, and fills each status line once; onDestroyView undoes
 * those three registrations. Later updates come through the base-class callbacks, the timer
 * listener and bus events. Clicks either act at once or hand a Runnable to GuardUtil.checkThen.
 */
package app.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import audio.EqualizerEvent;

import base.BaseFragment;

import bus.EventBusManager;

import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityPlayList;
import com.prisario.music.activity.ActivityQueue;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.entity.Music;
import com.lb.library.AndroidUtil;

import equalizer.EqualizerManager;
import equalizer.EqualizerState;

import observer.Subscribe;

import exit.ExitController;

import folder.HiddenFolderEvent;

import com.prisario.appwall.GiftManager;

import helper.GuardUtil;
import helper.SettingsManager;

import image.MusicImageLoader;

import app.playmode.PlayModeHelper;

import music.mp3.audioplayer.R;

import player.MusicFormatter;
import player.MusicPlayer;
import player.SleepTimerManager;

import app.theme.ColorTheme;
import app.theme.ThemeManager;

import theme.Theme;

import util.ViewUtil;

/**
 * 左侧边栏菜单
 */
public class SlidingMenuFragment extends BaseFragment implements View.OnClickListener, SleepTimerManager.SleepTimerListener, DrawerLayout.DrawerListener {

    /**
     * Its animation is started each time the drawer finishes opening.
     */
    private AppWallSidebarAnimLayout giftAnimLayout;
    private TextView extraText;
    private TextView nameText;
    private ImageView modeImage;
    private TextView modeText;
    private TextView sleepSurplusText;
    private TextView equalizerTipsText;
    private TextView themeDefText;
    private ImageView themeIcon;
    private ImageView albumImage;
    /**
     * Taken from the host MainActivity and kept so onDestroyView can remove this listener.
     */
    private DrawerLayout drawerLayout;

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // A null track leaves the previous cover and texts in place.
        if (music != null) {
            // The fallback image depends on the current theme, which is why onThemeChanged calls
            // this method again.
            MusicImageLoader.loadMusicImageRes(albumImage, music, getBannerDrawableRes());
            nameText.setText(music.getTitle());
            extraText.setText(music.getArtist());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        albumImage = view.findViewById(R.id.sliddingmenu_album);
        nameText = view.findViewById(R.id.sliddingmenu_name);
        extraText = view.findViewById(R.id.sliddingmenu_extra);

        view.findViewById(R.id.sliding_menu_library).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_playlist).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_queue).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_mode).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_equalizer).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_drive_mode).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_sleep).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_scan).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_night_mode).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_theme).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_setting).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_widget).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_rate_for_us).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_giftwall).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_hidden_folders).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_quit).setOnClickListener(this);

        sleepSurplusText = view.findViewById(R.id.sliding_menu_sleep_surplus_time);
        modeImage = view.findViewById(R.id.sliding_menu_mode_image);
        modeText = view.findViewById(R.id.sliding_menu_mode_text);
        equalizerTipsText = view.findViewById(R.id.sliding_menu_equalizer_tips);
        themeDefText = view.findViewById(R.id.sliding_menu_theme_def);
        themeIcon = view.findViewById(R.id.sliding_menu_theme_icon);
        giftAnimLayout = view.findViewById(R.id.slidingmenu_gift_anim);

        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        MainActivity mainActivity = (MainActivity) activity;
        drawerLayout = mainActivity.getDrawerLayout();
        drawerLayout.addDrawerListener(this);

        // Each status line is filled once from the current state, so the menu is correct before
        // any listener or event fires.
        updateModeView();
        SleepTimerManager.getInstance().addListener(this);
        updateSleepTime(SleepTimerManager.getInstance().getState(), SleepTimerManager.getInstance().getRemainingTime());
        // Visibility of the hidden-folders entry comes from a setting that defaults to true, and
        // goes through onEventReceived as a HiddenFolderEvent so a single code path sets it.
        boolean show = SettingsManager.getInstance().getBoolean("show_hidden_folders", true);
        onEventReceived(new HiddenFolderEvent(show));
        // The equalizer text is set the same way, by running a StateChange through
        // onEqualizerChanged.
        onEqualizerChanged(new EqualizerState.StateChange(true, false, false, false));
        EventBusManager.getInstance().register(this);
    }

    /**
     * A running timer shows the remaining time as a duration, an ended one the end-action text,
     * and an off one clears the text. Any other value leaves the previous text in place.
     */
    @Override
    public void updateSleepTime(int type, long surplusTime) {
        switch (type) {
            case SleepTimerManager.STATE_RUNNING:
                sleepSurplusText.setText(MusicFormatter.formatDuration(surplusTime));
                break;
            case SleepTimerManager.STATE_ENDED:
                int sleepOperation = SettingsManager.getInstance().getSleepOperation();
                // A sleep operation of 0 shows the stop text; any other value shows the exit text.
                sleepSurplusText.setText(sleepOperation == 0 ? R.string.sleep_end_stop : R.string.sleep_end_exit);
                break;
            case SleepTimerManager.STATE_OFF:
                sleepSurplusText.setText("");
                break;
        }
    }

    /**
     * Returns left_menu_banner only when the current theme's type is non-zero and it is not the
     * default theme; otherwise it returns default_lock. The cast requires the current theme to be
     * a ColorTheme.
     */
    private int getBannerDrawableRes() {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        ColorTheme colorTheme = (ColorTheme) theme;
        if (colorTheme.getType() != 0) {
            if (!ThemeManager.getInstance().isUsingDefault())
                return R.drawable.left_menu_banner;
        }
        return R.drawable.default_lock;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // 改变皮肤色，重新获取图片
        onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());

        // 昼夜模式切换按钮状态
        if (ThemeManager.getInstance().isUsingDefault()) {
            // The default theme shows the day-mode label and icon; any other theme shows the
            // night-mode ones.
            themeDefText.setText(R.string.day_mode);
            themeIcon.setImageResource(R.drawable.vector_sliding_menu_day);
        } else {
            themeDefText.setText(R.string.night_mode);
            themeIcon.setImageResource(R.drawable.vector_sliding_menu_night);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The other DrawerListener callbacks below are left empty; only opening triggers work.
        if (null != giftAnimLayout) giftAnimLayout.startAnimation();
    }

    @Override
    public void onEventReceived(Object eventObject) {
        super.onEventReceived(eventObject);

        // Two event kinds are handled here; any other event only reaches the superclass.
        if (eventObject instanceof HiddenFolderEvent) {
            // The visibility update is skipped when there is no root view.
            if (null != rootView) {
                ViewUtil.setGone(rootView.findViewById(R.id.sliding_menu_hidden_folders),
                        !((HiddenFolderEvent) eventObject).isShow());
            }
        } else if (eventObject instanceof EqualizerEvent) {
            // Same text rule as onEqualizerChanged, but applied on every EqualizerEvent without
            // checking what changed.
            if (EqualizerManager.getInstance().isEnabled()) {
                EqualizerState equalizer = EqualizerManager.getInstance().getEqualizer();
                equalizerTipsText.setText(equalizer.getPreset().getName(activity));
            } else {
                equalizerTipsText.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cases that return act at once. Cases that break only build a Runnable and hand it to
        // GuardUtil.checkThen below. Only the equalizer turns the transition off, and an unknown
        // id does nothing.
        boolean needTransition = true;
        // The activity is captured here as the host for checkThen; the Runnables read the activity
        // field when they run.
        BaseActivity drawerAct = activity;
        Runnable action = null;
        switch (v.getId()) {
            case R.id.sliding_menu_library: {
                ((MainActivity) activity).openLibrary();
            }
            return;
            case R.id.sliding_menu_playlist: {
                action = new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.start(activity, ActivityPlayList.class);
                    }
                };
            }
            break;
            case R.id.sliding_menu_queue: {
                action = new Runnable() {
                    @Override
                    public void run() {
                        ActivityQueue.start(activity, true);
                    }
                };
            }
            break;
            case R.id.sliding_menu_mode: {
                // Only the player's mode changes here; this click does not redraw the mode icon or
                // text, which is updateModeView's job.
                MusicPlayer.getInstance().setPlayMode(PlayModeHelper.getNextMode());
            }
            return;
            case R.id.sliding_menu_equalizer: {
                needTransition = false;
                action = new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.start(activity, ActivityEqualizer.class);
                    }
                };
            }
            break;
            case R.id.sliding_menu_drive_mode: {
                ActivityDriveMode.open(activity);
            }
            return;
            case R.id.sliding_menu_sleep: {
                AndroidUtil.start(activity, ActivitySleep.class);
            }
            return;
            case R.id.sliding_menu_scan: {
                action = new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.start(activity, ScanMusicActivity.class);
                    }
                };
            }
            break;
            case R.id.sliding_menu_night_mode: {
                // 昼夜模式切换
                ThemeManager.getInstance().toggleDefaultTheme();
            }
            return;
            case R.id.sliding_menu_theme: // 皮肤
            {
                action = new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.start(activity, ActivityTheme.class);
                    }
                };
            }
            break;
            case R.id.sliding_menu_setting: {
                AndroidUtil.start(activity, SettingActivity.class);
            }
            return;
            case R.id.sliding_menu_widget: {
                AndroidUtil.start(activity, ActivityWidget.class);
            }
            return;
            case R.id.sliding_menu_rate_for_us: {
                GuardUtil.rateApp(activity.getApplicationContext());
            }
            return;
            case R.id.sliding_menu_giftwall: {
                GiftManager.getInstance().openGiftWall(getContext());
            }
            return;
            case R.id.sliding_menu_hidden_folders: {
                action = new Runnable() {
                    @Override
                    public void run() {
                        ActivityHiddenFolders.launch(activity);
                    }
                };
            }
            break;
            case R.id.sliding_menu_quit: {
                // The exit runs only from the dialog's callback.
                GuardUtil.showExitDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        new ExitController().exit();
                    }
                });
            }
            return;
            default:
                return;
        }

        // Reached only by the cases that break, and each of those sets action to a non-null
        // Runnable.
        GuardUtil.checkThen(drawerAct, needTransition, action);
    }

    /**
     * Reads the player's mode for both the icon and the name; getModeName is given null as its
     * first argument.
     */
    @Override
    public void updateModeView() {
        modeImage.setImageResource(PlayModeHelper.getModeIcon(MusicPlayer.getInstance().getPlayMode()));
        modeText.setText(PlayModeHelper.getModeName(null, MusicPlayer.getInstance().getPlayMode()));
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDestroyView() {
        // Undoes the three registrations from initViews before the view goes away, so the bus,
        // drawer and sleep timer stop holding this fragment.
        EventBusManager.getInstance().unregister(this);
        drawerLayout.removeDrawerListener(this);
        SleepTimerManager.getInstance().removeListener(this);
        // The superclass runs last, after every listener has been removed.
        super.onDestroyView();
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerState.StateChange event) {
        EqualizerState equalizer = EqualizerManager.getInstance().getEqualizer();
        if (event.isPresetChanged() || event.isEnabledChanged()) {
            if (EqualizerManager.getInstance().isEnabled()) {
                equalizerTipsText.setText(equalizer.getPreset().getName(activity));
            } else {
                equalizerTipsText.setText("");
            }
        }
    }
}
