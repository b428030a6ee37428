/*
 * Edits two replay gain preamp values, one for songs with gain tags and one for songs without.
 * Each value sits on a SeekBar mapped to -15 to +15 dB through GainUtil. onCreateView loads the
 * stored values into the bars, and onProgressChanged labels each bar with its value rounded to 0.1
 * dB. OK saves both values in one putAll, asks the player to update tags, then dismisses. Reset
 * recentres both bars without saving or dismissing, and cancel only dismisses.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseDialog;

import com.prisario.music.view.SeekBar;

import helper.SettingsManager;

import theme.Theme;

import java.util.HashMap;
import java.util.Map;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import player.GainUtil;

import player.TagMatcher;

import util.DrawableUtil;

public class ReplayGainDialog extends BaseDialog implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private TextView withTagText;
    private SeekBar withTagSeek;

    private TextView withoutTagText;
    private SeekBar withoutTagSeek;

    public static ReplayGainDialog newInstance() {
        return new ReplayGainDialog();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_replay_gain_preamp, null);
        withTagText = view.findViewById(R.id.with_tag_text);
        withoutTagText = view.findViewById(R.id.without_tag_text);

        withTagSeek = view.findViewById(R.id.with_tag_seek);
        withTagSeek.setOnSeekBarChangeListener(this);

        withoutTagSeek = view.findViewById(R.id.without_tag_seek);
        withoutTagSeek.setOnSeekBarChangeListener(this);

        // Preamp values range from -15dB to +15dB
        float value = GainUtil.toProgress(-15.0F, 15.0F,
                SettingsManager.getInstance().getFloat("preamp_with_tag", 0f));
        // The result of toProgress is used as a fraction of the bar's maximum, which turns it into
        // an integer progress.
        withTagSeek.setProgress((int) (value * withTagSeek.getMax()), false);

        value = GainUtil.toProgress(-15.0F, 15.0F,
                SettingsManager.getInstance().getFloat("preamp_without_tag", 0f));
        withoutTagSeek.setProgress((int) (value * withoutTagSeek.getMax()), false);

        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getThemeColor());
                seekBar.setProgressDrawable(DrawableUtil
                        .createProgressDrawable(theme.getDividerColor(), theme.getThemeColor(), 4));
            }
            return true;
        }
        return super.bindTaggedView(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // OK and cancel both reach the dismiss call at the end. Reset and any other id return
        // early, so the dialog stays open.
        if (id == R.id.dialog_button_ok) {
            float withTag = progressToGain(withTagSeek);
            float withoutTag = progressToGain(withoutTagSeek);

            Map<String, Object> map = new HashMap<>();
            map.put("preamp_with_tag", withTag);
            map.put("preamp_without_tag", withoutTag);
            SettingsManager.getInstance().putAll(map);

            // Both gains are captured as effectively final locals for the matcher lambda.
            MusicPlayer.getInstance().updateTags(
                    (TagMatcher matcher) -> matchesAnyTag(withTag, withoutTag, matcher),
                    false);
        } else if (id != R.id.dialog_button_cancel) {
            if (id == R.id.dialog_button_reset) {
                // Half of each maximum puts the bars at the middle of their range. This value is
                // not saved until OK is pressed.
                withTagSeek.setProgress(withTagSeek.getMax() / 2);
                withoutTagSeek.setProgress(withoutTagSeek.getMax() / 2);
            }
            return;
        }
        dismiss();
    }

    private float progressToGain(SeekBar seekBar) {
        // The cast to float keeps progress / max from becoming integer division, which would give
        // only 0 or 1.
        return GainUtil.fromProgress(-15.0F, 15.0F, (float) seekBar.getProgress() / seekBar.getMax());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float value = progress / (float) seekBar.getMax();
        value = GainUtil.fromProgress(-15.0F, 15.0F, value);
        // Rounds to one decimal place. For example, 3.46 becomes round(34.6)=35, so "+3.5dB".
        // -2.04 becomes -20/10, so "-2.0dB". 0 gets no plus sign and reads "0.0dB".
        value = Math.round(value * 10f) / 10f;
        String text = (value > 0 ? "+" : "") + value + "dB";
        TextView textView;
        if (seekBar == withTagSeek) {
            textView = withTagText;
        } else if (seekBar == withoutTagSeek) {
            textView = withoutTagText;
        } else {
            // Bars other than the two here are ignored.
            return;
        }
        textView.setText(text);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Both matchers are evaluated on purpose, so no short-circuit here
    private static boolean matchesAnyTag(float gainWithTag, float gainWithoutTag, TagMatcher matcher) {
        boolean matchesWithTag = matcher.matchesWith(gainWithTag);
        boolean matchesWithoutTag = matcher.matchesWithout(gainWithoutTag);
        return matchesWithTag || matchesWithoutTag;
    }
}
