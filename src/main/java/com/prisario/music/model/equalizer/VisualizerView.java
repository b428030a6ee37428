/*
 * Draws a spectrum as vertical bars with falling peak dots. setFftData swaps the values array
 * under a lock, and onDraw reads it, scales it to pixels and updates the peak of each bar.
 * onSizeChanged decides how many bars fit, and a refresh task is posted while the view is
 * attached.
 */
package com.prisario.music.model.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import util.DensityUtil;

import java.util.Arrays;

public class VisualizerView extends View {
    private final Object lock = new Object();
    private int[] values;
    private int barSpacing = 5;
    private int[] peaks;
    private int gravity = 1;
    private int[] peakDelays;
    private int barCount;
    private boolean running = false;
    private Runnable refreshTask = new VisualizerRefreshRunnable(this);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x80ffffff);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(barSpacing);
        barSpacing = DensityUtil.dpToPx(context, 5.0f);
    }
    
    private int[] getValues() {
        synchronized (lock) {
            return values;
        }
    }

    /**
     * Takes a spectrum of magnitudes 0..1, low frequencies first, as bar heights 0..128.
     */
    public void setFftData(float[] fft) {
        int[] data = new int[fft.length];
        for (int i = 0; i < fft.length; i++) {
            // A magnitude of 0.5 becomes a height of 64.
            data[i] = Math.round(fft[i] * 128);
        }
        synchronized (lock) {
            values = data;
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = true;
        // Removing the task first keeps a re-attach from queuing it twice.
        removeCallbacks(refreshTask);
        postDelayed(refreshTask, 0L);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        running = false;
        super.onDetachedFromWindow();
        removeCallbacks(refreshTask);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // copyOf trims the values to the bar count or pads them with zeros, so fewer values than
        // bars leaves the extra bars empty.
        int[] drawValues = getValues() != null && barCount > 0 ? Arrays.copyOf(getValues(), barCount) : null;
        if (drawValues != null && peaks != null) {
            // Each of the 128 levels gets a whole number of pixels, at least one; a 300-pixel view
            // with spacing 10 gives 2.
            int unitHeight = (getHeight() - (barSpacing * 2)) / 128;
            if (unitHeight <= 0)
                unitHeight = 1;
            int count = drawValues.length;

            for (int k = 0; k < count; k++) {
                drawValues[k] = drawValues[k] * unitHeight;
            }
            
            for (int i = 0; i < count; i++) {
                int delay = peakDelays[i];
                // Peaks fall faster the longer they hang: with integer division, the drops for
                // delays 0, 1, 2 and 3 are 0, 0, 2 and 4 pixels. A peak never sinks below its bar
                // plus one spacing, and touching that limit resets the delay.
                peaks[i] = peaks[i] - this.gravity * (delay * delay) / 2;
                peakDelays[i] = delay + 1;
                if (peaks[i] <= drawValues[i] + barSpacing) {
                    peaks[i] = drawValues[i] + barSpacing;
                    peakDelays[i] = 0;
                }
            }
        }
        else {
            drawValues = null;
        }
        if ((drawValues != null) && (drawValues.length >= barCount)) {
            // Rotating by 180 degrees about the centre makes the bars grow up from the bottom and
            // mirrors them, so the first value lands at the right.
            canvas.rotate(180f, getWidth() / 2f, getHeight() / 2f);
            // Centres the bars: 1080 pixels with spacing 10 hold 54 bars spanning 1070 pixels, so
            // the first starts at 5.
            float x = (getWidth() - (barCount * 2 - 1) * barSpacing) / 2.0f;
            for (int i = 0; i < barCount; i++) {
                canvas.drawPoint(x, peaks[i], paint);
                canvas.drawLine(x, drawValues[i], x, 0, paint);
                x+= 2* barSpacing;
            }
            canvas.rotate(-180f, getWidth() / 2f, getHeight() / 2f);
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each bar takes two spacings of width; peaks and delays are reset whenever the size
        // changes.
        barCount = (w / (2 * barSpacing));
        peaks = new int[barCount];
        peakDelays = new int[barCount];
    }
}
