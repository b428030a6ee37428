package com.prisario.music.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sound-effect ring around the play-screen disc: bars that stand out from a circle and follow
 * the spectrum of the music. It draws only while an effect mode is set (mode -1 = off). The bars
 * take the cover's colour, or white when no cover colour is known.
 */
public class EffectView extends View {
    private static final int BAR_COUNT = 60;
    /**
     * Inner radius of the ring as a share of half the view size; RotationalView draws the disc
     * in effect mode just inside it.
     */
    private static final float INNER = 0.7f;
    private static final int DEFAULT_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] levels = new float[BAR_COUNT];
    private int effectMode = -1;
    private int color = DEFAULT_COLOR;
    private boolean useDefaultColor = true;
    /**
     * The largest magnitude seen lately; levels are shares of it. It decays so quiet passages
     * still move the bars.
     */
    private float peak = 1f;

    public EffectView(Context context) {
        this(context, null);
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Takes a new spectrum: magnitudes, low frequencies first. Called about every 50 ms.
     */
    public void setFftData(float[] fft) {
        if (fft == null || fft.length == 0 || effectMode == -1) {
            return;
        }
        // Only the lower half of the spectrum carries most of the music.
        int usable = Math.max(1, fft.length / 2);
        float max = 0;
        for (int i = 0; i < usable; i++) {
            max = Math.max(max, Math.abs(fft[i]));
        }
        peak = Math.max(max, peak * 0.98f);
        if (peak <= 0) {
            return;
        }
        for (int i = 0; i < BAR_COUNT; i++) {
            int from = i * usable / BAR_COUNT;
            int to = Math.max(from + 1, (i + 1) * usable / BAR_COUNT);
            float sum = 0;
            for (int j = from; j < to && j < usable; j++) {
                sum += Math.abs(fft[j]);
            }
            float level = Math.min(1f, sum / (to - from) / peak);
            // Bars rise at once and fall slowly.
            levels[i] = Math.max(level, levels[i] * 0.85f);
        }
        invalidate();
    }

    /**
     * @param effectMode the effect in use, -1 = none: the ring is cleared and hidden
     */
    public void setEffectDrawable(int effectMode) {
        this.effectMode = effectMode;
        if (effectMode == -1) {
            for (int i = 0; i < BAR_COUNT; i++) {
                levels[i] = 0;
            }
        }
        invalidate();
    }

    /**
     * true draws in white instead of the colour given by setColor.
     */
    public void setEnabledDefaultColor(boolean enabled) {
        this.useDefaultColor = enabled;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (effectMode == -1) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float half = Math.min(getWidth(), getHeight()) / 2f;
        float inner = half * INNER;
        float room = half - inner;
        paint.setColor(useDefaultColor ? DEFAULT_COLOR : color);
        paint.setStrokeWidth(Math.max(2f, (float) (2 * Math.PI * inner / BAR_COUNT) * 0.5f));
        for (int i = 0; i < BAR_COUNT; i++) {
            double angle = 2 * Math.PI * i / BAR_COUNT - Math.PI / 2;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            // A short stub always shows, so the ring is visible in silence.
            float length = room * (0.08f + 0.8f * levels[i]);
            float start = inner + room * 0.05f;
            canvas.drawLine(cx + cos * start, cy + sin * start, cx + cos * (start + length), cy + sin * (start + length), paint);
        }
    }
}
