package com.prisario.music.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a fixed gap between the items of a list or grid: half of it on each side of every item,
 * so two neighbours end up one gap apart. Callers add the outer margin as padding.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;

    /**
     * The same gap across and down.
     */
    public SpaceItemDecoration(int spacePx) {
        this(spacePx, spacePx);
    }

    public SpaceItemDecoration(int horizontalPx, int verticalPx) {
        this.horizontal = horizontalPx;
        this.vertical = verticalPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(horizontal / 2, vertical / 2, horizontal - horizontal / 2, vertical - vertical / 2);
    }
}
