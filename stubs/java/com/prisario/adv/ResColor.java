// Stands in for the resource holder of the maker's ad library (com.prisario.adv), which cannot be
// had: the library names its resources through this class instead of R. Here each constant is the
// app's own R.color value.
package com.prisario.adv;

import music.mp3.audioplayer.R;

/**
 * The R.color values the gift screen uses.
 */
public class ResColor {
    public static final int gift_action_color = R.color.gift_action_color;
}
