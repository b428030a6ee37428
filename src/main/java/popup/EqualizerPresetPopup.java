package popup;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import equalizer.EqualizerDialogs;
import equalizer.EqualizerManager;
import equalizer.EqualizerState;
import menu.BasePopupMenu;
import music.mp3.audioplayer.R;

/**
 * The equalizer presets (the device's, then the user's) with the selected one checked. While
 * the levels are custom, a first "custom" entry offers to save them.
 */
public class EqualizerPresetPopup extends BasePopupMenu<BaseActivity> {

    /**
     * Icon of preset n at n - 1; presets past the table use the generic preset icon.
     */
    public static final int[] PRESET_ICONS = {
            R.drawable.equalizer_preset_icon_1, R.drawable.equalizer_preset_icon_2,
            R.drawable.equalizer_preset_icon_3, R.drawable.equalizer_preset_icon_4,
            R.drawable.equalizer_preset_icon_5, R.drawable.equalizer_preset_icon_6,
            R.drawable.equalizer_preset_icon_7, R.drawable.equalizer_preset_icon_8,
            R.drawable.equalizer_preset_icon_9, R.drawable.equalizer_preset_icon_10
    };

    public EqualizerPresetPopup(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected List<PopupItem> createItems() {
        EqualizerState state = EqualizerManager.getInstance().getEqualizer();
        List<PopupItem> items = new ArrayList<>();
        if (state.getPresetIndex() == 0) {
            items.add(new PopupItem(0, state.getPreset().getName(activity), R.drawable.vector_equalizer_save, true));
        }
        for (int i = 1; i <= state.getNamedPresetCount(); i++) {
            int icon = i - 1 < PRESET_ICONS.length ? PRESET_ICONS[i - 1] : R.drawable.vector_effect_defined;
            items.add(new PopupItem(i, state.getPresetAt(i).getName(activity), icon, i == state.getPresetIndex()));
        }
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        if (item.id == 0) {
            EqualizerDialogs.showSaveDialog(activity);
        } else if (item.id != EqualizerManager.getInstance().getEqualizer().getPresetIndex()) {
            EqualizerManager.getInstance().selectPreset(item.id);
        }
    }
}
