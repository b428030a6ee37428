package image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a loaded bitmap straight into the wrapped ImageView; both overrides that take a placeholder
 * leave the view unchanged.
 */
public class BitmapImageTarget extends a3.d_2<ImageView, Bitmap> {
    public BitmapImageTarget(ImageView view) {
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
    public void c(Bitmap resource, b3.b_2<? super Bitmap> transition) {
        d.setImageBitmap(resource);
    }
}
