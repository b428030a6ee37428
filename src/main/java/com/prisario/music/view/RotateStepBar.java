package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rotary knob with stepped progress. Eleven dots sit on an arc from -135 to +135 degrees
 * (0 at the top); the dots up to the value are lit. Turning the knob with a finger moves the
 * value in steps of a tenth of max. Drawn like the equalizer's RotatView, but in colours set
 * from code and with a value that can be read and set.
 */
public class RotateStepBar extends View {
    private static final int MAX = 100;
    private static final int STEPS = 10;
    private static final float START_ANGLE = -135f;
    private static final float SWEEP = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int progress;
    private int circleProgressColor = 0xFFFFC52E;
    private int circleBackgroundColor = 0xCC0B1016;
    private ColorStateList indicatorTint;
    private OnRotateChangedListener listener;
    /**
     * The knob angle while a finger turns it; the value is this angle rounded to a step.
     */
    private float touchAngle;
    private float lastTouchAngle;

    public RotateStepBar(Context context) {
        this(context, null);
    }

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getMax() {
        return MAX;
    }

    /**
     * Sets the value from code, clamped to 0..max; the listener is not called.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    public void setCircleProgressColor(int color) {
        this.circleProgressColor = color;
        invalidate();
    }

    public void setCircleBackgroundColor(int color) {
        this.circleBackgroundColor = color;
        invalidate();
    }

    /**
     * Colours of the pointer, picked by the view's state (enabled, pressed, ...).
     */
    public void setIndicatorOverlayTintList(ColorStateList tint) {
        this.indicatorTint = tint;
        invalidate();
    }

    private float angleOf(int value) {
        return START_ANGLE + SWEEP * value / MAX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The dots take the outer ring; the knob fills the space inside them.
        float dotRadius = Math.max(2 * density, size / 40f);
        float dotRing = size / 2 - dotRadius;
        float knobRadius = dotRing - dotRadius * 3;
        int alpha = isEnabled() ? 255 : 110;

        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i <= STEPS; i++) {
            int value = i * MAX / STEPS;
            double angle = Math.toRadians(angleOf(value) - 90);
            boolean lit = progress > 0 && value <= progress;
            paint.setColor(lit ? circleProgressColor : 0xFF4D4D4D);
            paint.setAlpha(alpha);
            canvas.drawCircle(cx + (float) Math.cos(angle) * dotRing, cy + (float) Math.sin(angle) * dotRing, dotRadius, paint);
        }

        paint.setColor(circleBackgroundColor);
        canvas.drawCircle(cx, cy, knobRadius, paint);

        // The pointer: a short line from near the knob's edge towards its centre.
        int pointerColor = indicatorTint != null
                ? indicatorTint.getColorForState(getDrawableState(), indicatorTint.getDefaultColor())
                : circleProgressColor;
        paint.setColor(pointerColor);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2 * density, size / 30f));
        double angle = Math.toRadians(angleOf(progress) - 90);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        canvas.drawLine(cx + cos * knobRadius * 0.45f, cy + sin * knobRadius * 0.45f,
                cx + cos * knobRadius * 0.8f, cy + sin * knobRadius * 0.8f, paint);
    }

    /**
     * The angle of a touch point around the centre, 0 at the top and growing clockwise.
     */
    private float touchAngleOf(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        return (float) Math.toDegrees(Math.atan2(dx, -dy));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchAngle = angleOf(progress);
                lastTouchAngle = touchAngleOf(event.getX(), event.getY());
                setPressed(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onRotateTouchChanged(this, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float current = touchAngleOf(event.getX(), event.getY());
                float delta = current - lastTouchAngle;
                // Crossing the bottom (where atan2 jumps by 360) must not count as a full turn.
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                lastTouchAngle = current;
                touchAngle = Math.max(START_ANGLE, Math.min(START_ANGLE + SWEEP, touchAngle + delta));
                int step = Math.round((touchAngle - START_ANGLE) / SWEEP * STEPS);
                int value = step * MAX / STEPS;
                if (value != progress) {
                    progress = value;
                    invalidate();
                    if (listener != null) {
                        listener.onRotateChanged(this, progress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onRotateTouchChanged(this, false);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    public interface OnRotateChangedListener {
        /**
         * A finger went down on the knob (true) or left it (false).
         */
        void onRotateTouchChanged(RotateStepBar bar, boolean touching);

        /**
         * The user turned the knob to a new value.
         */
        void onRotateChanged(RotateStepBar bar, int progress);
    }
}
