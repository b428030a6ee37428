package com.prisario.file.view;

import android.animation.TimeInterpolator;

/**
 * Plays an animation backwards: input 0 gives 1 and input 1 gives 0. CircleIndicator uses it to
 * run the selected animator in reverse for the unselected state.
 */
public class ReverseInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        return Math.abs(1 - input);
    }
}
