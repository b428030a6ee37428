/*
 * Lets the user pick a shake sensitivity on a seek bar and saves it as the fraction progress /
 * max. Minus and plus step the bar by one within 0..max, reset moves it to the middle, and only OK
 * stores the value in SettingsManager and ShakeManager and posts ShakeLevelChangedEvent; closing
 * any other way discards the change. The number beside the bar is progress + 1.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.view.SeekBar;

import helper.SettingsManager;

import music.mp3.audioplayer.R;

import player.ShakeManager;

import util.DrawableUtil;
import util.ViewUtil;

import app.base.BaseDialog;

import theme.Theme;

public class ShakeLevelDialog extends BaseDialog
    implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
  private SeekBar seekBar;
  private TextView numberText;

  public static ShakeLevelDialog newInstance() {
    return new ShakeLevelDialog();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
    View view = inflater.inflate(R.layout.dialog_shake_level, null);
    numberText = view.findViewById(R.id.shake_level_number);
    seekBar = view.findViewById(R.id.shake_level_seek);
    // The listener is attached before the initial setProgress call, and numberText is already
    // assigned, so any change callback from that call can update the label.
    seekBar.setOnSeekBarChangeListener(this);
    float shakeLevel = SettingsManager.getInstance().getShakeLevel();
    // The stored fraction is scaled by the bar's max and truncated: with max 10, a level of 0.57
    // becomes progress 5.
    seekBar.setProgress((int) (shakeLevel * seekBar.getMax()), false);
    view.findViewById(R.id.shake_level_minus).setOnClickListener(this);
    view.findViewById(R.id.shake_level_plus).setOnClickListener(this);
    view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
    view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
    return view;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.shake_level_minus:
        // Steps are clamped to 0..max, so pressing minus at 0 or plus at max leaves the bar
        // unchanged.
        seekBar.setProgress(Math.max(0, seekBar.getProgress() - 1), false);
        break;
      case R.id.shake_level_plus:
        seekBar.setProgress(
            Math.min(seekBar.getMax(), seekBar.getProgress() + 1), false);
        break;
      case R.id.dialog_button_reset:
        // The midpoint is truncated, so an odd max of 9 resets to 4.
        seekBar.setProgress((int) (seekBar.getMax() * 0.5f), false);
        break;
      case R.id.dialog_button_ok:
        // The float cast avoids integer division: progress 5 of max 10 saves 0.5, not 0.
        saveShakeLevel((float) seekBar.getProgress() / seekBar.getMax());
        dismiss();
        break;
    }
  }

  private void saveShakeLevel(float shakeLevel) {
    SettingsManager.getInstance().setShakeLevel(shakeLevel);
    ShakeManager.getInstance().setShakeLevel(shakeLevel);
    // The setting and the live ShakeManager are both updated before the event is posted, so
    // receivers see the new level.
    activity.postEvent(new ShakeLevelChangedEvent());
  }

  @Override
  public boolean bindTaggedView(Theme theme, Object tag, View view) {
    if ("dialogImageThemeButton".equals(tag)) {
      // The tag is reported as handled even when the view type does not match, so super never
      // styles these tags.
      if (view instanceof ImageView) {
        ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getThemeColor()));
        ViewUtil.setBackground(view, DrawableUtil.createRectDrawable(Color.TRANSPARENT, theme.getDividerColor()));
      }
      return true;
    }
    if ("dialogSeekBar".equals(tag)) {
      if (view instanceof SeekBar) {
        SeekBar seekBar = (SeekBar) view;
        seekBar.setThumbColor(theme.getThemeColor());
        seekBar.setProgressDrawable(
            DrawableUtil.createProgressDrawable(theme.getDividerColor(), theme.getThemeColor(), 4));
      }
      return true;
    }
    return super.bindTaggedView(theme, tag, view);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Shown one-based: progress 0 displays "1".
    numberText.setText(String.valueOf(progress + 1));
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {}

  public static class ShakeLevelChangedEvent {}
}
