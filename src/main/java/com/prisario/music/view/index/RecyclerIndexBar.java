/*
 * Draws a fixed column of 27 index symbols, each in an equal-height row, and maps a touch's y
 * position to one of those rows. The touch handling records the touched row, redraws, and tells
 * the listener whenever the row changes; drawing reads that row to pick each symbol's colour and
 * to add a rounded background while a finger is down.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index bar at the side of a list: "#" and the letters A to Z, one under the other.
 * Touching or sliding along it reports the letter under the finger; that letter is drawn in the
 * highlight colour while the finger is down. IndexBarController connects it with a list.
 */
public class RecyclerIndexBar extends View {
    /**
     * The position of a symbol in this string is its row index, so row 0 is "#" and row 26 is "Z".
     */
    static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF backgroundRect = new RectF();
    private int highlightColor = 0xFFFFC52E;
    private int textColor = 0x8A000000;
    /**
     * -1 means no finger is down; onDraw also uses it to decide whether to draw the background.
     */
    private int touchedIndex = -1;
    private OnLetterTouchListener listener;

    public RecyclerIndexBar(Context context) {
        this(context, null);
    }

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        backgroundPaint.setColor(0x1F000000);
    }

    public void setColors(int highlightColor, int textColor) {
        this.highlightColor = highlightColor;
        this.textColor = textColor;
        invalidate();
    }

    void setOnLetterTouchListener(OnLetterTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is 20dp plus padding, while the height comes from the parent's spec, since
        // only the minimum height is suggested.
        int width = (int) (20 * getResources().getDisplayMetrics().density) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    private float rowHeight() {
        // For example, a height of 540 px with no padding gives 540 / 27 = 20 px per row.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        // A zero or negative row height means the view has not been laid out yet.
        if (row <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        if (touchedIndex >= 0) {
            // A radius of half the inner width rounds both ends of the background into full
            // semicircles.
            float radius = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
            backgroundRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
        }
        // The ascent is negative, so this offset moves the baseline down until the glyph is
        // centred on cy.
        float baseline = -(textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < LETTERS.length(); i++) {
            textPaint.setColor(i == touchedIndex ? highlightColor : textColor);
            float cy = getPaddingTop() + row * (i + 0.5f);
            canvas.drawText(LETTERS, i, i + 1, cx, cy + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This stops the parent, such as a scrolling list, from taking over the slide.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touched letter counts at once
            case MotionEvent.ACTION_MOVE:
                float row = rowHeight();
                if (row <= 0) {
                    return true;
                }
                // For example, y = 95 with no padding and 20 px rows gives index 4, which is 'D'.
                // The clamp below keeps a finger above or below the bar on "#" or "Z".
                int index = (int) ((event.getY() - getPaddingTop()) / row);
                index = Math.max(0, Math.min(LETTERS.length() - 1, index));
                // The listener hears only changes, so holding the finger still does not repeat the
                // letter.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onLetterTouched(LETTERS.charAt(index));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This clears both the highlight and the background, and the listener is not told.
                touchedIndex = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Told the letter under the finger each time it changes.
     */
    interface OnLetterTouchListener {
        void onLetterTouched(char letter);
    }
}
