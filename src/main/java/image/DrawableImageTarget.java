package image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a loaded drawable straight into the wrapped ImageView; both overrides that take a
 * placeholder leave the view unchanged.
 */
public class DrawableImageTarget extends a3.d_2<ImageView, Drawable> {
    public DrawableImageTarget(ImageView view) {
        super(view);
    }

    @Override
    public void d(Drawable errorDrawable) {
        d.setImageDrawable(errorDrawable);
    }

    @Override
    protected void l(Drawable placeholder) {

    }

    @Override
    protected void m(Drawable placeholder) {

    }

    @Override
    public void c(Drawable resource, b3.b_2<? super Drawable> transition) {
        d.setImageDrawable(resource);
    }
}
