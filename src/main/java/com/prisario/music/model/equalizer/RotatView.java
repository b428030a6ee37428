/*
 * Draws a rotary knob: a round thumb, nine dots on an arc from -120 to 120 degrees, and an
 * indicator turned to the current angle. onSizeChanged lays out the drawables once the size is
 * known, onTouchEvent turns drags around the centre into angle changes clamped to that arc, and
 * onDraw lights the dots up to the angle. The pressed flag set by touch swaps the thumb image.
 */
package com.prisario.music.model.equalizer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import music.mp3.audioplayer.R;

public class RotatView extends View {
    /**
     * Gap between the thumb edge and the dot ring; the 14 set in the constructor is replaced by
     * the dimension resource.
     */
    private int thumbSpacing;
    private Drawable thumbDrawable;
    private Drawable thumbPressedDrawable;
    private Drawable dotDrawable;
    private Drawable dotLightDrawable;
    private Drawable indicatorDrawable;
    private boolean pressed;
    float centerX, centerY;
    /**
     * Degrees from straight up, kept within -120..120; -120 is the rest position and lights no
     * dots.
     */
    private int angle;
    private Point lastTouch;
    
    public RotatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.thumbSpacing = 14;
        this.angle = -120;
        this.lastTouch = new Point();
        Resources res = getResources();
        this.thumbSpacing = res.getDimensionPixelSize(R.dimen.equalizer_thumb_spacing);
        this.thumbDrawable = res.getDrawable(R.drawable.circle_thumb);
        this.thumbPressedDrawable = res.getDrawable(R.drawable.circle_thumb_pressed);
        this.dotDrawable = res.getDrawable(R.drawable.eq_dot);
        this.dotLightDrawable = res.getDrawable(R.drawable.eq_dot_light);
        this.indicatorDrawable = res.getDrawable(R.drawable.indicator);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        (this.pressed ? this.thumbPressedDrawable : this.thumbDrawable).draw(canvas);
        // Each dot is laid out at the top centre and rotated about the centre, which places one on
        // the circle every 30 degrees.
        for (int i = -120; i <= 120; i = i + 30) {
            canvas.save();
            canvas.rotate(i, this.centerX, this.centerY);
            (this.angle != -120 && i <= this.angle ? this.dotLightDrawable : this.dotDrawable).draw(canvas);
            canvas.restore();
        }
        canvas.save();
        canvas.rotate(this.angle, this.centerX, this.centerY);
        this.indicatorDrawable.draw(canvas);
        canvas.restore();
        super.onDraw(canvas);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.centerX = (float)(w / 2);
        this.centerY = (float)(h / 2);
        // Dots are a seventeenth of the shorter side, kept between 6 and 30 pixels. For a
        // 340-pixel square with spacing 14, the dot is 20, the thumb is 340-28-40 = 272, and the
        // thumb is offset by 34 on each side.
        int dotSize = Math.min(Math.max(Math.min(w, h) / 17, 6), 30);
        int size = Math.min(w, h) - (this.thumbSpacing * 2) - (dotSize * 2);
        this.thumbDrawable.setBounds(0, 0, size, size);
        this.dotDrawable.setBounds(0, 0, dotSize, dotSize);
        this.thumbDrawable.getBounds().offset((w - size) / 2, (h - size) / 2);
        // Places the dot in the band above the thumb; in the 340 example it sits at y 0 and x 160.
        this.dotDrawable.getBounds().offset((w - dotSize) / 2, (((h - size) - (dotSize * 2)) - (this.thumbSpacing * 2)) / 2);
        this.thumbPressedDrawable.setBounds(this.thumbDrawable.copyBounds());
        this.indicatorDrawable.setBounds(this.thumbDrawable.copyBounds());
        this.dotLightDrawable.setBounds(this.dotDrawable.copyBounds());
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
        	case MotionEvent.ACTION_DOWN:
        		this.lastTouch.x = (int) event.getX();
        		this.lastTouch.y = (int) event.getY();
        		this.pressed = true;
        		break;
        	case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_CANCEL:
        		this.pressed = false;
        		break;
        	case MotionEvent.ACTION_MOVE:
        		int lastAngle = this.angle;
        		int rotatedAngle = 0;
        		float x1 = this.lastTouch.x - this.centerX;
                float y1 = this.lastTouch.y - this.centerY;
                float x2 = event.getX() - this.centerX;
                float y2 = event.getY() - this.centerY;
                float lengthProduct = (float) Math.sqrt((x1 * x1) + (y1 * y1)) * (float) Math.sqrt((x2 * x2) + (y2 * y2));
                if (lengthProduct == 0.0f) {
                    // A point at the exact centre has no direction, so the knob does not turn.
                    rotatedAngle = 0;
                } else {
                    // The turn between the last touch and this one is the angle between their
                    // vectors from the centre. With y pointing down on screen, a negative cross
                    // product means counter-clockwise, so the turn is made negative, matching
                    // canvas.rotate where positive is clockwise.
                    float angle = (float) Math.toDegrees((float) Math.acos(((x1 * x2) + (y1 * y2)) / lengthProduct));
                    if ((x1 * y2) - (y1 * x2) < 0.0f) {
                        angle = -angle;
                    }
                    // Truncates toward zero. A step under one degree keeps the last touch, so slow
                    // moves add up.
                    rotatedAngle = (int) angle;
                    if (rotatedAngle == 0) {
                        break;
                    }
                }
                this.angle = lastAngle + rotatedAngle;
                // The clamp comes after the add, so dragging past an end pins the knob there, and
                // turning back takes effect at once.
                this.angle = Math.min(120, Math.max(-120, this.angle));
                this.lastTouch.x = (int) event.getX();
        		this.lastTouch.y = (int) event.getY();
        		break;
        }
        // Redraws after every event, including presses that only change the thumb image.
        invalidate();
        return true;
    }
}
