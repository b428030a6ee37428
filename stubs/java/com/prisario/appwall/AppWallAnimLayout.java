// Stands in for the animated app-wall frame of the maker's app-wall library
// (com.prisario.appwall), which cannot be had: a frame that holds the app-wall icon. The theme code
// only recognises it and colours the texts inside it.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame around the app-wall entry.
 */
public class AppWallAnimLayout extends FrameLayout {

    public AppWallAnimLayout(Context context) {
        super(context);
    }

    public AppWallAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
