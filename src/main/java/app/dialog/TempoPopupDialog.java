/*
 * Popup with two seek bars that show and set the player's pitch and speed. Each bar turns its
 * integer progress into a fraction of its max, TempoHelper converts between that fraction and the
 * real value, and MusicPlayer applies it. Player state flows back through onEventReceived, which
 * moves the bars unless the user is holding them. The initial state is pushed through the same
 * path when the view is built.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseDataDialog;

import com.prisario.music.view.SeekBar;

import theme.Theme;

import java.util.Arrays;

import music.mp3.audioplayer.R;

import player.TempoHelper;
import player.MusicPlayer;

import util.DensityUtil;

public class TempoPopupDialog extends BaseDataDialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private SeekBar pitchSeekBar;
    private SeekBar speedSeekBar;
    private TextView pitchText;
    private TextView speedText;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Auto-dismiss is turned off for the length of a drag and turned back on when the touch
        // ends.
        setAutoDismiss(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setAutoDismiss(true);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.popupwindow_tempo, null);
        pitchText = view.findViewById(R.id.popup_text_pitch);
        speedText = view.findViewById(R.id.popup_text_speed);
        pitchSeekBar = view.findViewById(R.id.popup_seek_pitch);
        // Pitch has 24 steps and speed has 20; the fractions handed to TempoHelper are progress
        // divided by these maxima.
        pitchSeekBar.setMax(24);
        pitchSeekBar.setOnSeekBarChangeListener(this);
        speedSeekBar = view.findViewById(R.id.popup_seek_speed);
        speedSeekBar.setMax(20);
        speedSeekBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        view.findViewById(R.id.popup_refresh_speed).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        // Seeds the bars from the current state; it must come after both lookups and setMax calls,
        // because it scales by getMax and touches both bars.
        onEventReceived(TempoHelper.getState());
        return view;
    }

    @Override
    protected float[] getCornerRadii() {
        // Only the top two corners are rounded
        float[] radii = new float[8];
        // The radii array holds four x/y pairs, clockwise from top-left, so filling indices 0 to 3
        // sets the top-left and top-right pairs to 16 dp and leaves the bottom ones at 0.
        Arrays.fill(radii, 0, 4, DensityUtil.dpToPx(activity, 16.0f));
        return radii;
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof TempoHelper.TempoState) {
            TempoHelper.TempoState state = (TempoHelper.TempoState) event;
            // A bar that is being pressed is skipped, so player events do not pull the thumb away
            // from the finger; for example, a pitch fraction of 0.5 gives round(24 * 0.5) = 12.
            if (state.isSpeedChanged() && !speedSeekBar.isPressed()) {
                speedSeekBar.setProgress(Math.round((float) speedSeekBar.getMax() * state.getSpeedProgress()));
            }
            if (state.isPitchChanged() && !pitchSeekBar.isPressed()) {
                pitchSeekBar.setProgress(Math.round((float) pitchSeekBar.getMax() * state.getPitchProgress()));
            }
        }
    }

    @SuppressLint({"SetTextI18n"})
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // For example, speed progress 5 of 20 gives 0.25, and pitch progress 12 of 24 gives 0.5.
        float floatValue = ((float) progress) / (float) bar.getMax();
        if (bar.getId() == R.id.popup_seek_pitch) {
            pitchText.setText(activity.getString(R.string.equalizer_pitch) + ": " + TempoHelper.formatPitch(floatValue));
            // Changes not flagged fromUser only refresh the label and do not call back into the
            // player.
            if (fromUser) {
                MusicPlayer.getInstance().setPitch(TempoHelper.toPitch(floatValue), true);
            }
        } else {
            speedText.setText(activity.getString(R.string.equalizer_speed) + ": " + TempoHelper.formatSpeed(floatValue) + " x");
            if (fromUser) {
                MusicPlayer.getInstance().setSpeed(TempoHelper.toSpeed(floatValue), true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.popup_refresh_pitch:
                // The reset buttons set 1.0 directly on the player rather than moving the bars.
                MusicPlayer.getInstance().setPitch(1.0f, true);
                break;
            case R.id.popup_refresh_speed:
                MusicPlayer.getInstance().setSpeed(1.0f, true);
                break;
        }
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        if (tag.equals("seekbar")) {
            ((SeekBar) view).setThumbColor(theme.getThemeColor());
            return true;
        } else if (tag.equals("linear")) {
            // The linear background uses one of two fixed colors, depending on whether the theme
            // is light.
            view.setBackgroundColor(theme.isLightTheme() ? 436207616 : 452984831);
            return true;
        } else {
            return super.bindTaggedView(theme, tag, view);
        }
    }
}
