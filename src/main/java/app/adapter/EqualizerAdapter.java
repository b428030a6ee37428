/*
 * Shows one seek bar per equalizer band; setCount sets the band count, and each time a row is
 * bound its level is read from the current preset in EqualizerManager. All bars share the listener
 * given to setSeekBarListener and carry their band index as a tag. setInteractive enables or
 * disables every bar through a payload, and resetAnimation rebinds all rows with a flag per band.
 * A layout listener rebinds the rows when the list's width changes, so the bands share the new
 * width.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import equalizer.EqualizerManager;
import equalizer.EqualizerUtils;
import app.theme.ThemeManager;
import util.DrawableUtil;
import util.TintUtil;

import com.prisario.music.view.SeekBar;

import java.util.Arrays;
import java.util.List;

import music.mp3.audioplayer.R;

public class EqualizerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read when a holder is created, so it must be set before the list creates its rows; later
     * calls do not reach holders that are already built.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private LayoutInflater inflater;
    private boolean enabled;
    private int count = 5;
    /**
     * One flag per band index, so bands 0 to 9. All are true at the start and after
     * resetAnimation, and each is cleared by its band's first bind.
     */
    private final boolean[] animated = new boolean[10];
    private boolean compactLayout;
    /**
     * Zero until the first layout; while it is zero, bind keeps each band at its layout width.
     */
    private int listWidth;

    public EqualizerAdapter(LayoutInflater inflater, boolean compact) {
        this.inflater = inflater;
        Arrays.fill(animated, true);
        compactLayout = compact;
    }

    /**
     * Only a real change triggers a full rebind. The new count also changes each band's share of
     * the list width.
     */
    public void setCount(int count) {
        if (this.count != count) {
            this.count = count;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public void setInteractive(boolean enabled) {
        this.enabled = enabled;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    public void resetAnimation() {
        Arrays.fill(animated, true);
        notifyItemRangeChanged(0, getItemCount(), "updateAnimation");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BandViewHolder bandHolder = (BandViewHolder) holder;
        bandHolder.bind();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload decides: updateAnimation does a full bind, updateState only
        // switches the enabled state, and any other payload or none also does a full bind.
        if (!payloads.isEmpty()) {
            if ("updateAnimation".equals(payloads.get(0))) {
                onBindViewHolder(holder, position);
                return;
            } else if ("updateState".equals(payloads.get(0))) {
                ((BandViewHolder) holder).updateEnabled();
                return;
            }
        }
        onBindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The bands share the list's width, known once the list is laid out: when it changes,
        // the bands are sized again and the list laid out again at once.
        recyclerView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != listWidth) {
                listWidth = right - left;
                notifyDataSetChanged();
                view.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));
                view.layout(left, top, right, bottom);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The compact flag picks the layout here, and in the holder it also picks the thumb and
        // track colors.
        return new BandViewHolder(inflater.inflate(compactLayout
                ? R.layout.include_equalizer_seekbar : R.layout.include_equalizer_seekbar_2, parent, false));
    }

    private class BandViewHolder extends RecyclerView.ViewHolder {

        private SeekBar seekBar;
        private TextView labelView;
        private final int bandWidth;

        public BandViewHolder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.equalizer_item_seek);
            labelView = itemView.findViewById(R.id.equalizer_item_text);
            labelView.setTextColor(TintUtil.createEnabledColorList(0xFFFFFFFF, 0x80FFFFFF));
            // The width from the inflated layout, read once before bind overwrites the params, so
            // it stays this holder's minimum band width.
            bandWidth = itemView.getLayoutParams().width;
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            seekBar.setDescriptionRange(-15, 15);
            int accentColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
            int thumbOverlay;
            if (compactLayout) {
                thumbOverlay = 0xFF6F6F6F;
            } else {
                thumbOverlay = 0xFF939393;
            }
            seekBar.setThumbOverlayColor(TintUtil.createEnabledColorList(accentColor, thumbOverlay));
            seekBar.setProgressDrawable(createProgressDrawable(compactLayout ? 0xCC0B1016 : 0x66FFFFFF,
                    accentColor, thumbOverlay, 50));
        }

        /**
         * Builds the track as a round background layered under a state list whose fill uses the
         * overlay color when disabled and the accent when enabled, so updateEnabled also recolors
         * the fill.
         */
        private Drawable createProgressDrawable(int progressBg, int accentColor, int overlayColor, int radius) {
            StateListDrawable selectedDrawable = new StateListDrawable();
            float cornerRadius = radius;
            selectedDrawable.addState(TintUtil.STATE_DISABLED, DrawableUtil.createRoundDrawable(cornerRadius, overlayColor));
            selectedDrawable.addState(TintUtil.STATE_ENABLED, DrawableUtil.createRoundDrawable(cornerRadius, accentColor));
            return DrawableUtil.createLayerDrawable(DrawableUtil.createRoundDrawable(cornerRadius, progressBg), selectedDrawable);
        }

        void updateEnabled() {
            seekBar.setEnabled(enabled);
            labelView.setEnabled(enabled);
        }

        public void bind() {
            // The band index comes from the holder's adapter position, not from the position
            // passed to bind. Example: a 1000 px list with 5 bands gives each band max(bandWidth,
            // 200); with 10 bands and a 150 px layout width each band keeps 150 px, 1500 px in
            // all.
            int index = getAdapterPosition();
            // The bands share the list's width; more than fit keep their own width and scroll.
            itemView.getLayoutParams().width = Math.max(bandWidth, listWidth / count);
            // levelToProgress turns the preset level into a fraction, which is scaled by the bar's
            // maximum and truncated to an int.
            int progress = (int) (EqualizerUtils.levelToProgress(
                    EqualizerManager.getInstance().getEqualizer().getPreset().getLevel(index)) * seekBar.getMax());
            // Set from code in both branches (the bar has no animation): true here would reach
            // the listener as a user drag and turn the preset into custom levels.
            if (animated[index]) {
                seekBar.setProgress(progress, false);
                animated[index] = false;
            } else {
                seekBar.setProgress(progress);
            }
            // Every bar shares one listener, so this tag tells it which band moved.
            seekBar.setTag(R.id.seek_bar_index, index);
            labelView.setText(EqualizerUtils.getBandLabel(index));
            // Applied on each full bind, so a recycled holder picks up the current enabled flag.
            updateEnabled();
        }
    }
}
