/*
 * Draws a round download badge inside the padded area, rebuilt from two stored values, state and
 * progress. setState and setProgress only store a value and invalidate; onDraw reads both on the
 * next frame. Every visible state starts with a translucent dark disc. Idle then adds a white
 * arrow, and any other state but done adds a faint ring. Downloading also adds a white arc that
 * grows clockwise from the top.
 */
package com.prisario.music.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download mark on a theme picture. State 0 (idle) shows a download arrow, 1 (queued) an
 * empty ring, 2 (downloading) a ring that fills with the progress, and 3 (done) nothing.
 */
public class DownloadProgressView extends View {
    /**
     * These are private, so callers pass the raw ints to setState; an unknown value falls through
     * onDraw and draws the same empty ring as queued.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_QUEUED = 1;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_DONE = 3;

    /**
     * One paint serves the disc, the arrow, the ring and the arc, so onDraw resets style, width
     * and colour before each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every frame so drawing a progress arc allocates nothing.
     */
    private final RectF arcBounds = new RectF();
    private int state = STATE_IDLE;
    /**
     * Kept within 0..1 by setProgress; it starts at 0, so a downloading badge shows an empty ring
     * until the first update.
     */
    private float progress;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Round caps give the arrow strokes and both ends of the arc rounded tips.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getState() {
        return state;
    }

    /**
     * Repaints only on a real change, so repeated calls with the same state cost nothing.
     */
    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            invalidate();
        }
    }

    /**
     * @param fraction the downloaded share, 0..1
     */
    public void setProgress(float fraction) {
        // Out-of-range input is clamped, e.g. 1.3 gives 1 and -0.2 gives 0; unlike setState, this
        // repaints even when the value is unchanged.
        this.progress = Math.max(0f, Math.min(1f, fraction));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_DONE) {
            return;
        }
        // The badge fits the smaller padded side, e.g. an 100x80 view with no padding gives size
        // 80.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // At size 80 the stroke is 80/14 ≈ 5.7 and the radius 40 - 5.7 ≈ 34.3, so the stroked ring
        // (outer edge ≈ 37.1) stays inside the disc.
        float stroke = Math.max(2f, size / 14f);
        float radius = size / 2 - stroke;

        // A dark disc keeps the white mark readable on any picture.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x80000000);
        canvas.drawCircle(cx, cy, size / 2, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        if (state == STATE_IDLE) {
            // An arrow pointing down onto a short line.
            paint.setColor(Color.WHITE);
            // The shaft runs from h above the centre to 0.6h below, the two head strokes meet at
            // that tip, and the base line sits at h below.
            float h = radius * 0.5f;
            canvas.drawLine(cx, cy - h, cx, cy + h * 0.6f, paint);
            canvas.drawLine(cx - h * 0.6f, cy, cx, cy + h * 0.6f, paint);
            canvas.drawLine(cx + h * 0.6f, cy, cx, cy + h * 0.6f, paint);
            canvas.drawLine(cx - h * 0.8f, cy + h, cx + h * 0.8f, cy + h, paint);
            return;
        }
        // This translucent ring is the track under the progress arc, and also the whole mark for
        // queued.
        paint.setColor(0x66FFFFFF);
        canvas.drawCircle(cx, cy, radius, paint);
        if (state == STATE_DOWNLOADING && progress > 0) {
            paint.setColor(Color.WHITE);
            arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // -90 degrees is 12 o'clock; e.g. progress 0.25 sweeps 90 degrees, ending at 3
            // o'clock.
            canvas.drawArc(arcBounds, -90, 360 * progress, false, paint);
        }
    }
}
