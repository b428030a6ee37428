package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * The equalizer screen's on/off switch, drawn as a power sign in a ring. As a SelectBox, a tap
 * flips the selected state and tells the listener; the sign takes the selected colour when on
 * and the normal colour when off.
 */
public class EqualizerToggleButton extends SelectBox {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int normalColor = 0xFF8A8A8A;
    private int selectedColor = 0xFFFFC52E;

    public EqualizerToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColors(int normal, int selected) {
        this.normalColor = normal;
        this.selectedColor = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float stroke = size / 14f;
        paint.setStrokeWidth(stroke);
        paint.setColor(isSelected() ? selectedColor : normalColor);
        paint.setAlpha(isEnabled() ? paint.getAlpha() : paint.getAlpha() / 2);
        // Outer ring.
        float ring = size / 2 - stroke;
        canvas.drawCircle(cx, cy, ring, paint);
        // Power sign: an open arc with a bar through its gap.
        float r = ring * 0.5f;
        arcBounds.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(arcBounds, -60, 300, false, paint);
        canvas.drawLine(cx, cy - r * 1.25f, cx, cy - r * 0.2f, paint);
    }
}
