/*
 * Settings screen for the status-bar lyric overlay. initViews fetches the LyricConfig from
 * StatusBarLyricManager once, binds every row, seek bar and the colour list, and must run before
 * any handler, because each handler uses the fields it sets. User changes go out through the
 * manager's setters, and the rows are then redrawn from values read back from that config. Turning
 * the overlay on needs the float-window permission: the permission is requested first, the result
 * is picked up in onRestart, and onResume switches the overlay off if the permission has since
 * gone.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ColorAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;

import com.prisario.music.view.SpaceItemDecoration;

import dialog.ActivityRefresher;
import dialog.DialogUtil;
import dialog.DialogUtil.ListDialog;

import java.util.ArrayList;
import java.util.List;

import lyric.LyricConfig;
import lyric.StatusBarLyricManager;

import music.mp3.audioplayer.R;

import permission.FloatWindowPermission;

import theme.Theme;
import app.theme.ThemeManager;

import helper.DialogFactory;

import util.ArrayUtils;
import util.DensityUtil;
import util.DrawableUtil;
import util.StatusBarUtil;
import util.ViewUtil;

public class ActivityStatusBarLyrics extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Passed to both FloatWindowPermission.request and FloatWindowPermission.checkResult, so the
     * two values must stay equal for a grant to be recognised.
     */
    private static final int REQUEST_OVERLAY_PERMISSION = 12305;
    /**
     * Shared, mutable palette. initViews overwrites slot 0 with the current theme's default color
     * before the adapter is built, so the entry at index 0 is not fixed.
     */
    public static final int[] colorPalette = new int[]{Color.BLUE, -16726731, -16617532, -12686337, -7252993, -1464064, -837120, -61055, -1900544, Color.BLACK};
    private LyricConfig config;
    private Toolbar toolbar;
    private ViewGroup lyricContainer1;
    private ViewGroup lyricContainer2;
    private ViewGroup lyricContainer3;
    private RecyclerView colorList;
    private PreferenceItemView enableItem;
    private PreferenceItemView clickableItem;
    private PreferenceItemView gravityItem;
    private PreferenceItemView contentItem;
    private SeekBar xSeek;
    private SeekBar ySeek;
    private SeekBar widthSeek;
    private SeekBar fontSizeSeek;
    private SeekBar alphaSeek;
    private LinearLayoutManager layoutManager;
    private ColorAdapter colorAdapter;
    private ScrollView settingScrollView;

    /**
     * Plain launcher. It adds no extras, because the screen reads all of its state from the
     * manager.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityStatusBarLyrics.class));
    }

    /**
     * Preference-changed callback for the clickable row. It writes the row's new selected state
     * straight to the manager, separately from the click handler that toggles from config.
     */
    private static void onClickableChanged(PreferenceItemView view, boolean on) {
        StatusBarLyricManager.getInstance().setClickable(on);
    }

    /**
     * Only Gravity.CENTER shows the centre text. Any other value, such as the
     * START|CENTER_VERTICAL that onGravitySelected stores, shows the left text.
     */
    private void updateGravityTips(int gravity) {
        gravityItem.setTips(gravity == Gravity.CENTER ? R.string.sbar_lyric_gravity_center : R.string.sbar_lyric_gravity_left);
    }

    /**
     * Content 0 means lyric. Any other value, including the 1 stored by onContentSelected, is
     * shown as title.
     */
    private void updateContentTips(int content) {
        contentItem.setTips(content == 0 ? R.string.sbar_lyric_content_lyric : R.string.sbar_lyric_content_title);
    }

    /**
     * data is the palette colour of the tapped cell. It is stored through the manager and also
     * given to the adapter so the highlight moves at once.
     */
    private void onColorSelected(Integer data, View view, int position) {
        StatusBarLyricManager.getInstance().setColor(data);
        colorAdapter.setSelectedColor(data);
    }

    /**
     * Config values are fractions scaled by each bar's max, and the cast truncates. For example,
     * with a max of 100 and an x of 0.257 the progress becomes 25.
     */
    private void refreshSettings() {
        xSeek.setProgress((int) (config.getX() * xSeek.getMax()));
        ySeek.setProgress((int) (config.getY() * ySeek.getMax()));
        widthSeek.setProgress((int) (config.getWidth() * widthSeek.getMax()));
        fontSizeSeek.setProgress((int) (config.getFontSize() * fontSizeSeek.getMax()));
        alphaSeek.setProgress((int) (config.getAlpha() * alphaSeek.getMax()));
        colorAdapter.setSelectedColor(config.getColor());
        // The index is negative when the stored colour is not in the palette, and then no scroll
        // happens. The post defers the scroll until the list has been laid out.
        final int position = ArrayUtils.indexOf(colorPalette, config.getColor());
        if (position >= 0) {
            colorList.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            });
        }
    }

    /**
     * Theme hook for views tagged in the layout. It returns true for the three tags styled here
     * and passes any other tag to the base class.
     */
    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        if ("seekBar".equals(tag)) {
            int radius = DensityUtil.dpToPx(view.getContext(), 3.0F);
            int progressColor = theme.getDefaultColor();
            // The seek-bar track is a translucent black on dark themes and a translucent white
            // otherwise, while the thumb and progress use the theme's default colour.
            int trackColor = theme.isDark() ? 0x1a000000 : 0x26FFFFFF;
            ((SeekBar) view).setThumbColor(progressColor);
            ((SeekBar) view).setProgressDrawable(DrawableUtil.createProgressDrawable(trackColor, progressColor, radius));
            return true;
        } else if ("settingContent".equals(tag)) {
            view.setBackgroundColor(theme.isDark() ? 0xfff5f5f5 : Color.TRANSPARENT);
            return true;
        } else if ("settingGroup".equals(tag)) {
            int color = theme.isDark() ? Color.WHITE : 0x0FFFFFFF;
            int radius = DensityUtil.dpToPx(view.getContext(), 6.0F);
            ViewUtil.setBackground(view, DrawableUtil.createGroupBackground(radius, color));
            return true;
        }
        return super.bindTaggedView(theme, tag, view);
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Only the reset item opens a dialog, and false is returned for every item.
     */
    private boolean onResetMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_reset) {
            showResetDialog();
        }
        return false;
    }

    /**
     * The click toggles from config's current value. The row is then set from
     * config.isClickable(), read again after the setter.
     */
    private void onClickableItemClick(View view) {
        StatusBarLyricManager.getInstance().setClickable(!config.isClickable());
        clickableItem.setSelected(config.isClickable());
    }

    /**
     * If the overlay is on, enable stays false and the click turns it off. If it is off and the
     * permission is missing, the request is made and the method returns with nothing changed;
     * onRestart finishes the job.
     */
    private void onEnableItemClick(View view) {
        boolean enable = false;
        if (!config.isEnabled()) {
            if (!FloatWindowPermission.isGranted(ActivityStatusBarLyrics.this)) {
                FloatWindowPermission.request(ActivityStatusBarLyrics.this, getResources().getString(R.string.float_window_permission_tip), REQUEST_OVERLAY_PERMISSION);
                return;
            }
            enable = true;
        }
        updateEnabledState(enable);
        StatusBarLyricManager.getInstance().setEnabled(enable);
    }

    private void onGravityItemClick(View view) {
        showGravityDialog();
    }

    private void onContentItemClick(View view) {
        showContentDialog();
    }


    /**
     * A grant turns the overlay on. A denial leaves the row and the manager as they are.
     */
    private void onOverlayPermissionResult(boolean hasPermission) {
        if (hasPermission) {
            updateEnabledState(true);
            StatusBarLyricManager.getInstance().setEnabled(true);
        }
    }

    /**
     * Positions follow the order in showGravityDialog: 0 is left, stored as START|CENTER_VERTICAL,
     * and 1 is centre, stored as CENTER.
     */
    private void onGravitySelected(AdapterView view, View v, int position, long id) {
        ActivityRefresher.refresh();
        int gravity = position == 0 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER;
        StatusBarLyricManager.getInstance().setGravity(gravity);
        updateGravityTips(gravity);
    }

    /**
     * List position 0 (title) maps to content 1, which updateContentTips shows as the title text.
     */
    private void onContentSelected(AdapterView view, View v, int position, long id) {
        ActivityRefresher.refresh();
        // List position 1 is the lyric entry, stored as content 0
        int content = position == 1 ? 0 : 1;
        StatusBarLyricManager.getInstance().setContent(content);
        updateContentTips(content);
    }

    /**
     * After the manager resets, the seek bars, colour, tips and clickable row are synced from
     * config again. The enabled state is not touched here.
     */
    private void onResetConfirmed(DialogInterface dialog, int which) {
        ActivityRefresher.refresh();
        StatusBarLyricManager.getInstance().reset();
        refreshSettings();
        updateGravityTips(config.getGravity());
        updateContentTips(config.getContent());
        clickableItem.setSelected(config.isClickable());
    }

    /**
     * The enable row itself is left alone so it can always be toggled back. Every other row and
     * the two other containers follow enabled, and the toolbar menu (reset) is visible only while
     * enabled.
     */
    private void updateEnabledState(boolean enabled) {
        enableItem.setSelected(enabled);
        for (int i = 0; i < lyricContainer1.getChildCount(); i++) {
            View view = lyricContainer1.getChildAt(i);
            if (view != enableItem) {
                ViewUtil.setEnabled(view, enabled);
            }
        }
        ViewUtil.setEnabled(lyricContainer2, enabled);
        ViewUtil.setEnabled(lyricContainer3, enabled);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            toolbar.getMenu().getItem(i).setVisible(enabled);
        }
    }

    private void showGravityDialog() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.sbar_lyric_gravity_left));
        list.add(getString(R.string.sbar_lyric_gravity_center));
        DialogUtil.ListDialog builder = DialogFactory.createListDialog(this, null, null);
        builder.title = getString(R.string.sbar_lyric_gravity);
        builder.items = list;
        // Mirrors onGravitySelected: CENTER checks entry 1, and every other gravity checks entry
        // 0.
        builder.checkedIndex = config.getGravity() == Gravity.CENTER ? 1 : 0;
        builder.itemClickListener = (view, v, position, id) -> onGravitySelected(view, v, position, id);
        DialogUtil.show(this, builder);
    }

    private void showContentDialog() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.sbar_lyric_content_title));
        list.add(getString(R.string.sbar_lyric_content_lyric));
        DialogUtil.ListDialog builder = DialogFactory.createListDialog(this, null, null);
        builder.title = getString(R.string.sbar_lyric_content);
        builder.items = list;
        // The list is title then lyric, so content 0 (lyric) checks index 1 and any other value
        // checks index 0.
        builder.checkedIndex = config.getContent() == 0 ? 1 : 0;
        builder.itemClickListener = (view, v, position, id) -> onContentSelected(view, v, position, id);
        DialogUtil.show(this, builder);
    }

    private void showResetDialog() {
        DialogUtil.DialogBuilder builder = DialogFactory.createBuilder(this);
        builder.title = getString(R.string.sbar_lyric_reset);
        builder.message = getString(R.string.sbar_lyric_reset_msg);
        builder.positiveText = getString(R.string.confirm);
        builder.negativeText = getString(R.string.cancel);
        // Only the positive button runs the reset. The negative button has no listener, so it just
        // closes the dialog.
        builder.positiveListener = (dialog, which) -> onResetConfirmed(dialog, which);
        DialogUtil.show(this, builder);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged fromUser are written back to the manager.
        if (fromUser) {
            // The float cast avoids integer division. Progress 30 of max 100 gives 0.3, where int
            // division would give 0.
            float value = progress / (float) seekBar.getMax();
            if (seekBar == xSeek) {
                StatusBarLyricManager.getInstance().setX(value);
            } else if (seekBar == ySeek) {
                StatusBarLyricManager.getInstance().setY(value);
            } else if (seekBar == widthSeek) {
                StatusBarLyricManager.getInstance().setWidth(value);
            } else if (seekBar == fontSizeSeek) {
                StatusBarLyricManager.getInstance().setFontSize(value);
            } else if (seekBar == alphaSeek) {
                StatusBarLyricManager.getInstance().setAlpha(value);
            }
        }
    }


    /**
     * The order of steps matters here. config must be fetched before the tips and rows read it,
     * palette slot 0 is replaced before the adapter is built, and updateEnabledState and
     * refreshSettings come last because they touch every bound view.
     */
    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        toolbar.setOnMenuItemClickListener(item -> onResetMenuItemClick(item));
        settingScrollView = findViewById(R.id.setting_scroll_view);
        config = StatusBarLyricManager.getInstance().getConfig();
        lyricContainer1 = findViewById(R.id.preference_sbar_lyric_container_1);
        lyricContainer2 = findViewById(R.id.preference_sbar_lyric_container_2);
        lyricContainer3 = findViewById(R.id.preference_sbar_lyric_container_3);
        enableItem = findViewById(R.id.preference_sbar_lyric_enable);
        clickableItem = findViewById(R.id.preference_sbar_lyric_clickable);
        gravityItem = findViewById(R.id.preference_sbar_lyric_gravity);
        contentItem = findViewById(R.id.preference_sbar_lyric_content);
        clickableItem.setSelected(config.isClickable());
        clickableItem.setOnClickListener(view -> onClickableItemClick(view));
        enableItem.setOnClickListener(view -> onEnableItemClick(view));
        clickableItem.setOnPreferenceChangedListener((preferenceItemView, selected) -> onClickableChanged(preferenceItemView, selected));
        updateGravityTips(config.getGravity());
        gravityItem.setOnClickListener(view -> onGravityItemClick(view));
        updateContentTips(config.getContent());
        contentItem.setOnClickListener(view -> onContentItemClick(view));
        xSeek = findViewById(R.id.sbar_lyric_x_seek);
        xSeek.setOnSeekBarChangeListener(this);
        ySeek = findViewById(R.id.sbar_lyric_y_seek);
        ySeek.setOnSeekBarChangeListener(this);
        widthSeek = findViewById(R.id.sbar_lyric_width_seek);
        widthSeek.setOnSeekBarChangeListener(this);
        fontSizeSeek = findViewById(R.id.sbar_lyric_font_size_seek);
        fontSizeSeek.setOnSeekBarChangeListener(this);
        alphaSeek = findViewById(R.id.sbar_lyric_alpha_seek);
        alphaSeek.setOnSeekBarChangeListener(this);
        colorList = findViewById(R.id.sbar_lyric_color_list);
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        // Writes into the shared static array, so the new theme colour is seen by every later
        // reader of colorPalette.
        colorPalette[0] = ThemeManager.getInstance().getCurrentTheme().getDefaultColor();
        colorAdapter = new ColorAdapter(this, colorPalette);
        colorList.setAdapter(colorAdapter);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(this, 8.0F), 0));
        colorAdapter.setOnItemClickListener((data, view, position) -> onColorSelected(data, view, position));
        // Views start disabled or enabled to match the stored flag, before the seek bars and
        // colour are filled in.
        updateEnabledState(config.isEnabled());
        refreshSettings();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_status_bar_lyrics;
    }

    /**
     * Only the vertical position is re-synced here. The null check covers a call that arrives
     * before initViews has bound the views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ySeek != null) {
            ySeek.setProgress((int) (config.getY() * ySeek.getMax()));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs on return from the permission settings screen. The callback receives whether the
        // overlay permission was granted for this request code.
        FloatWindowPermission.checkResult(this, REQUEST_OVERLAY_PERMISSION, granted -> onOverlayPermissionResult(granted));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a permission revoked while the screen was away. The overlay is switched off in
        // both the UI and the manager, so the two do not disagree.
        if (config.isEnabled() && !FloatWindowPermission.isGranted(this)) {
            updateEnabledState(false);
            StatusBarLyricManager.getInstance().setEnabled(false);
        }
    }

    /**
     * The scroll view keeps off the drag from its start to its end, then scrolls again.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        settingScrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        settingScrollView.requestDisallowInterceptTouchEvent(false);

    }
}
