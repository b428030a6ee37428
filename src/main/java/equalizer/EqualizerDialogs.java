package equalizer;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.prisario.music.activity.ActivityEqualizer;

import music.mp3.audioplayer.R;
import util.DensityUtil;
import util.ToastUtil;

/**
 * The equalizer's dialogs: save the current levels as a preset, choose the equalizer type,
 * the options (reset, delete a saved preset) and the reverb list.
 */
public class EqualizerDialogs {

    /**
     * Asks for a name and saves the current levels under it. An empty name keeps the dialog open.
     */
    public static void showSaveDialog(final Activity activity) {
        final EditText input = new EditText(activity);
        input.setHint(R.string.equalizer_preset_name_hint);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        FrameLayout container = new FrameLayout(activity);
        int padding = DensityUtil.dpToPx(activity, 20f);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(input);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.equalizer_save_preset)
                .setView(container)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, null)
                .create();
        // The button's own listener would always close the dialog, so it is replaced once shown.
        dialog.setOnShowListener(shown -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = input.getText().toString().trim();
            if (name.isEmpty()) {
                ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                return;
            }
            EqualizerManager.getInstance().savePreset(name);
            dialog.dismiss();
        }));
        dialog.show();
    }

    /**
     * Lets the user pick the 5-band or the 10-band equalizer; onChanged runs after a switch.
     */
    public static void showTypeDialog(Activity activity, final Runnable onChanged) {
        final EqualizerManager manager = EqualizerManager.getInstance();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_title_equalizer_type)
                .setSingleChoiceItems(R.array.equalizer_type_names, manager.getEqualizerType(), (dialog, which) -> {
                    dialog.dismiss();
                    if (which != manager.getEqualizerType()) {
                        manager.setEqualizerType(which);
                        onChanged.run();
                    }
                })
                .show();
    }

    /**
     * "Reset" puts bands, dials, boost and balance back to their defaults; "Delete preset" is
     * offered while a saved preset of the user is selected.
     */
    public static void showOptionsDialog(final Activity activity) {
        final EqualizerManager manager = EqualizerManager.getInstance();
        final int presetIndex = manager.getEqualizer().getPresetIndex();
        CharSequence[] items = manager.getEqualizer().isUserPreset(presetIndex)
                ? new CharSequence[]{activity.getString(R.string.equalizer_reset), activity.getString(R.string.equalizer_delete_preset)}
                : new CharSequence[]{activity.getString(R.string.equalizer_reset)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.equalizer_options)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        manager.reset();
                        // The dials and boxes of the screen are not driven by the change event.
                        if (activity instanceof ActivityEqualizer) {
                            ((ActivityEqualizer) activity).refreshEqualizerState();
                        }
                    } else {
                        manager.deletePreset(presetIndex);
                    }
                })
                .show();
    }

    /**
     * The reverb presets of R.array.equalizer_free_verb; choosing one applies and saves it.
     */
    public static void showReverbDialog(Activity activity, final OnReverbSelectedListener listener) {
        final EqualizerManager manager = EqualizerManager.getInstance();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.txt_reverb)
                .setSingleChoiceItems(R.array.equalizer_free_verb, manager.getReverbIndex(), (dialog, which) -> {
                    manager.setReverbIndex(which, true);
                    dialog.dismiss();
                    listener.onReverbSelected(which);
                })
                .show();
    }

    public interface OnReverbSelectedListener {
        void onReverbSelected(int index);
    }
}
