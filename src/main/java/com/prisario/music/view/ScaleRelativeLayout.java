package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A preview frame: its children are laid out as on a full-width screen and drawn scaled down to
 * the frame's own width, so a screen's layout shows in miniature. When set to intercept, touches
 * stop here and the previewed views stay inert.
 */
public class ScaleRelativeLayout extends RelativeLayout {
    private boolean interceptTouchEvent;
    private float scale = 1f;
    private final Matrix touchMatrix = new Matrix();

    public ScaleRelativeLayout(Context context) {
        super(context);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        this.interceptTouchEvent = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While intercepting, the gesture is used up here.
        return interceptTouchEvent || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        scale = width > 0 && width < screenWidth ? width / (float) screenWidth : 1f;
        if (scale < 1f) {
            // Children are measured (and so placed, RelativeLayout places them while measuring)
            // for the unscaled size; the frame keeps its own size.
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.round(width / scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(height / scale), MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scale == 1f || interceptTouchEvent) {
            return super.dispatchTouchEvent(ev);
        }
        // Children sit in unscaled coordinates, so the touch is mapped into them.
        MotionEvent scaled = MotionEvent.obtain(ev);
        touchMatrix.setScale(1f / scale, 1f / scale);
        scaled.transform(touchMatrix);
        boolean handled = super.dispatchTouchEvent(scaled);
        scaled.recycle();
        return handled;
    }
}
