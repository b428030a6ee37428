/*
 * Shows a private copy of a colour array as square views, each with an oval swatch as its
 * background. When a row's colour equals selectedColor, bind layers a smaller dot over the swatch.
 * setSelectedColor rebinds every row, and a tap hands the holder's bound colour and adapter
 * position to the listener. Selection goes by colour value, so every equal colour in the array
 * gets the dot.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;

/**
 * A row of round colour swatches. The selected colour carries a dot in a contrasting colour.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(T data, View view, int position);
    }

    private final int[] colors;
    /**
     * Side of each square row in pixels, fixed at construction; bind also derives the dot's inset
     * from it.
     */
    private final int size;
    /**
     * Compared by value in bind; until setSelectedColor is called it is 0.
     */
    private int selectedColor;
    private OnItemClickListener<Integer> listener;

    /**
     * @param colors copied, so later changes to the array don't reach the adapter
     */
    public ColorAdapter(Context context, int[] colors) {
        this.colors = colors.clone();
        this.size = DensityUtil.dpToPx(context, 32);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        // The old selection's position is not kept, so every row rebinds to clear its dot and draw
        // the new one.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<Integer> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ColorHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
        holder.bind(colors[position]);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int color;

        ColorHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        void bind(int color) {
            this.color = color;
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(color);
            Drawable background = swatch;
            if (color == selectedColor) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                // Luminance runs from 0 to 1: white scores 1 and gets a black dot, while pure blue
                // scores about 0.07 and gets a white one.
                dot.setColor(ColorUtils.calculateLuminance(color) > 0.5 ? Color.BLACK : Color.WHITE);
                LayerDrawable layers = new LayerDrawable(new Drawable[]{swatch, dot});
                // Multiplying before dividing keeps precision: with a size of 96px the inset is
                // 36px a side, which leaves a 24px dot, a quarter of the swatch's width.
                int inset = size * 3 / 8;
                layers.setLayerInset(1, inset, inset, inset, inset);
                background = layers;
            }
            // A new drawable on each bind, so a recycled row never keeps an old dot.
            itemView.setBackground(background);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION comes while a layout change is pending, and such taps are dropped.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(color, view, position);
            }
        }
    }
}
