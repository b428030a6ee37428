package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import player.MusicPlayer;

/**
 * The "now playing" mark of a list row: three bars that bounce while the player plays and rest
 * at low heights while it is paused.
 */
public class PlayStateView extends View {
    private static final int BAR_COUNT = 3;
    /**
     * The period of each bar in ms; different periods keep the bars out of step.
     */
    private static final int[] PERIODS = {520, 760, 610};
    private static final float[] REST = {0.45f, 0.8f, 0.6f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlayStateView(Context context) {
        this(context, null);
    }

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFC52E);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Shows the mark (VISIBLE) or takes it out of the row (GONE).
     */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Bars and gaps share the width: 3 bars, 2 gaps half a bar wide.
        float barWidth = width / (BAR_COUNT + (BAR_COUNT - 1) * 0.5f);
        boolean playing = MusicPlayer.getInstance().isPlaying();
        long now = SystemClock.uptimeMillis();
        float bottom = top + height;
        for (int i = 0; i < BAR_COUNT; i++) {
            float level;
            if (playing) {
                double phase = (now % PERIODS[i]) / (double) PERIODS[i];
                level = 0.25f + 0.75f * (float) Math.abs(Math.sin(phase * Math.PI));
            } else {
                level = REST[i];
            }
            float x = left + i * barWidth * 1.5f;
            canvas.drawRect(x, bottom - height * level, x + barWidth, bottom, paint);
        }
        // Redrawn each frame while playing; while paused, checked twice a second so the bars
        // start again when playback resumes. A hidden or detached view is not drawn, which ends
        // the loop.
        if (playing) {
            postInvalidateOnAnimation();
        } else {
            postInvalidateDelayed(500);
        }
    }
}
