// Stands in for the drawer's gift-row frame of the maker's app-wall library
// (com.prisario.appwall), which cannot be had: a frame whose content gives a short swing each time
// the drawer opens, to draw the eye to the gift row.
package com.prisario.appwall;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The gift row's frame in the drawer.
 */
public class AppWallSidebarAnimLayout extends FrameLayout {
    private ObjectAnimator animator;

    public AppWallSidebarAnimLayout(Context context) {
        super(context);
    }

    public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Swings the first child left and right once; a running swing starts over.
     */
    public void startAnimation() {
        if (getChildCount() == 0) {
            return;
        }
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(getChildAt(0), View.ROTATION, 0f, -15f, 15f, -8f, 8f, 0f);
            animator.setDuration(800);
        }
        animator.cancel();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
