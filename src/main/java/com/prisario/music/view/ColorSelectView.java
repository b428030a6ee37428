/*
 * Shows a fixed table of preset colours, one dot per equal-width cell across the padded width.
 * selectedIndex links the parts: setColor sets it by exact match, onTouchEvent sets it from the
 * cell under a finger lifted over it, and onDraw rings the dot at that index. Only a tap that
 * changes the choice calls the listener.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of preset colours drawn as dots spread over the width. The chosen dot gets a ring; a tap
 * on a dot chooses it and reports its colour.
 */
public class ColorSelectView extends View {
    /**
     * Nine opaque presets; setColor compares full ARGB values, so a colour differing only in alpha
     * matches none.
     */
    private static final int[] COLORS = {0xFFFFFFFF, 0xFFFFC52E, 0xFFFF8A00, 0xFFF44336, 0xFFE91E63,
            0xFF9C27B0, 0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50};

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * -1 means no preset is marked.
     */
    private int selectedIndex = -1;
    private OnColorChangedListener listener;

    public ColorSelectView(Context context) {
        this(context, null);
    }

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
    }

    /**
     * Marks the preset equal to the colour; a colour that is not a preset leaves no dot marked.
     * The listener is not called.
     */
    public void setColor(int color) {
        selectedIndex = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                selectedIndex = i;
                break;
            }
        }
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 40dp plus padding unless the parent fixes it; the width is whatever the
        // parent offers.
        int height = (int) (40 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float cellWidth() {
        // E.g. 360 px of content width gives nine cells of 40 px.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLORS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellWidth();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // E.g. cells of 40 px, 80 px content height and density 2 give a ring radius of 20 - 8 =
        // 12 and a dot radius of 9.
        float radius = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - 4 * density;
        // A view too small for a dot draws nothing.
        if (radius <= 0) {
            return;
        }
        for (int i = 0; i < COLORS.length; i++) {
            float cx = getPaddingLeft() + cell * (i + 0.5f);
            dotPaint.setColor(COLORS[i]);
            canvas.drawCircle(cx, cy, radius * 0.75f, dotPaint);
            if (i == selectedIndex) {
                // A white dot gets a grey ring so it stays visible on light backgrounds.
                ringPaint.setColor(COLORS[i] == 0xFFFFFFFF ? 0xFF9E9E9E : COLORS[i]);
                canvas.drawCircle(cx, cy, radius, ringPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false and receives no further events of the gesture.
        if (!isEnabled()) {
            return false;
        }
        // Only the lift chooses; every other action returns true so the gesture keeps coming
        // through to ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float cell = cellWidth();
            if (cell <= 0) {
                return true;
            }
            // E.g. x = 95 with no padding and 40 px cells gives index 2.
            int index = (int) ((event.getX() - getPaddingLeft()) / cell);
            // Tapping the dot that is already chosen changes nothing and sends no callback.
            if (index >= 0 && index < COLORS.length && index != selectedIndex) {
                selectedIndex = index;
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(COLORS[index]);
                }
            }
        }
        return true;
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
