package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that lays a colour over its picture, e.g. a light dark veil so text on top of a
 * cover stays readable.
 */
public class MaskImageView extends AppCompatImageView {
    private int maskColor = Color.TRANSPARENT;

    public MaskImageView(Context context) {
        super(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaskColor(int color) {
        if (maskColor != color) {
            maskColor = color;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Color.alpha(maskColor) != 0) {
            canvas.drawColor(maskColor);
        }
    }
}
