/*
 * A lazily created single manager shows an overlay window with the lyric line, its settings held
 * in a config loaded from private preferences. Every setter goes through save(), which stores the
 * config and re-applies it to the window. show() adds the view only when drawing over apps is
 * allowed, then starts a main-thread runnable that re-reads the player's current song and position
 * every interval. hide() stops that runnable and removes the view; lineView being non-null is what
 * marks the window as shown.
 */
package lyric;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.lyric.LyricUtils;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;

import permission.FloatWindowPermission;

import player.MusicPlayer;

import util.ScreenUtil;

import utils.AppContext;

/**
 * The status bar lyric: a one-line overlay window at the top of the screen that shows the line
 * being sung (or the song title). Its settings live in a LyricConfig that is saved on every
 * change.
 */
public class StatusBarLyricManager {

    /**
     * Milliseconds between text refreshes, so the line is read five times a second.
     */
    private static final long UPDATE_INTERVAL = 200;

    private static StatusBarLyricManager instance;

    private final Context context;
    private final WindowManager windowManager;
    private final SharedPreferences preferences;
    private final LyricConfig config = new LyricConfig();
    private final LyricUtils.LineTracker tracker = new LyricUtils.LineTracker();
    /**
     * Bound to the main looper, so the updater and every change to the view run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null whenever the overlay is not added; show, hide and applyConfig use it as the shown flag.
     */
    private TextView lineView;

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateText();
            // It reposts itself, so it keeps running from show until hide removes it.
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    private StatusBarLyricManager() {
        context = AppContext.getInstance().getApplication();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        preferences = context.getSharedPreferences("status_bar_lyric", Context.MODE_PRIVATE);
        config.load(preferences);
        // A line switched on earlier comes back with the app, if drawing over apps is still allowed.
        if (config.isEnabled()) {
            show();
        }
    }

    public static StatusBarLyricManager getInstance() {
        if (instance == null) {
            instance = new StatusBarLyricManager();
        }
        return instance;
    }

    /**
     * @return the live config; it changes with every setter
     */
    public LyricConfig getConfig() {
        return config;
    }

    /**
     * The flag is saved even when show returns early for lack of permission, so the line appears
     * the next time the manager is built with permission granted.
     */
    public void setEnabled(boolean enabled) {
        config.setEnabled(enabled);
        save();
        if (enabled) {
            show();
        } else {
            hide();
        }
    }

    public void setClickable(boolean clickable) {
        config.setClickable(clickable);
        save();
    }

    public void setColor(int color) {
        config.setColor(color);
        save();
    }

    public void setGravity(int gravity) {
        config.setGravity(gravity);
        save();
    }

    /**
     * @param content 0 the lyric line, 1 the song title
     */
    public void setContent(int content) {
        config.setContent(content);
        save();
    }

    public void setX(float x) {
        config.setX(x);
        save();
    }

    public void setY(float y) {
        config.setY(y);
        save();
    }

    public void setWidth(float width) {
        config.setWidth(width);
        save();
    }

    public void setFontSize(float fontSize) {
        config.setFontSize(fontSize);
        save();
    }

    public void setAlpha(float alpha) {
        config.setAlpha(alpha);
        save();
    }

    /**
     * Restores the default look and position; whether the line is on stays as it is.
     */
    public void reset() {
        // Read before reset, so the on/off state survives whatever reset puts there.
        boolean enabled = config.isEnabled();
        config.reset();
        config.setEnabled(enabled);
        save();
    }

    private void save() {
        // Stored before being applied; while hidden, applyConfig returns at once, so a change is
        // only persisted and shows on the next show.
        config.save(preferences);
        applyConfig();
    }

    private void show() {
        // A second call while shown does nothing, so the updater is never posted twice.
        if (lineView != null || !FloatWindowPermission.isGranted(context)) {
            return;
        }
        lineView = new TextView(context);
        lineView.setSingleLine(true);
        lineView.setEllipsize(TextUtils.TruncateAt.END);
        lineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MusicPlayActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // applyConfig must follow addView, because it reads the layout params back from the added
        // view.
        windowManager.addView(lineView, createLayoutParams());
        applyConfig();
        handler.post(updater);
    }

    private void hide() {
        // Removed before the view is dropped, since updateText reads lineView and would fail on
        // null.
        handler.removeCallbacks(updater);
        if (lineView != null) {
            windowManager.removeView(lineView);
            lineView = null;
        }
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // The overlay type is used from API 26 on, the phone type before it.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // With top-start gravity, params.x and params.y are offsets from the top-left corner.
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    /**
     * Places and styles the window from the config. A line that is not clickable lets touches
     * through to the status bar.
     */
    private void applyConfig() {
        if (lineView == null) {
            return;
        }
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int barHeight = ScreenUtil.getStatusBarHeight(context);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) lineView.getLayoutParams();
        // Both positions are fractions: x 0.25 on a 1080 px screen gives 270 px, and y 0.5 with a
        // 72 px status bar gives 36 px.
        params.x = (int) (config.getX() * screenWidth);
        params.y = (int) (config.getY() * barHeight);
        // Kept at least 1 px, so a width fraction of 0 still yields a 1 px window.
        params.width = Math.max(1, (int) (config.getWidth() * screenWidth));
        // The window is as tall as the status bar when its height is known, else it wraps its
        // text.
        params.height = barHeight > 0 ? barHeight : WindowManager.LayoutParams.WRAP_CONTENT;
        if (config.isClickable()) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        lineView.setGravity(config.getGravity());
        lineView.setTextColor(config.getColor());
        // The size fraction maps to 8..16 sp: 0 gives 8 sp, 0.5 gives 12 sp, 1 gives 16 sp.
        lineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8 + config.getFontSize() * 8);
        lineView.setAlpha(config.getAlpha());
        windowManager.updateViewLayout(lineView, params);
        // Refreshes at once, so a content change shows without waiting for the next tick.
        updateText();
    }

    private void updateText() {
        Music music = MusicPlayer.getInstance().getCurrentMusic();
        String text = "";
        // Id -1 is the player's placeholder for an empty queue, which leaves the line empty.
        if (music.getId() != -1) {
            // In title mode the tracker is skipped; a null line from the tracker also falls back
            // to the title.
            String line = config.getContent() == 0
                    ? tracker.getLine(music, MusicPlayer.getInstance().getCurrentPosition()) : null;
            text = line != null ? line : music.getTitle();
        }
        // Text is set only when it differs, so the 200 ms ticks do not re-lay out an unchanged
        // line.
        if (!text.contentEquals(lineView.getText())) {
            lineView.setText(text);
        }
    }
}
