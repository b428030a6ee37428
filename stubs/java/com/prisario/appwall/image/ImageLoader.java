// Stands in for the icon loader of the maker's app-wall library (com.prisario.appwall), which
// cannot be had: it loads a gift icon with Glide.
package com.prisario.appwall.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads gift icons into image views.
 */
public class ImageLoader {

    /**
     * Loads a local path or a URL into the view; a null path clears it.
     */
    public static void load(ImageView view, String iconPathOrUrl) {
        if (iconPathOrUrl == null) {
            Glide.with(view).clear(view);
            view.setImageDrawable(null);
            return;
        }
        Glide.with(view).load(iconPathOrUrl).into(view);
    }
}
