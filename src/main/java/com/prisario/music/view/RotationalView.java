package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.music.entity.Music;

/**
 * The cover of the play screen, drawn as a round disc that turns slowly while rotation is on.
 * In effect mode the disc is drawn smaller so the EffectView ring around it has room. The
 * rotation goes back to 0 when another song comes.
 */
public class RotationalView extends AppCompatImageView {
    /**
     * One turn takes 20 seconds.
     */
    private static final float DEGREES_PER_MS = 360f / 20000f;
    /**
     * Disc size in effect mode, as a share of the view size.
     */
    private static final float EFFECT_SCALE = 0.68f;

    private final Path clipPath = new Path();
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;
    private long lastFrameTime;
    private boolean rotateEnabled;
    private boolean effectMode;
    private boolean showShadow;
    private int musicId = Integer.MIN_VALUE;

    public RotationalView(Context context) {
        this(context, null);
    }

    public RotationalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        shadowPaint.setColor(0x40000000);
    }

    /**
     * Puts the disc back to its start angle when the song differs from the last one shown.
     */
    public void resetStateIfMusicChanged(Music music) {
        int id = music == null ? -1 : music.getId();
        if (id != musicId) {
            musicId = id;
            angle = 0;
            invalidate();
        }
    }

    public void setRotateEnabled(boolean enabled) {
        if (rotateEnabled != enabled) {
            rotateEnabled = enabled;
            lastFrameTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void setEffectMode(boolean effectMode) {
        if (this.effectMode != effectMode) {
            this.effectMode = effectMode;
            invalidate();
        }
    }

    public void setShowShadow(boolean showShadow) {
        if (this.showShadow != showShadow) {
            this.showShadow = showShadow;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (effectMode) {
            radius *= EFFECT_SCALE;
        }
        if (radius <= 0) {
            return;
        }
        if (rotateEnabled) {
            long now = SystemClock.uptimeMillis();
            angle = (angle + (now - lastFrameTime) * DEGREES_PER_MS) % 360f;
            lastFrameTime = now;
        }
        // The shadow is a darker ring just outside the disc.
        float discRadius = showShadow ? radius * 0.96f : radius;
        if (showShadow) {
            canvas.drawCircle(cx, cy, radius, shadowPaint);
        }
        float scale = discRadius / (Math.min(getWidth(), getHeight()) / 2f);
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(cx, cy, discRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        canvas.rotate(angle, cx, cy);
        canvas.scale(scale, scale, cx, cy);
        super.onDraw(canvas);
        canvas.restore();
        if (rotateEnabled) {
            postInvalidateOnAnimation();
        }
    }
}
