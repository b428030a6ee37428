/*
 * Glide view target that puts a loaded drawable into an ImageView, or the error drawable if the
 * load fails.
 */
package image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class DrawableImageTarget extends CustomViewTarget<ImageView, Drawable> {
    public DrawableImageTarget(ImageView view) {
        super(view);
    }

    /**
     * A null error drawable clears the image, because it is passed straight to setImageDrawable.
     */
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
    }

    /**
     * Left empty, so clearing the request keeps the current image.
     */
    @Override
    protected void onResourceCleared(Drawable placeholder) {

    }

    /**
     * Left empty, so no placeholder is shown while loading.
     */
    @Override
    protected void onResourceLoading(Drawable placeholder) {

    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        view.setImageDrawable(resource);
    }
}
