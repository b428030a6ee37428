// Stands in for the maker's library class com.lb.library.StateSets (not on Maven Central),
// written from the app's calls: the drawable state sets its custom seek bars apply to thumbs.
package com.lb.library;

/**
 * Drawable state sets for Drawable.setState.
 */
public class StateSets {
    public static final int[] DISABLED = {-android.R.attr.state_enabled};
    public static final int[] ENABLED = {android.R.attr.state_enabled};
    public static final int[] PRESSED = {android.R.attr.state_pressed};
    public static final int[] NORMAL = {};

    private StateSets() {
    }
}
