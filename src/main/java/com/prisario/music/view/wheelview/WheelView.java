package com.prisario.music.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: drag or fling it, and it comes to rest with one item in the
 * middle row, which is the current item. The middle row is drawn in the selected colour between
 * two indicator lines; rows further out fade. A cyclic wheel wraps from the last item to the
 * first.
 *
 * @param <T> the item type; each item shows as String.valueOf(item)
 */
public class WheelView<T> extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int touchSlop;
    private List<T> data = new ArrayList<>();
    private boolean cyclic;
    private int visibleItemCount = 5;
    private int selectedTextColor = 0xFF333333;
    private int textColor = 0xFF9E9E9E;
    private int indicatorColor = 0xFFDDDDDD;
    private final float itemHeight;
    /**
     * How far the wheel is turned, in px; item i sits in the middle at i x itemHeight.
     */
    private float offset;
    private float lastY;
    private float downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        itemHeight = textSize * 2.2f;
    }

    public void setData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        scroller.forceFinished(true);
        offset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * The item in the middle row, or null without data.
     */
    public T getCurrentItem() {
        int n = data.size();
        if (n == 0) {
            return null;
        }
        int index = Math.round(offset / itemHeight);
        return data.get(cyclic ? ((index % n) + n) % n : Math.max(0, Math.min(n - 1, index)));
    }

    public void setCyclicEnabled(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Puts the item at this position in the middle row, without animation.
     */
    public void setDefaultPosition(int position) {
        scroller.forceFinished(true);
        offset = Math.max(0, Math.min(data.size() - 1, position)) * itemHeight;
        invalidate();
    }

    /**
     * Rows shown at once; an even count gets one more so the middle row is centred.
     */
    public void setVisibleItemCount(int count) {
        this.visibleItemCount = Math.max(1, count % 2 == 0 ? count + 1 : count);
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        invalidate();
    }

    /**
     * Colour of the two lines around the middle row; a transparent colour hides them.
     */
    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight * visibleItemCount) + getPaddingTop() + getPaddingBottom();
        int width = getPaddingLeft() + getPaddingRight() + (int) (textPaint.getTextSize() * 3);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = data.size();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if ((indicatorColor >>> 24) != 0) {
            linePaint.setColor(indicatorColor);
            canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2, getWidth() - getPaddingRight(), centerY - itemHeight / 2, linePaint);
            canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2, getWidth() - getPaddingRight(), centerY + itemHeight / 2, linePaint);
        }
        if (n == 0) {
            return;
        }
        int half = visibleItemCount / 2 + 1;
        int middle = Math.round(offset / itemHeight);
        float textCenter = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = middle - half; i <= middle + half; i++) {
            int index = i;
            if (cyclic) {
                index = ((i % n) + n) % n;
            } else if (i < 0 || i >= n) {
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            float distance = Math.abs(y - centerY) / itemHeight;
            if (distance < 0.5f) {
                textPaint.setColor(selectedTextColor);
            } else {
                textPaint.setColor(textColor);
                // Rows fade towards the edges.
                textPaint.setAlpha((int) (255 * Math.max(0.15f, 1f - distance / (half + 0.5f))));
            }
            canvas.drawText(String.valueOf(data.get(index)), centerX, y - textCenter, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = downY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    setOffset(offset - (y - lastY));
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) -velocityTracker.getYVelocity();
                    int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                    int max = cyclic ? Integer.MAX_VALUE / 2 : (int) ((data.size() - 1) * itemHeight);
                    scroller.fling(0, (int) offset, 0, velocity, 0, 0, min, max);
                    // The fling is made to end exactly on a row.
                    scroller.setFinalY(nearestRow(scroller.getFinalY()));
                } else {
                    // A tap on a row above or below the middle turns the wheel to it.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int rows = Math.round((event.getY() - centerY) / itemHeight);
                    scroller.startScroll(0, (int) offset, 0, nearestRow(offset + rows * itemHeight) - (int) offset);
                }
                releaseTracker();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                scroller.startScroll(0, (int) offset, 0, nearestRow(offset) - (int) offset);
                releaseTracker();
                invalidate();
                break;
        }
        return true;
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private int nearestRow(float position) {
        int row = Math.round(position / itemHeight);
        if (!cyclic) {
            row = Math.max(0, Math.min(data.size() - 1, row));
        }
        return Math.round(row * itemHeight);
    }

    private void setOffset(float value) {
        if (!cyclic) {
            value = Math.max(0, Math.min((data.size() - 1) * itemHeight, value));
        }
        offset = value;
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setOffset(scroller.getCurrY());
            if (scroller.isFinished()) {
                // Rounding of the row height can leave a pixel; settle exactly on the row.
                offset = nearestRow(offset);
            }
            postInvalidateOnAnimation();
        }
    }
}
