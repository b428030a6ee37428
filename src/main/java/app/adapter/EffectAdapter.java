/*
 * Lists the equalizer's sound effects in a grid below a header view, and lets the user switch the
 * active effect or turn effects off. Row 0 is the given header, view type 2, and rows 1 to 6 map
 * to the fixed effect list, so row n shows effect n-1. Each effect row reads the current effect
 * from EqualizerManager when it is bound. After any click, every effect row is refreshed with a
 * payload that redraws only its use button.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import equalizer.EqualizerManager;
import app.theme.ThemeManager;
import util.DensityUtil;
import util.DrawableUtil;
import util.TintUtil;
import util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import music.mp3.audioplayer.R;

public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built once in the constructor and never changed, so getItemCount always returns seven.
     */
    private final List<EffectItem> effects;
    private LayoutInflater inflater;
    /**
     * Used directly as row 0's view rather than inflated.
     */
    private View headerView;

    public EffectAdapter(LayoutInflater inflater, View headerView) {
        this.inflater = inflater;
        this.headerView = headerView;
        effects = buildEffects();
    }

    private static List<EffectItem> buildEffects() {
        List<EffectItem> effects = new ArrayList<>();
        // Each effect type equals its index in the list, 0 to 5, so position - 1 is both the list
        // index and the type.
        effects.add(new EffectItem(R.drawable.vector_sound_electronic_tube, R.string.equalizer_effect_electronic_tube, 0));
        effects.add(new EffectItem(R.drawable.vector_sound_3d_rotate, R.string.equalizer_effect_3d_rotate, 1));
        effects.add(new EffectItem(R.drawable.vector_sound_tone_low, R.string.equalizer_effect_tone_low, 2));
        effects.add(new EffectItem(R.drawable.vector_sound_surround_sound, R.string.equalizer_effect_surround_sound, 3));
        effects.add(new EffectItem(R.drawable.vector_sound_magic_sound, R.string.equalizer_effect_magic_sound, 4));
        effects.add(new EffectItem(R.drawable.vector_sound_live_treble, R.string.equalizer_effect_Live_treble, 5));
        return effects;
    }

    public void refreshSelection() {
        // Starts at 1 and covers getItemCount() - 1 rows, that is rows 1 to 6, so the header is
        // left alone.
        notifyItemRangeChanged(1, getItemCount() - 1, "updateState");
    }

    @Override
    public int getItemCount() {
        return effects.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Effect rows keep the default view type, 0, so any type other than 2 means an effect row.
        return position == 0 ? 2 : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 2) {
            return;
        }
        EffectViewHolder effectViewHolder = (EffectViewHolder) holder;
        // Position 1 shows effects.get(0), because the header takes position 0.
        effectViewHolder.bind(effects.get(position - 1));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The header needs no binding, so the payload path hands it to the base method, which ends
        // in the early return of the two-argument bind.
        if (holder.getItemViewType() == 2) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // Only the first payload is checked. The refresh payload updates just the button, and any
        // other payload falls back to a full bind.
        if (!payloads.isEmpty() && "updateState".equals(payloads.get(0))) {
            ((EffectViewHolder) holder).updateUseState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new HeaderViewHolder(headerView);
        }
        return new EffectViewHolder(inflater.inflate(R.layout.activity_effect_group_grid_item, parent, false));
    }

    private static class EffectItem {
        int iconRes;
        int nameRes;
        int effectType;

        public EffectItem(int iconRes, int nameRes, int effectType) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.effectType = effectType;
        }
    }

    private class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView iconView;
        private final TextView nameView;
        private final TextView useButton;
        private EffectItem effect;

        public EffectViewHolder(View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.group_effect_item_icon);
            this.nameView = itemView.findViewById(R.id.group_effect_item_name);
            this.useButton = itemView.findViewById(R.id.group_effect_item_use);
            useButton.setOnClickListener(this);
            // The theme color is read once, when the holder is created, so holders built before a
            // theme change keep the old colors until new holders are made.
            int accentColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
            int radius = DensityUtil.dpToPx(itemView.getContext(), 100.0f);
            int strokeSize = DensityUtil.dpToPx(itemView.getContext(), 1.5f);
            ViewUtil.setBackground(useButton, TintUtil.createSelectorDrawable(
                    DrawableUtil.createStrokeDrawable(radius, strokeSize, accentColor, 0x1AFFFFFF),
                    DrawableUtil.createStrokeDrawable(radius, strokeSize, 0x80FFFFFF, 0x1AFFFFFF), null));
            useButton.setTextColor(TintUtil.createSelectedColorList(accentColor, 0x80FFFFFF));
        }

        public void bind(EffectItem effect) {
            this.effect = effect;
            iconView.setImageResource(effect.iconRes);
            nameView.setText(effect.nameRes);
            updateUseState();
        }

        public void updateUseState() {
            // The button counts as in use when the manager's current effect type equals this row's
            // type. setSelected switches both the background and the text color lists built in the
            // constructor.
            boolean curUse = EqualizerManager.getInstance().getSoundEffect().getEffectType() == effect.effectType;
            useButton.setSelected(curUse);
            useButton.setText(curUse ? R.string.in_use : R.string.use);
        }

        @Override
        public void onClick(View v) {
            // The button's selected state, set in updateUseState, decides the action: an unused
            // effect is made current, and the one in use turns effects off. refreshSelection then
            // redraws every effect row from the manager, not just this one.
            if (!useButton.isSelected()) {
                EqualizerManager.getInstance().setEffectType(effect.effectType, true);
            } else {
                EqualizerManager.getInstance().setEffectEnabled(false, true);
            }
            refreshSelection();
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
