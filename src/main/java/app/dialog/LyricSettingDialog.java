/*
 * Presents lyric display settings (text size, color, auto-scroll, alignment, typeface, desk lyric
 * toggle and a timing offset readout) and applies each change immediately. Every control stores
 * its value through SettingsManager and then calls MusicPlayer.notifyLyricChanged with a
 * LyricSettings carrying one true flag, a different position for each kind of change, so listeners
 * can tell which aspect moved. createContentView loads stored values into the controls, chooses
 * the visible rows from the "TimestampError" argument set by show(), and registers the dialog with
 * DeskLyricManager until onDestroy. The float-window permission request in onClick and the result
 * check in onResume must use the same request code, 15.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.base.BaseDataDialog;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import desklyric.DeskLyricManager;

import event.LyricSettings;

import helper.SettingsManager;

import app.lrc.LyricData;

import music.mp3.audioplayer.R;

import permission.FloatWindowPermission;
import permission.PermissionCallback;

import player.MusicPlayer;

import theme.SkinColors;
import theme.Theme;

import util.DensityUtil;
import util.DrawableUtil;
import util.TintUtil;
import util.ToastUtil;
import util.ViewUtil;

import widget.ViewSelector;

public class LyricSettingDialog extends BaseDataDialog
        implements ColorSelectView.OnColorChangedListener,
        SeekBar.OnSeekBarChangeListener,
        View.OnClickListener,
        DeskLyricManager.Listener {
    private View deskSelectView;
    private TextView adjustText;
    private View rootView;

    /**
     * Returns whether target is a timed (LRC) lyric, and if this dialog is open, switches its rows
     * to match. The tag must stay equal to the one used in show().
     */
    public static boolean updateFromActivity(BaseActivity activity, LyricData target) {
        // A null target or any non-LRC type yields false, which hides the auto-scroll row and
        // shows the color and adjust rows.
        boolean isLrc = target != null && target.getType() == LyricData.TYPE_LRC;
        LyricSettingDialog dialog =
                (LyricSettingDialog)
                        activity.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting");
        // The fragment is looked up rather than held, so when the dialog is closed only the return
        // value matters.
        if (dialog != null) dialog.setSettingsVisible(isLrc);
        return isLrc;
    }

    // 歌词滚动模式
    private void onAutoScrollChanged(SelectBox selectBox, boolean byUser, boolean selected) {
        ToastUtil.show(activity, selected ? R.string.lyric_auto_scroll_on : R.string.lyric_auto_scroll_off);
        // The value is stored before notifying, so listeners reading SettingsManager see the new
        // mode.
        SettingsManager.getInstance().putBoolean("lyric_auto_scroll", selected);
        // 歌词
        MusicPlayer.getInstance().notifyLyricChanged(new LyricSettings(false, false, true, false, false));
    }

    // 更新歌词位置
    private static boolean onAlignChanged(View view, int value) {
        SettingsManager.getInstance().putInt("lyric_align", value);
        // Only the fourth LyricSettings flag is set; the style change below uses the fifth, so the
        // two notifications stay distinguishable.
        MusicPlayer.getInstance().notifyLyricChanged(new LyricSettings(false, false, false, true, false));
        return true;
    }

    private static boolean onStyleChanged(View view, int value) {
        SettingsManager.getInstance().putInt("lyric_style", value);
        MusicPlayer.getInstance().notifyLyricChanged(new LyricSettings(false, false, false, false, true));
        return true;
    }

    /**
     * The rows switch in opposition: with visible true the auto-scroll row shows while the color
     * and adjust rows are gone, and with false the reverse. Calls before createContentView has run
     * are ignored.
     */
    private void setSettingsVisible(boolean visible) {
        if (rootView != null) {
            ViewUtil.setGone(rootView.findViewById(R.id.lyric_auto_scroll_layout), !visible);
            ViewUtil.setGone(rootView.findViewById(R.id.lyric_color_layout), visible);
            ViewUtil.setGone(rootView.findViewById(R.id.lyric_adjust_settings), visible);
        }
    }

    private void showTimeOffset(int offset) {
        if (adjustText != null) {
            // Zero gets its own label instead of "0.0s".
            if (offset == 0) {
                adjustText.setText(R.string.lrc_time_normal);
            } else {
                // The offset is divided by 1000 and suffixed with "s": 1500 shows "+1.5s" and -500
                // shows "-0.5s", the minus coming from the float itself, so only positive values
                // need a prefix.
                adjustText.setText(
                        (offset < 0 ? "" : "+") + (offset / 1000f) + "s");
            }
        }
    }

    public static void show(BaseActivity activity, boolean timestampError) {
        LyricSettingDialog dialog = new LyricSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("TimestampError", timestampError);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "DialogLyricSetting");
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Keeps the offset label in step with the track; createContentView calls this once with
        // the current track to fill it initially.
        showTimeOffset(music.getLyricOffset());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes, such as the one in createContentView, are ignored so they
        // cannot write settings back.
        if (fromUser) {
            // Bar progress 0..8 maps to a stored text size of 14..22, e.g. progress 3 gives 17. This
            // is the reverse of the mapping in createContentView.
            int textSize = progress + 14;
            // Skips the store and the notification when the drag stays on the same size.
            if (textSize != SettingsManager.getInstance().getLyricTextSize()) {
                SettingsManager.getInstance().setLyricTextSize(textSize);
                MusicPlayer.getInstance().notifyLyricChanged(new LyricSettings(true, false, false, false, false));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Hides the base dialog's extra layout for the duration of a drag; onStopTrackingTouch
        // restores it.
        setExtraLayoutVisible(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setExtraLayoutVisible(true);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        rootView = inflater.inflate(R.layout.dialog_lyric_setting, null);
        SeekBar seekBar = rootView.findViewById(R.id.lyric_seek_bar);
        // The stored size is truncated to an int before mapping, so the bar reflects only whole
        // sizes; a stored 17 gives progress 3.
        int textSize = (int) SettingsManager.getInstance().getLyricTextSize();
        seekBar.setMax(8);
        seekBar.setProgress(textSize - 14);
        seekBar.setOnSeekBarChangeListener(this);

        ColorSelectView colorSelectView = rootView.findViewById(R.id.lyric_color_select);
        colorSelectView.setColor(SettingsManager.getInstance().getLyricTextColor());
        colorSelectView.setOnColorChangedListener(this);

        deskSelectView = rootView.findViewById(R.id.lyric_desk_select);
        deskSelectView.setOnClickListener(this);

        SelectBox autoScrollSelect = rootView.findViewById(R.id.lyric_auto_scroll_select);
        autoScrollSelect.setSelected(SettingsManager.getInstance().getBoolean("lyric_auto_scroll", false));
        autoScrollSelect.setOnSelectChangedListener(this::onAutoScrollChanged);

        adjustText = rootView.findViewById(R.id.lyric_adjust_text);
        rootView.findViewById(R.id.lyric_adjust_settings).setOnClickListener(this);
        rootView.findViewById(R.id.lyric_feedback).setVisibility(View.GONE);// 隐藏
        LinearLayout alignLayout = rootView.findViewById(R.id.lyric_align_layout);
        // Alignment defaults to index 1 and style to index 0 when nothing is stored.
        int align = SettingsManager.getInstance().getInt("lyric_align", 1);
        ViewSelector alignChecker = new ViewSelector();
        // Both selectors scan the same alignLayout and tell their buttons apart only by tag,
        // "alignButton" versus "typefaceButton".
        alignChecker.addViews(alignLayout, "alignButton");
        alignChecker.setSelection(align);
        alignChecker.setOnSelectionChangedListener(LyricSettingDialog::onAlignChanged);

        int style = SettingsManager.getInstance().getInt("lyric_style", 0);
        ViewSelector styleChecker = new ViewSelector();
        styleChecker.addViews(alignLayout, "typefaceButton");
        styleChecker.setSelection(style);
        styleChecker.setOnSelectionChangedListener(LyricSettingDialog::onStyleChanged);

        ViewUtil.setSelected(deskSelectView, SettingsManager.getInstance().isDeskSelectEnabled());
        // Row visibility comes from the argument passed to show(); updateFromActivity can switch
        // it later while the dialog is open.
        setSettingsVisible(getArguments().getBoolean("TimestampError"));
        onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
        // Registered last, once deskSelectView exists, so setDeskSelectChecked callbacks have a
        // view to update; onDestroy removes it.
        DeskLyricManager.getInstance().addListener(this);
        return rootView;
    }

    @Override
    public void onColorChanged(int color) {
        SettingsManager.getInstance().setLyricTextColor(color);
        MusicPlayer.getInstance().notifyLyricChanged(new LyricSettings(false, true, false, false, false));
    }

    @Override
    public void setDeskSelectChecked(boolean checked) {
        // DeskLyricManager may call back before the view is created or after it is gone, hence the
        // null check.
        if (deskSelectView != null) {
            ViewUtil.setSelected(deskSelectView, checked);
        }
    }

    @Override
    public void onLyricLockChanged(boolean locked) {

    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        // Each recognised tag is themed here and returns true so the base class does not style it
        // again; any other tag falls through to super.
        if ("lyricSettingsSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(theme.getDialogItemColor(), theme.getThemeColor(), 8));
            seekBar.setThumbColor(theme.getThemeColor());
            return true;
        }
        if ("dialogSelectBox".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view,
                    TintUtil.createColorStateList(
                            SkinColors.getActiveColor(theme.getType()), theme.getThemeColor(), SkinColors.getInactiveColor(theme.getType())));
            return true;
        }
        if ("alignButton".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view,
                    TintUtil.createColorStateList(
                            SkinColors.getActiveColor(theme.getType()), theme.getThemeColor(), SkinColors.getInactiveColor(theme.getType())));
            ViewUtil.setBackground(view, DrawableUtil.createRectDrawable(Color.TRANSPARENT, theme.getDialogItemColor()));
            return true;
        }
        if ("typefaceButton".equals(tag)) {
            ((TextView) view)
                    .setTextColor(TintUtil.createColorStateList(
                            SkinColors.getActiveColor(theme.getType()),
                            theme.getThemeColor(),
                            SkinColors.getInactiveColor(theme.getType())));
            ViewUtil.setBackground(view,
                    DrawableUtil.createRoundRect(Color.TRANSPARENT, theme.getDialogItemColor(), DensityUtil.dpToPx(view.getContext(), 4)));
            return true;
        }
        return super.bindTaggedView(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        // This handler never sets the view's selected state itself; setDeskSelectChecked updates
        // it.
        if (view.getId() == R.id.lyric_desk_select) { // 开启桌面歌歌词
            if (!view.isSelected()) {
                // Turning the desk lyric on needs the float-window permission. Without it the
                // request is started with code 15 and this click ends; onResume enables the lyric
                // if the permission comes back granted. Turning it off needs no permission.
                if (!FloatWindowPermission.isGranted(getContext())) {
                    FloatWindowPermission.request(activity, activity.getString(R.string.float_window_permission_tip), 15);
                    return;
                }
                DeskLyricManager.getInstance().setEnabled(true);
            } else {
                DeskLyricManager.getInstance().setEnabled(false);
            }

        } else if (view.getId() == R.id.lyric_adjust_settings) { // 调整歌词
            // The dialog is dismissed first, and the next one is shown through the host's fragment
            // manager.
            dismiss();
            LyricAdjustDialog.newInstance().show(getHostFragmentManager(), null);
        } else if (view.getId() == R.id.lyric_feedback) {
            dismiss();
            LyricFeedbackDialog.newInstance().show(getHostFragmentManager(), null);
        }
    }

    @Override
    public void onDestroy() {
        DeskLyricManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and reacts only to the request code 15 used in onClick, enabling
        // the desk lyric when the permission was granted.
        FloatWindowPermission.checkResult(activity,
                15, new PermissionCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            DeskLyricManager.getInstance().setEnabled(true);
                        }
                    }
                });
    }
}
