package loader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.request.target.ViewTarget;
import com.prisario.music.entity.Music;
import com.prisario.music.view.RotationalView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

import artwork.ArtworkGlideModule;
import artwork.ArtworkResult;
import artwork.ArtworkUtils;
import data.BackgroundTask;

/**
 * Loads the play screen's cover: the song's artwork decoded at about the screen's width, with
 * its main colour for the effect view. Only the latest load of a view is delivered.
 */
public class AlbumImageLoader {
    // Main thread only: the token of each view's latest load, and the views showing a cover.
    private static final Map<View, Object> LOADS = new WeakHashMap<>();
    private static final Map<View, Boolean> LOADED = new WeakHashMap<>();

    /**
     * Call on the main thread. The target gets onLoadStarted now, then onResourceReady or
     * onLoadFailed on the main thread.
     */
    public static void load(final Activity activity, final Music music, final ViewTarget<RotationalView, ArtworkResult> target) {
        if (ArtworkUtils.isInvalidContext(activity)) {
            return;
        }
        final View view = target.getView();
        final Object token = new Object();
        LOADS.put(view, token);
        LOADED.remove(view);
        target.onLoadStarted(null);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final int size = Math.min(metrics.widthPixels, metrics.heightPixels);
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = music == null ? null : decode(activity, music, size);
                final ArtworkResult result = bitmap == null ? null : new ArtworkResult(bitmap, getMainColor(bitmap));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A newer load of the same view, or a closed screen, drops this result.
                        if (LOADS.get(view) != token || ArtworkUtils.isInvalidContext(activity)) {
                            return;
                        }
                        LOADS.remove(view);
                        if (result == null) {
                            target.onLoadFailed(null);
                        } else {
                            LOADED.put(view, Boolean.TRUE);
                            target.onResourceReady(result, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * True when the view shows a cover delivered by {@link #load}, not a default picture.
     */
    public static boolean hasImage(ImageView imageView) {
        return LOADED.get(imageView) != null && imageView.getDrawable() != null;
    }

    private static Bitmap decode(Activity activity, Music music, int size) {
        byte[] data;
        try (InputStream in = ArtworkGlideModule.openMusicArtwork(activity, music)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * The vivid colour of the cover, else its most common one.
     */
    private static int getMainColor(Bitmap bitmap) {
        Palette palette = Palette.from(bitmap).generate();
        return palette.getVibrantColor(palette.getDominantColor(Color.WHITE));
    }
}
