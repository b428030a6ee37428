package com.prisario.music.view.lyric;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

/**
 * Draws and scrolls lyric lines inside a LyricView. The view keeps the style values and copies
 * them, with the current time, into a renderer when it is attached; the renderer keeps its own
 * copies so that it can be built before and outside a view.
 */
public abstract class LyricRenderer {

    protected LyricView view;
    protected final Rect bounds = new Rect();

    /** -1 marks unset colours and is drawn as opaque white. */
    protected int highlightColor = -1;
    protected int normalColor = -1;
    protected int hintColor = -1;
    protected float normalTextSize = 28;
    protected float highlightTextSize = 32;
    protected float secondaryTextSize = 28;
    /** -1 = unset; then the spacing follows visibleLines, or the text size. */
    protected float lineSpacing = -1;
    /** -1 = unset. */
    protected int visibleLines = -1;
    protected boolean fadeEdges;
    /** 0 left, 1 centre, 2 right. */
    protected int textAlign = 1;
    protected Typeface typeface = Typeface.DEFAULT;
    /** Added to every time given to setTime. */
    protected int timeOffset;
    protected long time;

    public void setHighlightColor(int color) {
        highlightColor = color;
        invalidate();
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setHintColor(int color) {
        hintColor = color;
        invalidate();
    }

    public void setNormalTextSize(float size) {
        normalTextSize = size;
        onLayoutChanged();
    }

    public void setHighlightTextSize(float size) {
        highlightTextSize = size;
        onLayoutChanged();
    }

    public void setSecondaryTextSize(float size) {
        secondaryTextSize = size;
        onLayoutChanged();
    }

    public void setLineSpacing(float spacing) {
        lineSpacing = spacing;
        onLayoutChanged();
    }

    public void setVisibleLines(int lines) {
        visibleLines = lines;
        onLayoutChanged();
    }

    public void setFadeEdges(boolean fade) {
        fadeEdges = fade;
        invalidate();
    }

    public void setTextAlign(int align) {
        textAlign = align;
        onLayoutChanged();
    }

    /**
     * @param style a Typeface style: 0 normal, 1 bold, 2 italic, 3 bold italic
     */
    public void setTextTypeface(int style) {
        typeface = Typeface.defaultFromStyle(style);
        onLayoutChanged();
    }

    public void setTimeOffset(int offset) {
        timeOffset = offset;
        onTimeChanged(time + timeOffset);
    }

    /**
     * @param ms the play position; the renderer works with ms plus the time offset
     */
    public void setTime(long ms) {
        time = ms;
        onTimeChanged(time + timeOffset);
    }

    public void attachTo(LyricView view) {
        this.view = view;
    }

    public void detach() {
        view = null;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        onLayoutChanged();
    }

    public abstract void draw(Canvas canvas);

    /**
     * Called from the view's computeScroll to advance a running scroll animation.
     */
    public void computeScroll() {
    }

    /**
     * @return true when the event was consumed
     */
    public boolean onTouchEvent(LyricView view, MotionEvent event) {
        return false;
    }

    /**
     * @return true when there are lines to show
     */
    public abstract boolean hasLyric();

    /**
     * The lyric time (play position plus offset) changed.
     */
    protected abstract void onTimeChanged(long lyricTime);

    /**
     * Bounds, text sizes, spacing, alignment or typeface changed, so lines must be measured again.
     */
    protected abstract void onLayoutChanged();

    protected void invalidate() {
        if (view != null) {
            view.postInvalidateOnAnimation();
        }
    }
}
