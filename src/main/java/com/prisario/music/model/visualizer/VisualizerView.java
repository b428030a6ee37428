/*
 * Draws live audio visualisation by passing wave and FFT arrays from VisualizerHelper to a
 * swappable Renderer. The view registers with the helper when attached and unregisters when
 * detached, so data flows only while it is on screen. onSizeChanged gives the renderer the padded
 * drawing area, and drawing is skipped until that area is non-empty. A click swaps in a new
 * renderer from createRenderer, and setRender releases the old one first.
 */
package com.prisario.music.model.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import render.BarRenderer;
import render.LineRenderer;
import render.Renderer;

import visualizer.VisualizerHelper;

public class VisualizerView extends View implements VisualizerHelper.VisualizerListener, OnClickListener {

    /**
     * Padded drawing area shared with the renderer; it stays empty until the first usable size
     * change.
     */
    private final Rect bounds = new Rect();
    private Renderer renderer = new BarRenderer(this);

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Renderer createRenderer(int type) {
        return new LineRenderer(this);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        if (renderer != null)
            renderer.onEnabledChanged(enabled);
    }

    @Override
    public void onDataChanged(float[] wave, float[] fft) {
        if (renderer != null) {
            renderer.onDataChanged(wave, fft);
            // postInvalidate, unlike invalidate, may be called off the UI thread.
            postInvalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        VisualizerHelper.register(this);
    }


    @Override
    public void onClick(View v) {
        setRender(createRenderer((renderer.getType() + 1) % 4));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VisualizerHelper.unregister(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer != null && !bounds.isEmpty())
            renderer.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Rect bounds = new Rect(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        // An empty padded area, as when padding exceeds the size, leaves the previous bounds in
        // place.
        if (renderer != null && !bounds.isEmpty()) {
            this.bounds.set(bounds);
            renderer.setBounds(this.bounds);
        }
    }

    public void setRender(Renderer renderer) {
        if (this.renderer != null) {
            // The old renderer is released before it is replaced.
            this.renderer.release();
        }
        this.renderer = renderer;
        // With no bounds yet, the new renderer gets them at the next onSizeChanged instead.
        if (!bounds.isEmpty()) {
            this.renderer.setBounds(bounds);
            postInvalidate();
        }
    }
}
