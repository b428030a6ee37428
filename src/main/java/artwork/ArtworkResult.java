package artwork;

import android.graphics.Bitmap;

/**
 * A loaded cover and its main colour, as the play screen's disc shows it.
 */
public class ArtworkResult {
    private final Bitmap bitmap;
    private final int color;

    public ArtworkResult(Bitmap bitmap, int color) {
        this.bitmap = bitmap;
        this.color = color;
    }

    /**
     * True when there is a bitmap that can still be drawn.
     */
    public boolean isValid() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getColor() {
        return color;
    }
}
