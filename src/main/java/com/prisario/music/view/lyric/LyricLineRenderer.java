package com.prisario.music.view.lyric;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import app.lrc.LyricData;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the lines of one lyric as a vertical list. In a timed lyric the line being sung is drawn
 * larger in the highlight colour and is scrolled smoothly to the centre. A plain text lyric is
 * drawn from the top and only moves when auto scroll is on (in step with the play position) or
 * when it is dragged. With no lines it draws the hint, if any, in the middle.
 */
public class LyricLineRenderer extends LyricRenderer {

    /** A dragged lyric stays where it was left for this long, then returns to the current line. */
    private static final long BROWSE_TIMEOUT = 3000;
    private static final int SCROLL_DURATION = 400;

    private final LyricData lyric;
    private final String hint;
    private final boolean autoScroll;
    private final long duration;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final List<StaticLayout> layouts = new ArrayList<>();
    /** Top of each line's slot and the slot height, in content coordinates. */
    private float[] tops = new float[0];
    private float[] heights = new float[0];
    private float spacing;
    private float contentHeight;
    private boolean layoutDirty = true;
    private int layoutWidth = -1;

    private int currentLine = -1;
    /** The content y shown at the top of the bounds. */
    private float scrollY;
    private boolean positioned;
    private Scroller scroller;

    private int touchSlop;
    private boolean dragging;
    private boolean browsing;
    private float downY;
    private float lastY;

    private final Runnable returnToCurrent = new Runnable() {
        @Override
        public void run() {
            browsing = false;
            scrollTo(getTargetScroll(), true);
        }
    };

    /**
     * @param lyric      the lines to show, or null for none
     * @param hint       drawn when there are no lines; null draws nothing
     * @param autoScroll whether a plain text lyric scrolls with the play position
     * @param duration   the song length in ms, used by auto scroll
     */
    public LyricLineRenderer(LyricData lyric, String hint, boolean autoScroll, long duration) {
        this.lyric = lyric;
        this.hint = hint;
        this.autoScroll = autoScroll;
        this.duration = duration;
    }

    @Override
    public boolean hasLyric() {
        return lyric != null && !lyric.getLines().isEmpty();
    }

    private boolean isTimed() {
        return lyric != null && lyric.getType() == LyricData.TYPE_LRC;
    }

    @Override
    public void attachTo(LyricView view) {
        super.attachTo(view);
        scroller = new Scroller(view.getContext());
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public void detach() {
        if (view != null) {
            view.removeCallbacks(returnToCurrent);
        }
        super.detach();
    }

    @Override
    protected void onLayoutChanged() {
        layoutDirty = true;
        invalidate();
    }

    @Override
    protected void onTimeChanged(long lyricTime) {
        if (!hasLyric()) {
            return;
        }
        if (isTimed()) {
            int line = lyric.findLine(lyricTime);
            if (line == currentLine) {
                return;
            }
            currentLine = line;
            if (ensureLayout() && !browsing) {
                scrollTo(getTargetScroll(), positioned);
            }
            invalidate();
        } else if (autoScroll && ensureLayout() && !browsing) {
            scrollTo(getTargetScroll(), false);
        }
    }

    private float getHighlightScale() {
        return normalTextSize > 0 ? Math.max(1f, highlightTextSize / normalTextSize) : 1f;
    }

    /**
     * Measures every line for the current width. Returns false while the bounds are empty.
     */
    private boolean ensureLayout() {
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return false;
        }
        if (!layoutDirty && layoutWidth == bounds.width()) {
            return true;
        }
        layoutDirty = false;
        layoutWidth = bounds.width();
        float scale = getHighlightScale();
        paint.setTextSize(normalTextSize);
        paint.setTypeface(typeface);
        // Lines are measured narrower by the highlight scale, so the enlarged line still fits.
        int width = Math.max(1, (int) (layoutWidth / scale));
        Layout.Alignment alignment = textAlign == 0 ? Layout.Alignment.ALIGN_NORMAL
                : textAlign == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        if (lineSpacing >= 0) {
            spacing = lineSpacing;
        } else if (visibleLines > 0) {
            spacing = Math.max(0, (bounds.height() - visibleLines * highlightTextSize) / (visibleLines + 1));
        } else {
            spacing = normalTextSize * 0.8f;
        }
        layouts.clear();
        List<LyricData.Line> lines = lyric != null ? lyric.getLines() : new ArrayList<LyricData.Line>();
        tops = new float[lines.size()];
        heights = new float[lines.size()];
        float y = 0;
        for (int i = 0; i < lines.size(); i++) {
            StaticLayout layout = new StaticLayout(lines.get(i).text, paint, width, alignment, 1f, 0f, false);
            layouts.add(layout);
            tops[i] = y;
            heights[i] = layout.getHeight() * scale;
            y += heights[i] + spacing;
        }
        contentHeight = Math.max(0, y - spacing);
        // After a new measure the lyric is placed at once, without animation.
        if (!browsing) {
            scrollTo(getTargetScroll(), false);
        } else {
            scrollY = clampScroll(scrollY);
        }
        positioned = true;
        return true;
    }

    /**
     * Where the lyric rests: the current line (or the first) in the middle for a timed lyric; the
     * top, or the share of the song already played with auto scroll, for plain text.
     */
    private float getTargetScroll() {
        if (tops.length == 0) {
            return 0;
        }
        if (isTimed()) {
            int line = Math.max(0, currentLine);
            return tops[line] + heights[line] / 2 - bounds.height() / 2f;
        }
        if (autoScroll && duration > 0) {
            float fraction = Math.min(1f, Math.max(0f, (time + timeOffset) / (float) duration));
            return clampScroll(-spacing + fraction * (contentHeight + 2 * spacing - bounds.height()));
        }
        return -spacing;
    }

    private float clampScroll(float y) {
        if (tops.length == 0) {
            return 0;
        }
        float min;
        float max;
        if (isTimed()) {
            int last = tops.length - 1;
            min = heights[0] / 2 - bounds.height() / 2f;
            max = tops[last] + heights[last] / 2 - bounds.height() / 2f;
        } else {
            min = -spacing;
            max = Math.max(min, contentHeight + spacing - bounds.height());
        }
        return Math.min(max, Math.max(min, y));
    }

    private void scrollTo(float target, boolean animate) {
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (animate && scroller != null) {
            scroller.startScroll(0, Math.round(scrollY), 0, Math.round(target - scrollY), SCROLL_DURATION);
        } else {
            scrollY = target;
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollY = scroller.getCurrY();
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!ensureLayout()) {
            return;
        }
        if (!hasLyric()) {
            if (hint != null) {
                paint.setTextSize(secondaryTextSize);
                paint.setTypeface(typeface);
                paint.setColor(hintColor);
                paint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics metrics = paint.getFontMetrics();
                float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
                canvas.drawText(hint, bounds.exactCenterX(), baseline, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
            return;
        }
        paint.setTextSize(normalTextSize);
        paint.setTypeface(typeface);
        float scale = getHighlightScale();
        float centerY = bounds.exactCenterY();
        float halfHeight = bounds.height() / 2f;
        canvas.save();
        canvas.clipRect(bounds);
        for (int i = 0; i < layouts.size(); i++) {
            float top = bounds.top + tops[i] - scrollY;
            if (top + heights[i] < bounds.top) {
                continue;
            }
            if (top > bounds.bottom) {
                break;
            }
            StaticLayout layout = layouts.get(i);
            boolean current = isTimed() && i == currentLine;
            float lineScale = current ? scale : 1f;
            int color = current ? highlightColor : normalColor;
            if (fadeEdges) {
                // Lines fade out towards the top and bottom edges.
                float distance = Math.abs(top + heights[i] / 2 - centerY) / halfHeight;
                float fade = Math.max(0f, Math.min(1f, 1.2f - distance));
                color = (color & 0x00FFFFFF) | ((int) (Color.alpha(color) * fade) << 24);
            }
            paint.setColor(color);
            float width = layout.getWidth() * lineScale;
            float x;
            if (textAlign == 0) {
                x = bounds.left;
            } else if (textAlign == 2) {
                x = bounds.right - width;
            } else {
                x = bounds.exactCenterX() - width / 2;
            }
            canvas.save();
            canvas.translate(x, top + (heights[i] - layout.getHeight() * lineScale) / 2);
            canvas.scale(lineScale, lineScale);
            layout.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * A vertical drag moves the lines; a few seconds after release a timed lyric returns to the
     * current line. Taps are left to the view, so a click listener on it still works.
     */
    @Override
    public boolean onTouchEvent(LyricView view, MotionEvent event) {
        if (!hasLyric() || bounds.height() <= 0) {
            return false;
        }
        // A clickable view handles the press itself, so events are only claimed once dragging.
        boolean claim = !view.isClickable();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                dragging = false;
                return claim;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    if (!claim) {
                        // The view's own press handling is cancelled before the drag takes over.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        view.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    dragging = true;
                    browsing = true;
                    lastY = y;
                    view.removeCallbacks(returnToCurrent);
                    if (scroller != null) {
                        scroller.abortAnimation();
                    }
                    if (view.getParent() != null) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    scrollY = clampScroll(scrollY - (y - lastY));
                    lastY = y;
                    invalidate();
                    return true;
                }
                return claim;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (isTimed() || autoScroll) {
                        view.postDelayed(returnToCurrent, BROWSE_TIMEOUT);
                    }
                    return true;
                }
                return claim;
            default:
                return dragging || claim;
        }
    }
}
