/*
 * A vertical seek bar view that draws a rounded track, a fill rising from the bottom to the
 * current progress, a ladder of tick lines on both sides, a thumb drawable, and, while dragging, a
 * signed value label. All geometry is computed in onSizeChanged into the rect and tick fields, and
 * onDraw only reads those cached values. updateProgress clamps a new value, reruns onSizeChanged
 * with the current size and invalidates, so any progress change moves the fill and thumb. Touch
 * handling turns vertical finger movement into progress steps scaled to the track height, with
 * upward movement increasing progress.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;

import res.Styleable;
import util.DensityUtil;
import com.lb.library.StateSets;

import music.mp3.audioplayer.R;

public class SeekBar3 extends View {

    private Paint barPaint;
    private Paint leftTickPaint;
    private Paint rightTickPaint;


    private int progress;
    /**
     * initAttributes always overwrites this from attribute index 10, defaulting to 100, so the
     * 1000 initializer never takes effect.
     */
    private int maxProgress = 1000;

    public Rect thumbRect = new Rect();
    public RectF trackRect = new RectF();
    public RectF progressRect = new RectF();

    public float barWidth;
    public float thumbRatio;
    public Drawable thumbDrawable;

    public int thumbWidth;
    public int thumbHeight;

    public int trackColor;
    public int progressColor;
    public int progressColorDisabled;
    public int leftTickColor;
    public int rightTickColor;
    public int textColor;

    public int tickCount;
    public float leftTickWidth;
    public float rightTickWidth;
    public float tickGap;

    /**
     * Tick layout cache filled by onSizeChanged. It stays zero until the first size pass, so ticks
     * drawn before layout collapse to the origin.
     */
    private float tickSpacing;
    private float tickStartY;
    private float tickStartY2;
    private float leftTickOuterX;
    private float leftTickInnerX;
    private float rightTickInnerX;
    private float rightTickOuterX;

    @Override
    protected void onDraw(Canvas canvas) {
        barPaint.setColor(trackColor);
        // The corner radius is a quarter of the bar width, shared by the track and the fill so
        // they line up.
        canvas.drawRoundRect(trackRect, barWidth / 4.0f, barWidth / 4.0f, barPaint);
        // At zero progress the fill rect has zero height, so it is skipped rather than drawn as an
        // empty shape.
        if (progress > 0) {
            barPaint.setColor(isEnabled() ? progressColor : progressColorDisabled);
            canvas.drawRoundRect(progressRect, barWidth / 4.0f, barWidth / 4.0f, barPaint);
        }
        try {
            leftTickPaint.setColor(leftTickColor);
            for (int i = 0; i < tickCount; i++) {
                float y = tickStartY + i * tickSpacing;
                float y2 = tickStartY2 + i * tickSpacing;
                // drawLines reads groups of four floats as segments, so each array holds two
                // segments: one from the left outer edge to the left inner edge and one from the
                // right inner edge to the right outer edge. The second array repeats them one
                // left-stroke-width lower in the right tick paint.
                float[] lines = {leftTickOuterX, y, leftTickInnerX, y, rightTickInnerX, y, rightTickOuterX, y};
                float[] lines2 = {leftTickOuterX, y2, leftTickInnerX, y2, rightTickInnerX, y2, rightTickOuterX, y2};
                canvas.drawLines(lines, leftTickPaint);
                canvas.drawLines(lines2, rightTickPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (thumbDrawable != null) {
            thumbDrawable.setBounds(thumbRect);
            // The drawable's enabled or disabled state is set on every draw, so its look follows
            // setEnabled without extra calls.
            thumbDrawable.setState(isEnabled() ? StateSets.ENABLED : StateSets.DISABLED);
            thumbDrawable.draw(canvas);
        }

        if (dragging) {
            try {
                textPaint.setColor(textColor);
                // Label shows the progress mapped into [rangeMin, rangeMax]
                String txt = null;
                // A label appears only when the range is not the default 0..0 and rangeMin is
                // below rangeMax. Otherwise txt stays null and nothing is drawn.
                if (rangeMin != 0 || rangeMax != 0) {
                    if (rangeMin < rangeMax) {
                        // With progress 75, maxProgress 100 and range -15..15: 0.75 * 30 - 15 =
                        // 7.5, and the int cast gives 7, shown as "+7". Progress 10 gives -12,
                        // shown as "-12". Zero gets no sign.
                        int value = (int) ((float) progress / maxProgress * (rangeMax - rangeMin) + rangeMin);
                        txt = value > 0 ? "+" + value : String.valueOf(value);
                    }
                }
                if (txt != null) {
                    float txtHeight = textPaint.getTextSize();
                    // The label is centered 16px above the thumb's top edge, but its center never
                    // rises above paddingTop plus half the text size plus 8px. This keeps it on
                    // screen when the thumb is near the top.
                    float txtTop = Math.max(getPaddingTop() + txtHeight / 2 + 8, thumbRect.top - 16 - txtHeight / 2);
                    canvas.drawText(txt, getWidth() / 2f, DensityUtil.centerTextBaseline(textPaint, txtTop), textPaint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean dragging;
    private PointF lastTouch = new PointF();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the Y position is tested, so a press anywhere across the width at the
                // thumb's height starts a drag. Returning true on a miss still keeps the event
                // stream coming, and later moves are ignored.
                dragging = event.getY() >= thumbRect.top && event.getY() <= thumbRect.bottom;
                if (!dragging) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return true;
                }
                // Finger travel is scaled from pixels to progress units over the track height, and
                // its sign is flipped because screen Y grows downward. With a 300px track and
                // maxProgress 100, moving up 30px gives +10.
                int dy = -(int) ((event.getY() - lastTouch.y) * maxProgress / trackRect.height());
                if (dy == 0) {
                    // lastTouch is not updated here, so movements smaller than one unit add up
                    // until they reach a whole step.
                    return true;
                }
                updateProgress(progress + dy, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                return true;
            default:
                return true;
        }
        // This is reached only after ACTION_DOWN on the thumb or an applied move. lastTouch is
        // always the reference for the next delta.
        lastTouch.set(event.getX(), event.getY());
        return true;
    }

    public SeekBar3(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SeekBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SeekBar3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by their position in Styleable.SEEK_BAR3, so these indices must
        // match that array's order.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.SEEK_BAR3);
        leftTickWidth = a.getDimension(0, DensityUtil.dpToPx(context, 2.0f));
        rightTickWidth = a.getDimension(1, 1.0f);
        tickGap = a.getDimension(2, DensityUtil.dpToPx(context, 4.0f));
        tickCount = a.getInt(8, 25);
        leftTickColor = a.getColor(7, Color.BLACK);
        rightTickColor = a.getColor(9, Color.WHITE);
        thumbRatio = a.getFloat(14, 3.0f);
        thumbDrawable = a.getDrawable(12);
        barWidth = a.getDimension(6, DensityUtil.dpToPx(context, 12.0f));
        trackColor = a.getColor(3, Color.BLACK);
        progressColor = a.getColor(4, getResources().getColor(R.color.equalizer_theme_color));
        progressColorDisabled = a.getColor(5, 0xFF4D4D4D);
        textColor = a.getColor(13, Color.WHITE);
        progress = a.getInt(11, 0);
        maxProgress = a.getInt(10, 100);
        a.recycle();

        // Every constructor resets the label range to -15..15. Call setRange afterwards to change
        // it.
        setRange(-15, 15);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);

        leftTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftTickPaint.setStyle(Paint.Style.FILL);
        leftTickPaint.setStrokeWidth(leftTickWidth);

        rightTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightTickPaint.setStyle(Paint.Style.FILL);
        rightTickPaint.setColor(rightTickColor);
        rightTickPaint.setStrokeWidth(rightTickWidth);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.spToPx(context, 22.0f));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private Paint textPaint;
    private int rangeMin;
    private int rangeMax;

    public void setRange(int rangeMin, int rangeMax) {
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
    }

    /**
     * The value is clamped to 0..maxProgress. When the clamped value is unchanged nothing is
     * recomputed or redrawn.
     */
    public void updateProgress(int progress, boolean updateThumb) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        if (this.progress != progress) {
            this.progress = progress;
            // Geometry depends on progress, so the size pass is rerun with the current size to
            // move the fill and thumb.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The thumb width is barWidth times thumbRatio, for example 12dp * 3 = 36dp. With a
        // drawable, its height keeps the drawable's intrinsic aspect ratio.
        thumbHeight = thumbWidth = (int) (barWidth * thumbRatio);
        if (thumbDrawable != null) {
            thumbHeight = (int) (thumbDrawable.getIntrinsicHeight() / (float) thumbDrawable.getIntrinsicWidth() * thumbWidth);
        }

        // The track is shortened by a full thumb height and shifted down by half of one. The
        // thumb, which is centered on the fill's top, then fits inside the padding at both 0 and
        // max.
        trackRect.set(0, 0, barWidth, h - getPaddingTop() - getPaddingBottom() - thumbHeight);
        trackRect.offsetTo((w - barWidth) / 2, getPaddingTop() + thumbHeight / 2f);

        float ratio = maxProgress > 0 ? progress / (float) maxProgress : 0;
        progressRect.set(trackRect);
        // At progress 50 of 100 on a 200px track, the fill top is 100px above the track bottom.
        progressRect.top = (int) (trackRect.bottom - trackRect.height() * ratio);

        thumbRect.set(0, 0, thumbWidth, thumbHeight);
        thumbRect.offsetTo((w - thumbRect.width()) / 2, (int) (progressRect.top - thumbHeight / 2));

        // Ticks span the track with the first at the top and the last at the bottom, so 25 ticks
        // give 24 gaps.
        tickSpacing = trackRect.height() / (tickCount - 1);
        tickStartY = trackRect.top;
        tickStartY2 = tickStartY + leftTickPaint.getStrokeWidth();

        // Ticks reach outward by twice tickGap plus one track width. When that would start left of
        // x = 0, they instead stretch to the padding edges minus tickGap on both sides.
        float x = trackRect.left - tickGap * 2 - trackRect.width();
        if (x >= 0) {
            leftTickOuterX = x;
            rightTickOuterX = trackRect.right + tickGap * 2 + trackRect.width();
        } else {
            leftTickOuterX = getPaddingLeft() + tickGap;
            rightTickOuterX = w - getPaddingRight() - tickGap;
        }
        leftTickInnerX = trackRect.left - tickGap;
        rightTickInnerX = trackRect.right + tickGap;
    }

    @Keep
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        if (this.progress != progress) {
            updateProgress(progress, false);
        }
    }
}
