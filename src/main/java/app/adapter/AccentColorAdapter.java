/*
 * Shows a list of preset accent colors followed by one extra item for picking a custom color, and
 * marks at most one item as selected. Both holder types share one piece of state, selectedIndex: a
 * preset's index marks that preset, and -1 marks the trailing custom item. selectColor sets it
 * from outside and a tap on a preset sets it from inside; both then redraw every item. Taps are
 * reported through OnColorSelectListener, which may be left unset, so every callback is
 * null-checked.
 */
package app.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import music.mp3.audioplayer.R;

import util.ArrayUtils;
import util.ViewUtil;

public class AccentColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final int[] colors;

    /**
     * Index into colors of the selected preset. The value -1 means no preset is selected, and bind
     * then shows the custom item as selected.
     */
    private int selectedIndex = -1;
    private OnColorSelectListener listener;

    /**
     * The callbacks differ: onColorSelected receives the tapped preset's color value, while
     * onCustomColorClick takes no argument because the custom item carries no color here.
     */
    public interface OnColorSelectListener {
        void onColorSelected(int color);

        void onCustomColorClick();
    }

    public AccentColorAdapter(LayoutInflater inflater, int[] colors) {
        this.inflater = inflater;
        this.colors = colors;
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * If ArrayUtils.indexOf gives -1 for a color outside the presets, the custom item becomes the
     * selected one. The full redraw is needed because both the old and the new selected item must
     * change.
     */
    public void selectColor(int color) {
        this.selectedIndex = ArrayUtils.indexOf(colors, color);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // There is one slot per preset plus the custom item. Three presets give four items:
        // positions 0 to 2 are presets and position 3 is the custom one.
        return colors.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position gets type 2. Every other position keeps the default type and maps
        // straight to colors[position].
        if (position == getItemCount() - 1) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == 2) {
            CustomColorHolder colorHolder = (CustomColorHolder) holder;
            colorHolder.bind(selectedIndex == -1);
        } else {
            ColorHolder colorHolder = (ColorHolder) holder;
            // Position equals the index into colors, because the custom item sits after every
            // preset.
            colorHolder.bind(colors[position], selectedIndex == position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both types inflate the same layout; they differ only in how the holders fill it and
        // handle taps.
        if (viewType == 2) {
            return new CustomColorHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
        } else {
            return new ColorHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
        }
    }

    private final class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorView;
        private final ImageView selectView;
        private int color;

        public ColorHolder(View itemView) {
            super(itemView);
            this.colorView = itemView.findViewById(R.id.accent_color_image);
            this.selectView = itemView.findViewById(R.id.accent_color_select);

            // Only the swatch image reacts to taps, not the whole item view.
            colorView.setOnClickListener(this);

            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setShape(GradientDrawable.OVAL);
            backgroundDrawable.setColor(0x0D000000);
            ViewUtil.setBackground(selectView, backgroundDrawable);
        }

        /**
         * Paints the swatch as an oval of the given color and hides the selection mark unless this
         * item is selected. The color is kept so that onClick can report it.
         */
        public void bind(int color, boolean selected) {
            this.color = color;

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(color);
            colorView.setImageDrawable(drawable);
            ViewUtil.setGone(selectView, !selected);
        }

        @Override
        public void onClick(View v) {
            // Stores the tapped position as the selection and redraws all items so the previous
            // mark disappears, then reports the stored color.
            AccentColorAdapter.this.selectedIndex = getAdapterPosition();
            AccentColorAdapter.this.notifyDataSetChanged();
            if (AccentColorAdapter.this.listener != null) {
                AccentColorAdapter.this.listener.onColorSelected(color);
            }
        }
    }

    private final class CustomColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorView;
        private final ImageView selectView;

        public CustomColorHolder(View itemView) {
            super(itemView);
            this.colorView = itemView.findViewById(R.id.accent_color_image);
            this.selectView = itemView.findViewById(R.id.accent_color_select);
            colorView.setOnClickListener(this);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
            drawable.setShape(GradientDrawable.OVAL);
            // The first and last colors are equal, so the sweep gradient ends on the color it
            // starts with.
            drawable.setColors(new int[]{
                    0xFFFB0CEF,
                    0xFFFED61A,
                    0xFF28FE14,
                    0xFF06FBF1,
                    0xFF5891FE,
                    0xFFFC11E8,
                    0xFFFB0CEF
            });
            colorView.setImageDrawable(drawable);
            colorView.setOnClickListener(this);

            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setShape(GradientDrawable.OVAL);
            backgroundDrawable.setColor(0x0D000000);
            ViewUtil.setBackground(selectView, backgroundDrawable);
        }

        /**
         * This item is selected only while selectedIndex is -1.
         */
        public void bind(boolean selected) {
            ViewUtil.setGone(selectView, !selected);
        }

        @Override
        public void onClick(View v) {
            // Does not change selectedIndex or redraw anything; only the listener is told.
            if (AccentColorAdapter.this.listener != null) {
                AccentColorAdapter.this.listener.onCustomColorClick();
            }
        }
    }
}
