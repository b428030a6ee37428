/*
 * A FrameLayout whose gestures run through a ViewDragHelper built on a DragCallback that holds
 * this layout; both interception and touch handling are passed to the helper. computeScroll keeps
 * calling ViewCompat.c while dragHelper.g() is true. Once that is false and the callback reports
 * shouldDismiss, it posts a DismissRunnable.
 */
package com.prisario.music.view;

import android.content.Context;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 滑动关闭的容器
 */

public class DragDismissLayout extends FrameLayout {

    DismissListener dismissListener;
    private DragCallback callback;
    ViewDragHelper dragHelper;

    public DragDismissLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        callback = new DragCallback(this, (byte) 0);
        dragHelper = ViewDragHelper.create(this, callback);
    }

    // 返回第一个子视图, 没有子视图时返回null
    static View getContentView(DragDismissLayout layout) {
        if (layout.getChildCount() > 0) {
            return layout.getChildAt(0);
        }
        return null;
    }

    public final void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.g()) {
            ViewCompat.c(this);
        } else if (callback.shouldDismiss()) {
            // Reset before posting, so later computeScroll calls see no pending dismiss and the
            // runnable is posted only once.
            callback.reset();
            post(new DismissRunnable(this));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            dragHelper.e();
        }
        return dragHelper.a(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.b(event);
        // Always true, so later events of the gesture keep reaching the helper.
        return true;
    }
}
