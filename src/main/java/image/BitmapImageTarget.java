/*
 * Glide view target that puts a loaded bitmap into an ImageView, or the error drawable if the load
 * fails.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class BitmapImageTarget extends CustomViewTarget<ImageView, Bitmap> {
    public BitmapImageTarget(ImageView view) {
        super(view);
    }

    /**
     * A null error drawable clears the image, since it is passed straight to setImageDrawable.
     */
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
    }

    /**
     * Left empty, so clearing the request leaves whatever image the view currently shows.
     */
    @Override
    protected void onResourceCleared(Drawable placeholder) {

    }

    /**
     * Left empty, so no placeholder replaces the current image while the load runs.
     */
    @Override
    protected void onResourceLoading(Drawable placeholder) {

    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        view.setImageBitmap(resource);
    }
}
