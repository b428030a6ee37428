package imagecache;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * A small pool of bitmaps that are no longer shown, so a later load of the same size and
 * configuration can draw into one instead of allocating a new one.
 */
public class BitmapPool {
    private final long maxBytes;
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private long bytes;

    public BitmapPool(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    /**
     * A cleared pooled bitmap of this size and configuration, or a new one.
     */
    public synchronized Bitmap get(int width, int height, Bitmap.Config config) {
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                bitmaps.remove(i);
                bytes -= bitmap.getAllocationByteCount();
                bitmap.eraseColor(Color.TRANSPARENT);
                return bitmap;
            }
        }
        return Bitmap.createBitmap(width, height, config);
    }

    /**
     * Keeps a mutable bitmap for reuse; the oldest ones are recycled when the pool is full.
     */
    public synchronized void put(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || bitmap.getAllocationByteCount() > maxBytes) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return;
        }
        bitmaps.add(bitmap);
        bytes += bitmap.getAllocationByteCount();
        while (bytes > maxBytes) {
            Bitmap oldest = bitmaps.remove(0);
            bytes -= oldest.getAllocationByteCount();
            oldest.recycle();
        }
    }
}
