/*
 * Edits the playback fade length with a slider of whole seconds from 0 to 12. On confirm it saves
 * the value to SettingsManager and pushes it to MusicPlayer. Gapless playback and fading are
 * stored as one choice: a zero fade turns gapless on, and gapless on is shown as zero seconds.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseDialog;

import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SeekBar.OnSeekBarChangeListener;

import helper.SettingsManager;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import theme.Theme;

import util.DrawableUtil;

public class FadeDurationDialog extends BaseDialog implements View.OnClickListener, OnSeekBarChangeListener {
    private TextView fadeDurationText;
    private String secondsUnit;
    private SeekBar durationSeek;

    public static FadeDurationDialog newInstance() {
        return new FadeDurationDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_volume_fade_duration, null);
        fadeDurationText = view.findViewById(R.id.fade_duration_text);
        secondsUnit = activity.getString(R.string.seconds);
        // Stored milliseconds become whole seconds by integer division, so 3000 gives 3 and slider
        // progress 4, while 2500 would show as 2.
        int fade = SettingsManager.getInstance().getBoolean("gapless_playback", true) ? 0 : (SettingsManager.getInstance().getInt("fade_duration", 3000) / 1000);
        durationSeek = view.findViewById(R.id.fade_duration_seek);
        // The 14 progress values 0 to 13 map onto 0 to 12 seconds through the offset below.
        durationSeek.setMax(13);
        durationSeek.setOnSeekBarChangeListener(this);
        // Slider progress is seconds plus one: progress 1 shows 0 s and the max of 13 shows 12 s;
        // progress 0 counts as 0 s too.
        durationSeek.setProgress(fade + 1);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label clamps progress 0 to 0 s, matching the value onClick saves.
        fadeDurationText.setText(Math.max(progress - 1, 0) + " " + secondsUnit);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        // seekbar
        if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                ((SeekBar) view).setThumbColor(theme.getAccentColor());
                ((SeekBar) view).setProgressDrawable(DrawableUtil.createProgressDrawable(theme.getDividerColor(), theme.getAccentColor(), 4));
            }
            // Reported as handled even when the tagged view is not this SeekBar type.
            return true;
        } else {
            return super.bindTaggedView(theme, tag, view);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_confirm) {
            dismiss();
            // Progress 6 saves 5000 ms, for example; progress 0 and 1 both save 0.
            int fade = Math.max(durationSeek.getProgress() - 1, 0) * 1000;
            SettingsManager.getInstance().putInt("fade_duration", fade);
            // Gapless is on exactly when the fade is zero, which is why onCreateView shows a
            // gapless setting as 0 s.
            SettingsManager.getInstance().putBoolean("gapless_playback", fade == 0);
            MusicPlayer.getInstance().setFadeDuration(fade);
        } else if (v.getId() == R.id.dialog_cancel) {
            dismiss();
        }
    }
}
