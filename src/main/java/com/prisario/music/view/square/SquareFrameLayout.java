package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout sized by a SquareUtil.SquareSize rule, e.g. height = width x 1.56. Without a
 * rule it is square.
 */
public class SquareFrameLayout extends FrameLayout {
    private SquareUtil.SquareSize square = SquareUtil.createDefault();

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applies at once: a new layout pass is requested.
     */
    public void setSquare(SquareUtil.SquareSize square) {
        this.square = square;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] sizes = square.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(sizes[0], sizes[1]);
    }
}
