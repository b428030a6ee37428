// Stands in for the resource holder of the maker's ad library (com.prisario.adv), which cannot be
// had: the library names its resources through this class instead of R. Here each constant is the
// app's own R.layout value.
package com.prisario.adv;

import music.mp3.audioplayer.R;

/**
 * The R.layout values the gift screen uses.
 */
public class ResLayout {
    public static final int activity_gift_display = R.layout.activity_gift_display;
}
