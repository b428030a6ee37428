package com.prisario.music.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The toolbar action view of the app-wall ("gift") menu item: a small gift box drawn in the
 * toolbar's icon colour (white until the toolbar is themed) that swings once to draw the eye.
 * The app wall itself is an outside service and is not part of this build.
 */
public class AppWallView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ObjectAnimator animator;

    public AppWallView(Context context) {
        this(context, null);
    }

    public AppWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Swings the gift box left and right a few times.
     */
    public void startRotation() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, -20f, 20f, -12f, 12f, 0f);
            animator.setDuration(1000);
        }
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An action view is usually wrap_content; it takes the size of a toolbar icon button.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) * 0.42f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float left = cx - size / 2;
        float right = cx + size / 2;
        float lidTop = cy - size * 0.3f;
        float lidBottom = cy - size * 0.05f;
        float bottom = cy + size / 2;
        // Lid, box and ribbon.
        canvas.drawRect(left - size * 0.08f, lidTop, right + size * 0.08f, lidBottom, paint);
        canvas.drawRect(left, lidBottom, right, bottom, paint);
        canvas.drawLine(cx, lidTop, cx, bottom, paint);
        // The bow: two loops above the lid.
        canvas.drawCircle(cx - size * 0.16f, lidTop - size * 0.14f, size * 0.14f, paint);
        canvas.drawCircle(cx + size * 0.16f, lidTop - size * 0.14f, size * 0.14f, paint);
    }
}
