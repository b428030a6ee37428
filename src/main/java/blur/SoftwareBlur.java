package blur;

import android.graphics.Bitmap;

/**
 * Blur in plain Java: three box-blur passes, each horizontal then vertical, which together come
 * close to a Gaussian blur. Used where RenderScript is missing or refuses the radius.
 */
public class SoftwareBlur {

    /**
     * Blurs the source. With canReuseInBitmap and a mutable source of the wanted config the
     * source itself is blurred and returned; otherwise a blurred copy in the given config is.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap, Bitmap.Config config) {
        Bitmap bitmap;
        if (canReuseInBitmap && source.isMutable() && source.getConfig() == config) {
            bitmap = source;
        } else {
            bitmap = source.copy(config, true);
            if (bitmap == null) {
                bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (radius < 1 || w == 0 || h == 0) {
            return bitmap;
        }
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int passRadius = Math.max(1, radius / 2);
        for (int i = 0; i < 3; i++) {
            // Each pass writes its rows as columns, so the second call blurs the other direction
            // and turns the image back.
            boxBlur(pixels, temp, w, h, passRadius);
            boxBlur(temp, pixels, h, w, passRadius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each row of src over 2 * radius + 1 pixels (edges repeated) and writes the row
     * into column y of dst, whose rows are h long.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius) {
        int div = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int in = src[row + Math.min(x + radius + 1, w - 1)];
                int out = src[row + Math.max(x - radius, 0)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
