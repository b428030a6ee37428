/*
 * Builds every row in initViews, in group order, and keeps the rows in a list so refreshRows can
 * redraw their values. Each Row reads its current value on demand, a switch row through its key
 * and default in SettingsManager and a dialog row through its ValueText. A click either writes the
 * flipped boolean and redraws that row through toggle, or runs the row's opener; the queue type
 * and language lists are handled here. Values are redrawn when focus returns, after a queue choice
 * and on a theme change.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.AccentColorDialog;
import app.dialog.DialogSimultaneousTip;
import app.dialog.DialogSkin;
import app.dialog.FadeDurationDialog;
import app.dialog.ReplayGainDialog;
import app.dialog.ShakeLevelDialog;
import app.dialog.ShuffleSettingDialog;
import app.theme.ThemeManager;
import dialog.ActivityRefresher;
import dialog.DialogUtil;
import folder.HiddenFolderEvent;
import helper.DialogFactory;
import helper.MusicSetFactory;
import helper.SettingsManager;
import language.LanguageHelper;
import music.mp3.audioplayer.R;
import theme.Theme;
import util.StatusBarUtil;

/**
 * The settings screen: one row per setting. A switch row flips a boolean setting; the other rows
 * open the dialog or screen that edits their setting and show its current value. The values are
 * read again whenever the screen gets the focus back, e.g. after such a dialog closed.
 */
public class SettingActivity extends BaseActivity {
    /**
     * Read by the application's language provider.
     */
    private static final String KEY_USE_ENGLISH = "use_english";
    /**
     * The lists with a floating button, with their names.
     */
    private static final int[] FLOAT_BUTTON_LISTS = {1, -1, -4, -5, -6, -8};
    /**
     * Paired by index with FLOAT_BUTTON_LISTS, so both arrays must keep the same length and order.
     */
    private static final int[] FLOAT_BUTTON_NAMES = {R.string.playlists, R.string.tracks, R.string.artists,
            R.string.albums, R.string.folders, R.string.genres};

    private LinearLayout container;
    /**
     * Every Row adds itself here when it is made; refreshRows walks this list.
     */
    private final List<Row> rows = new ArrayList<>();

    /**
     * Gives the text under a row's title, or null for none.
     */
    private interface ValueText {
        /**
         * Called on every refresh, so the text follows the setting's current value.
         */
        CharSequence get();
    }

    /**
     * The key decides the kind of row: with a key it is a switch bound to that boolean setting,
     * and without one its switch is hidden and only the value text shows.
     */
    private class Row {
        final View view;
        final TextView valueView;
        final ImageView switchView;
        final ValueText value;
        final String key;
        final boolean defaultValue;

        Row(int titleRes, ValueText value, String key, boolean defaultValue) {
            this(getString(titleRes), value, key, defaultValue);
        }

        /**
         * Adds itself to the container and to rows and shows its value at once, so container must
         * be set before any row is made.
         */
        Row(CharSequence title, ValueText value, String key, boolean defaultValue) {
            this.value = value;
            this.key = key;
            this.defaultValue = defaultValue;
            view = getLayoutInflater().inflate(R.layout.activity_setting_item, container, false);
            ((TextView) view.findViewById(R.id.setting_item_title)).setText(title);
            valueView = view.findViewById(R.id.setting_item_value);
            switchView = view.findViewById(R.id.setting_item_switch);
            switchView.setVisibility(key == null ? View.GONE : View.VISIBLE);
            container.addView(view);
            rows.add(this);
            refresh();
        }

        boolean isOn() {
            // Read fresh on every call, so a change made elsewhere shows on the next refresh.
            return SettingsManager.getInstance().getBoolean(key, defaultValue);
        }

        void refresh() {
            // A null ValueText or a null text hides the value line.
            CharSequence text = value == null ? null : value.get();
            valueView.setVisibility(text == null ? View.GONE : View.VISIBLE);
            valueView.setText(text);
            if (key != null) {
                switchView.setSelected(isOn());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.txt_drawer_setting);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        container = rootView.findViewById(R.id.setting_container);
        // Clearing both first means a repeated call rebuilds the list instead of adding a second
        // copy of every row.
        container.removeAllViews();
        rows.clear();

        addGroup(R.string.setting_group_play);
        addDialogRow(R.string.txt_fade_duration, this::getFadeText, () -> FadeDurationDialog.newInstance().show(getSupportFragmentManager(), null));
        // Shows the two preamp values, with and without a tag, each 0 when unset.
        addDialogRow(R.string.txt_replay_gain, () -> getString(R.string.setting_replay_gain_value,
                SettingsManager.getInstance().getFloat("preamp_with_tag", 0f),
                SettingsManager.getInstance().getFloat("preamp_without_tag", 0f)),
                () -> ReplayGainDialog.newInstance().show(getSupportFragmentManager(), null));
        addDialogRow(R.string.txt_shake_level, this::getShakeText, () -> ShakeLevelDialog.newInstance().show(getSupportFragmentManager(), null));
        addDialogRow(R.string.txt_shuffle_setting, this::getShuffleText, () -> ShuffleSettingDialog.newInstance().show(getSupportFragmentManager(), null));
        addSwitchRow(R.string.setting_resume_prompt, "resume_play_dialog", true);
        Row simultaneous = addSwitchRow(R.string.setting_simultaneous_play, "simultaneous_play", false);
        // The tip tells what the new setting means.
        simultaneous.view.setOnClickListener(v -> {
            // This listener replaces the plain one from addSwitchRow; the row is flipped first and
            // then the tip opens, on every flip in either direction.
            toggle(simultaneous);
            DialogSimultaneousTip.newInstance().show(getSupportFragmentManager(), null);
        });
        addSwitchRow(R.string.setting_show_play_page, "show_play_page_on_play", false);
        // Any stored type other than 1 reads as the matching queue.
        addDialogRow(R.string.setting_queue_type, () -> getString(SettingsManager.getInstance().getQueueType() == 1
                ? R.string.setting_queue_section : R.string.setting_queue_matching), this::chooseQueueType);

        addGroup(R.string.setting_group_headset);
        addSwitchRow(R.string.setting_pause_headset_unplug, "pause_on_headset_unplug", true);
        addSwitchRow(R.string.setting_play_headset_plug, "play_on_headset_plug", false);
        addSwitchRow(R.string.setting_play_bluetooth_connect, "play_on_bluetooth_connect", false);
        addSwitchRow(R.string.setting_pause_bluetooth_disconnect, "pause_on_bluetooth_disconnect", true);

        addGroup(R.string.setting_group_look);
        // No value text, so the row shows only its title.
        addDialogRow(R.string.theme, null, () -> new DialogSkin().show(getSupportFragmentManager(), null));
        // The mask drops the alpha byte, so, for example, an accent of 0xFF3F51B5 reads #3F51B5.
        addDialogRow(R.string.txt_accent_color, () -> String.format("#%06X", 0xFFFFFF & ThemeManager.getInstance().getCurrentTheme().getAccentColor()),
                () -> new AccentColorDialog().show(getSupportFragmentManager(), null));
        addDialogRow(R.string.txt_sbar_lyric, null, () -> ActivityStatusBarLyrics.start(this));

        addGroup(R.string.setting_group_lists);
        addSwitchRow(R.string.setting_show_directory, "show_directory", true);
        addSwitchRow(R.string.setting_show_hidden_folders, "show_hidden_folders", true);
        addSwitchRow(R.string.setting_swipe_change_songs, "swipe_change_songs", true);
        addSwitchRow(R.string.setting_show_forward_backward, "show_forward_backward", false);
        addSwitchRow(R.string.setting_album_auto_rotate, "album_auto_rotate", true);
        for (int i = 0; i < FLOAT_BUTTON_LISTS.length; i++) {
            // Example: the third entry pairs -4 with R.string.artists and is stored under the key
            // float_button_-4, on by default.
            Row row = new Row(getString(R.string.setting_float_button, getString(FLOAT_BUTTON_NAMES[i])), null,
                    "float_button_" + FLOAT_BUTTON_LISTS[i], true);
            // Built directly rather than through addSwitchRow because the title is a formatted
            // string, not a resource.
            row.view.setOnClickListener(v -> toggle(row));
        }

        addGroup(R.string.setting_group_language);
        addDialogRow(R.string.setting_language, () -> getString(SettingsManager.getInstance().getBoolean(KEY_USE_ENGLISH, false)
                ? R.string.setting_language_english : R.string.setting_language_device), this::chooseLanguage);
    }

    private void addGroup(int titleRes) {
        // Group headers are plain views, not rows, so refreshRows skips them.
        TextView title = (TextView) getLayoutInflater().inflate(R.layout.activity_setting_group, container, false);
        title.setText(titleRes);
        container.addView(title);
    }

    private Row addSwitchRow(int titleRes, String key, boolean defaultValue) {
        Row row = new Row(titleRes, null, key, defaultValue);
        row.view.setOnClickListener(v -> toggle(row));
        return row;
    }

    private void addDialogRow(int titleRes, ValueText value, Runnable open) {
        // No key, so the row has no switch and toggle is never bound to it.
        Row row = new Row(titleRes, value, null, false);
        row.view.setOnClickListener(v -> open.run());
    }

    private void toggle(Row row) {
        // Writes the opposite of the stored value, then redraws only this row.
        SettingsManager.getInstance().putBoolean(row.key, !row.isOn());
        row.refresh();
        // The event carries the value just written, read back after the write.
        if ("show_hidden_folders".equals(row.key)) {
            // The drawer shows or hides its hidden-folders row at once.
            postEvent(new HiddenFolderEvent(row.isOn()));
        }
    }

    private String getFadeText() {
        // While gapless playback is on, which is the default, the row says gapless instead of a
        // fade length.
        if (SettingsManager.getInstance().getBoolean("gapless_playback", true)) {
            return getString(R.string.setting_gapless);
        }
        // Stored in milliseconds and shown in whole seconds by integer division: 3000 gives 3, and
        // 2500 gives 2.
        return getString(R.string.setting_seconds_value, SettingsManager.getInstance().getInt("fade_duration", 3000) / 1000);
    }

    private String getShakeText() {
        // The level is scaled to a rounded percentage, so 0.3 gives 30; anything that rounds to 0
        // shows off.
        int percent = Math.round(SettingsManager.getInstance().getShakeLevel() * 100);
        return percent == 0 ? getString(R.string.setting_off) : getString(R.string.setting_percent_value, percent);
    }

    private String getShuffleText() {
        int count = 0;
        // Counts the selected sources, which are shown against the total, for example 2 and 5 when
        // two of five are chosen.
        for (int source : MusicSetFactory.SHUFFLE_SOURCES) {
            if (SettingsManager.getInstance().isShuffleItemSelected(source)) {
                count++;
            }
        }
        return getString(R.string.setting_shuffle_value, count, MusicSetFactory.SHUFFLE_SOURCES.length);
    }

    private void chooseQueueType() {
        DialogUtil.ListDialog dialog = DialogFactory.createListDialog(this, getString(R.string.setting_queue_type),
                Arrays.asList(getString(R.string.setting_queue_matching), getString(R.string.setting_queue_section)));
        // Index 1 is the section type; any other stored type checks the first item.
        dialog.checkedIndex = SettingsManager.getInstance().getQueueType() == 1 ? 1 : 0;
        dialog.itemClickListener = (parent, view, position, id) -> {
            ActivityRefresher.refresh();
            // The tapped index is stored as the type, so the item order must match: 0 is matching
            // and 1 is section.
            SettingsManager.getInstance().putInt("queue_type", position);
            refreshRows();
        };
        DialogUtil.show(this, dialog);
    }

    /**
     * Device language or English. A change is applied to the application and this screen at
     * once; the other screens follow when they come back.
     */
    private void chooseLanguage() {
        // Captured when the dialog opens and compared with the tapped item to detect a change.
        final boolean useEnglish = SettingsManager.getInstance().getBoolean(KEY_USE_ENGLISH, false);
        DialogUtil.ListDialog dialog = DialogFactory.createListDialog(this, getString(R.string.setting_language),
                Arrays.asList(getString(R.string.setting_language_device), getString(R.string.setting_language_english)));
        dialog.checkedIndex = useEnglish ? 1 : 0;
        dialog.itemClickListener = (parent, view, position, id) -> {
            ActivityRefresher.refresh();
            // Only a real change is saved; picking the current choice does nothing more.
            if ((position == 1) != useEnglish) {
                SettingsManager.getInstance().putBoolean(KEY_USE_ENGLISH, position == 1);
                LanguageHelper.resetApplicationIfLanguageChanged(getApplication());
                recreate();
            }
        };
        DialogUtil.show(this, dialog);
    }

    private void refreshRows() {
        for (Row row : rows) {
            row.refresh();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A dialog that edited a setting has just closed.
        if (hasFocus) {
            refreshRows();
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        StatusBarUtil.setLightStatusBar(this, theme.isLightStatusBar());
        // The rows exist only after initViews; before that, only the status bar is updated.
        if (container != null) {
            refreshRows();
        }
    }
}
