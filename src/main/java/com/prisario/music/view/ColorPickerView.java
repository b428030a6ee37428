/*
 * Picks a colour by storing it as an HSV triple and mapping touches onto it. onSizeChanged lays
 * out the square and the hue strip and builds the shaders that depend only on size. onDraw
 * rebuilds the square's horizontal gradient only when the hue has changed, then draws both markers
 * from the HSV values. Touch input writes hue, saturation or value and reports the resulting
 * colour to the listener. setColor fills the triple from a colour without reporting.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A free colour picker: a saturation/brightness square for the current hue and a hue strip on
 * its right. Touching either picks a colour, which is reported to the listener.
 */
public class ColorPickerView extends View {
    /**
     * Seven stops spread evenly top to bottom, red through yellow, green, cyan, blue, magenta and
     * back to red, so a fraction f down the strip matches hue f*360.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    /**
     * Hue 0..360, saturation 0..1, value 0..1; starts as pure red.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private final Paint squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF squareRect = new RectF();
    private final RectF hueRect = new RectF();
    private final float density;
    /**
     * The hue the square's shader was built for; -1 matches no hue, so the first draw always
     * builds it.
     */
    private float shaderHue = -1;
    /**
     * 1 = the square is being dragged, 2 = the hue strip.
     */
    private int touchTarget;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Screen density converts the dp sizes below to pixels.
        density = getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
    }

    /**
     * Moves the markers to the colour; the listener is not called.
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // E.g. density 2 and width 600 with no padding: the strip spans x 552..600, and the square
        // spans 0..528 after the 24 px gap.
        float gap = 12 * density;
        float hueWidth = 24 * density;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = w - getPaddingRight();
        float bottom = h - getPaddingBottom();
        hueRect.set(right - hueWidth, top, right, bottom);
        // Math.max stops the square's right edge passing its left on a narrow view; the square
        // then has zero width and onDraw skips drawing.
        squareRect.set(left, top, Math.max(left, hueRect.left - gap), bottom);
        huePaint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, HUES, null, Shader.TileMode.CLAMP));
        shadePaint.setShader(new LinearGradient(0, squareRect.top, 0, squareRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        // The square's gradient uses its old x bounds, so forcing the cache to miss rebuilds it on
        // the next draw.
        shaderHue = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing before layout or when the square has no area.
        if (squareRect.width() <= 0 || squareRect.height() <= 0) {
            return;
        }
        if (shaderHue != hsv[0]) {
            // White to the pure hue across; shadePaint then darkens it towards black downwards.
            shaderHue = hsv[0];
            int pure = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
            squarePaint.setShader(new LinearGradient(squareRect.left, 0, squareRect.right, 0, Color.WHITE, pure, Shader.TileMode.CLAMP));
        }
        canvas.drawRect(squareRect, squarePaint);
        canvas.drawRect(squareRect, shadePaint);
        canvas.drawRect(hueRect, huePaint);

        // Saturation runs left to right and value bottom to top, e.g. s 0.5 and v 0.25 in a
        // 528x400 square at the origin give (264, 300).
        float x = squareRect.left + hsv[1] * squareRect.width();
        float y = squareRect.top + (1 - hsv[2]) * squareRect.height();
        // The marker is black on bright colours and white on dark ones so it stays visible.
        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, y, 8 * density, markerPaint);
        // E.g. hue 180 puts the bar halfway down the strip.
        float hueY = hueRect.top + hsv[0] / 360f * hueRect.height();
        markerPaint.setColor(Color.WHITE);
        canvas.drawRect(hueRect.left - density, hueY - 2 * density, hueRect.right + density, hueY + 2 * density, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The strip is tested first; a down outside both areas returns false, so the rest
                // of that gesture is not delivered here.
                if (hueRect.contains(x, y)) {
                    touchTarget = 2;
                } else if (squareRect.contains(x, y)) {
                    touchTarget = 1;
                } else {
                    touchTarget = 0;
                    return false;
                }
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // Up, cancel and any other action end the drag without reporting a colour.
            default:
                touchTarget = 0;
                return true;
        }
        if (touchTarget == 2) {
            // 360 is the same red as 0; it is kept just below so the marker stays at the bottom.
            hsv[0] = Math.min(359.9f, clamp((y - hueRect.top) / hueRect.height()) * 360f);
        } else if (touchTarget == 1) {
            // Dragging past an edge clamps to it, e.g. past the left side gives saturation 0.
            hsv[1] = clamp((x - squareRect.left) / squareRect.width());
            hsv[2] = 1 - clamp((y - squareRect.top) / squareRect.height());
        }
        invalidate();
        if (listener != null) {
            // Reported on every down and move, even when the colour did not change.
            listener.onColorChanged(Color.HSVToColor(hsv));
        }
        return true;
    }

    /**
     * Limits a fraction to 0..1.
     */
    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
