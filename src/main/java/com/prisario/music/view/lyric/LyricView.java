/*
 * A view that keeps lyric display settings and the playback time in its own fields, and hands
 * drawing, scrolling, touch and bounds to a pluggable LyricRenderer. Defaults come from the
 * Styleable.LYRIC_VIEW attributes. Each setter stores its value and forwards it only when a
 * renderer is attached, and attachRenderer copies every stored value into a new renderer, so
 * settings made before attachment are kept. When the parent gives an upper limit, the measured
 * height follows from the line count, highlight text size and line spacing.
 */
package com.prisario.music.view.lyric;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import res.Styleable;

public class LyricView extends View {

    /**
     * Null until attachRenderer runs; every override checks it and does nothing without it.
     */
    private LyricRenderer lyricRenderer;
    private long currentTime;

    private int normalColor = -1;
    private int highlightColor = -1;
    private int hintColor = -1;
    /**
     * A value of zero or below makes onMeasure assume six lines.
     */
    private int visibleLines = -1;

    private float normalTextSize = 28;
    private float highlightTextSize = 32;
    private float secondaryTextSize = 28;
    /**
     * Stays -1 without the attribute and enters onMeasure as is: with six lines and a 32 px
     * highlight size, the height is 6 × 32 + 7 × -1 = 185.
     */
    private float lineSpacing = -1;

    private boolean fadeEdges;

    private int timeOffset;
    private int textAlign = 1;
    private int textTypeface;

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // Values are read by index into Styleable.LYRIC_VIEW, and the array is recycled
            // after reading.
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.LYRIC_VIEW);
            normalTextSize = a.getDimensionPixelSize(7, 28);
            highlightTextSize = a.getDimensionPixelSize(1, 32);
            secondaryTextSize = a.getDimensionPixelSize(4, 32);
            lineSpacing = a.getDimensionPixelSize(8, -1);
            normalColor = a.getColor(6, normalColor);
            highlightColor = a.getColor(0, highlightColor);
            hintColor = a.getColor(3, hintColor);
            fadeEdges = a.getBoolean(2, false);
            visibleLines = a.getInt(5, visibleLines);
            a.recycle();
        }
    }

    public final void setHighlightColor(final int color) {
        highlightColor = color;
        if (lyricRenderer != null) {
            lyricRenderer.setHighlightColor(color);
            postInvalidate();
        }
    }

    /**
     * @param offset the song's lyric offset in ms; it is added to every time passed to setTime
     */
    public final void setTimeOffset(final int offset) {
        timeOffset = offset;
        if (lyricRenderer != null) {
            lyricRenderer.setTimeOffset(offset);
        }
    }

    /**
     * @param size text size in sp (the lyric text size setting); the current line is drawn 1.15
     *             times larger
     */
    public final void setTextSize(final float size) {
        normalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        // For example, 16 sp at a scaled density of 2 gives 32 px for normal lines and 36.8 px for
        // the highlighted line.
        highlightTextSize = normalTextSize * 1.15f;
        if (lyricRenderer != null) {
            lyricRenderer.setNormalTextSize(normalTextSize);
            lyricRenderer.setHighlightTextSize(highlightTextSize);
        }
        // Needed because onMeasure derives the height from highlightTextSize.
        requestLayout();
    }

    /**
     * @param align 0 left, 1 centre, 2 right
     */
    public final void setTextAlign(final int align) {
        textAlign = align;
        if (lyricRenderer != null) {
            lyricRenderer.setTextAlign(align);
        }
    }

    /**
     * @param style a Typeface style: 0 normal, 1 bold, 2 italic, 3 bold italic
     */
    public final void setTextTypeface(final int style) {
        textTypeface = style;
        if (lyricRenderer != null) {
            lyricRenderer.setTextTypeface(style);
        }
    }

    /**
     * @return true when the attached renderer has lines to show
     */
    public final boolean hasLyric() {
        return lyricRenderer != null && lyricRenderer.hasLyric();
    }

    /**
     * @param time 当前播放时间
     */
    public final void setTime(final long time) {
        currentTime = time;
        if (lyricRenderer != null) {
            lyricRenderer.setTime(time);
        }
    }

    /**
     * The previous renderer, if any, is detached first. The new renderer gets every stored setting
     * and the current time before it becomes current, then gets bounds from the present size, and
     * only then attachTo(this) is called.
     */
    public final void attachRenderer(final LyricRenderer renderer) {
        if (lyricRenderer != null) {
            lyricRenderer.detach();
        }
        renderer.setHighlightColor(highlightColor);
        renderer.setNormalColor(normalColor);
        renderer.setNormalTextSize(normalTextSize);
        renderer.setHighlightTextSize(highlightTextSize);
        renderer.setHintColor(hintColor);
        renderer.setSecondaryTextSize(secondaryTextSize);
        renderer.setLineSpacing(lineSpacing);
        renderer.setVisibleLines(visibleLines);
        renderer.setFadeEdges(fadeEdges);
        renderer.setTextAlign(textAlign);
        renderer.setTextTypeface(textTypeface);
        renderer.setTimeOffset(timeOffset);

        renderer.setTime(currentTime);

        lyricRenderer = renderer;
        postInvalidate();
        // Calls onSizeChanged directly to pass bounds now; if the view has no size yet, this call
        // does nothing and the bounds come with the first real size change.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        renderer.attachTo(this);
    }

    @Override
    public void computeScroll() {
        if (lyricRenderer != null) {
            lyricRenderer.computeScroll();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (lyricRenderer != null) {
            lyricRenderer.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an AT_MOST limit is replaced, by an exact height; EXACTLY and UNSPECIFIED specs
        // pass through unchanged.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

            int result;
            if (visibleLines > 0) {
                // For example, 3 lines with a 32 px highlight size and 10 px spacing give 3 × 32 +
                // 4 × 10 = 136; the cast drops any fraction.
                result = (int) (visibleLines * highlightTextSize + (visibleLines + 1) * lineSpacing);
            } else {
                result = (int) (6 * highlightTextSize + 7 * lineSpacing);
            }
            // A limit of 0 leaves the height uncapped, while a limit of 100 cuts 136 down to 100.
            if (parentHeight > 0) {
                result = Math.min(result, parentHeight);
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(result, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (lyricRenderer != null && w > 0 && h > 0) {
            // Bounds are the view area inside its padding; a zero width or height is skipped.
            lyricRenderer.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The renderer gets the event first, and View's default handling runs only when the
        // renderer declines it.
        if (lyricRenderer != null && lyricRenderer.onTouchEvent(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

}
