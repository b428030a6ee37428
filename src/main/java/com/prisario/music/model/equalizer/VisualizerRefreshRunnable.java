package com.prisario.music.model.equalizer;

/**
 * Redraws a VisualizerView about sixty times a second while the view is attached.
 */
class VisualizerRefreshRunnable implements Runnable {

    private final VisualizerView view;

    VisualizerRefreshRunnable(VisualizerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
        // The view removes this task when it is detached; the check stops a run that was
        // already under way at that moment from posting again.
        if (view.isAttachedToWindow()) {
            view.postDelayed(this, 16);
        }
    }
}
