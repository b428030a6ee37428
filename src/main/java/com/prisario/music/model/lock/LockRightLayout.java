/*
 * A FrameLayout that passes its touch stream to a ViewDragHelper built on a LockDragCallback that
 * is given this layout. Down and cancel events call dragHelper.e() before the helper decides
 * whether to intercept. onTouchEvent stamps touchDownTime on each down, and every layout pass
 * looks up containerView again.
 */
package com.prisario.music.model.lock;

import android.content.Context;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import music.mp3.audioplayer.R;

public class LockRightLayout extends FrameLayout {
    View containerView;

    ViewDragHelper dragHelper;
    boolean locked;
    long touchDownTime;

    /**
     * Set as a field initializer, which runs right after super() and before the constructor body,
     * so it already exists when initDragHelper creates the helper.
     */
    private ViewDragHelper.Callback dragCallback = new LockDragCallback(this);

    public LockRightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public LockRightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    @Override
    public void computeScroll() {
        if (dragHelper.g()) {
            ViewCompat.c(this);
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
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Null until the first layout, and null whenever no child carries R.id.container.
        containerView = findViewById(R.id.container);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
        }
        dragHelper.b(event);
        // Always true, so the rest of the gesture stays with this layout even when no child took
        // the down event.
        return true;
    }
}
