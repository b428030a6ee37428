package com.prisario.music.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The player scaffold: the screen's content above and a panel at the bottom that slides up. It
 * takes exactly two children. The first is the content; it fills the space above the collapsed
 * panel. The second is the panel, whose children lie over each other at its top; when collapsed
 * only the height of its own first child shows (the mini player), when expanded all of it shows
 * (the taller control bar, which PanelSlideListener fades in over it). The panel is dragged
 * up and down and settles at the nearer end, or the end a fling points to. Listeners hear the
 * slide offset: 0 = collapsed, 1 = expanded.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    private final ViewDragHelper dragHelper;
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private float slideOffset;
    private int collapsedHeight;
    /**
     * How far the panel can slide: its full height minus the collapsed height.
     */
    private int slideRange;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        dragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
        listener.onPanelSlide(getPanel(), slideOffset);
    }

    public boolean isExpanded() {
        return slideOffset > 0f;
    }

    /**
     * Starts to collapse the panel when it is open.
     *
     * @return true when the panel was open, so a back press is used up
     */
    public boolean collapseIfExpanded() {
        if (!isExpanded()) {
            return false;
        }
        View panel = getPanel();
        if (panel != null && dragHelper.smoothSlideViewTo(panel, panel.getLeft(), topFor(0f))) {
            postInvalidateOnAnimation();
        } else {
            applyOffset(0f);
            requestLayout();
        }
        return true;
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /**
     * The panel's top for a slide offset.
     */
    private int topFor(float offset) {
        return getHeight() - getPaddingBottom() - collapsedHeight - (int) (offset * slideRange);
    }

    private void applyOffset(float offset) {
        slideOffset = offset;
        View panel = getPanel();
        for (PanelSlideListener listener : listeners) {
            listener.onPanelSlide(panel, offset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        View panel = getPanel();
        collapsedHeight = 0;
        int panelHeight = 0;
        if (panel != null && panel.getVisibility() != GONE) {
            panel.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST));
            panelHeight = panel.getMeasuredHeight();
            collapsedHeight = panelHeight;
            if (panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0) {
                View first = ((ViewGroup) panel).getChildAt(0);
                collapsedHeight = first.getVisibility() == GONE ? 0 : Math.min(panelHeight, first.getMeasuredHeight());
            }
        }
        slideRange = panelHeight - collapsedHeight;
        if (getChildCount() > 0) {
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight - collapsedHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + content.getMeasuredWidth(),
                    getPaddingTop() + content.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null && panel.getVisibility() != GONE) {
            // While a drag or settle runs the helper owns the position; a layout keeps it.
            int top = dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE ? panel.getTop() : topFor(slideOffset);
            panel.layout(getPaddingLeft(), top, getPaddingLeft() + panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Touches on the panel stay with the panel, so they never reach the content below.
        View panel = getPanel();
        return dragHelper.getCapturedView() != null
                || (panel != null && event.getY() >= panel.getTop() && event.getY() < panel.getBottom());
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getPanel() && slideRange > 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return slideRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(topFor(1f), Math.min(topFor(0f), top));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            applyOffset(slideRange > 0 ? (topFor(0f) - top) / (float) slideRange : 0f);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling decides; otherwise the nearer end wins.
            boolean expand = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), topFor(expand ? 1f : 0f));
            postInvalidateOnAnimation();
        }
    }
}
