/*
 * Paints the bitmap scaled and centre-cropped into the bounds, then fills the bounds with the tint
 * on top. The crop rectangle is worked out again on every draw into one reused Rect. setAlpha
 * fades both layers, while a colour filter reaches only the bitmap.
 */
package app.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A theme picture drawn centre-cropped to the bounds, with a tint colour laid over it. Without a
 * bitmap only the tint is drawn.
 */
public class ThemeDrawable extends Drawable {
    private final Bitmap bitmap;
    private final int tintColor;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint tintPaint = new Paint();
    private final Rect source = new Rect();

    public ThemeDrawable(Bitmap bitmap, int tintColor) {
        this.bitmap = bitmap;
        this.tintColor = tintColor;
        tintPaint.setColor(tintColor);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Keep the largest part of the bitmap that has the bounds' shape, centred.
            if ((long) width * bounds.height() > (long) height * bounds.width()) {
                int cropWidth = (int) ((long) height * bounds.width() / bounds.height());
                int left = (width - cropWidth) / 2;
                source.set(left, 0, left + cropWidth, height);
            } else {
                int cropHeight = (int) ((long) width * bounds.height() / bounds.width());
                int top = (height - cropHeight) / 2;
                source.set(0, top, width, top + cropHeight);
            }
            canvas.drawBitmap(bitmap, source, bounds, bitmapPaint);
        }
        // A tint whose alpha byte is zero is skipped.
        if ((tintColor >>> 24) != 0) {
            canvas.drawRect(bounds, tintPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        // The tint's own alpha is scaled, not replaced. Tint alpha 128 with alpha 128 gives
        // round(128*128/255) = 64. Starting from tintColor each time keeps repeated calls from
        // compounding.
        tintPaint.setAlpha(Math.round((tintColor >>> 24) * alpha / 255f));
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // With no bitmap, only the tint shows, so the result is reported as translucent.
        return bitmap != null && !bitmap.hasAlpha() ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }
}
