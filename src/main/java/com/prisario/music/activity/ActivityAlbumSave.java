/*
 * Saves a cover picture as a PNG in the shared Pictures folder and reports the outcome in a toast.
 * open turns the drawable shown on the play page into a bitmap, parks it in ArgumentStore and
 * starts this activity with the song. parseIntent picks both up and hands the work to a background
 * task. That task falls back to readArtwork when no bitmap came over, names the file with
 * createName and writes it with save, while the activity itself closes with no transition.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.RotationalView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import data.BackgroundTask;
import music.mp3.audioplayer.R;
import util.AppLog;
import util.ArgumentStore;
import util.ToastUtil;

/**
 * Saves the cover shown on the play page, or else the song's own artwork, as a PNG in the
 * Pictures folder and tells where. It has no screen: it starts the saving and closes at once.
 */
public class ActivityAlbumSave extends BaseActivity {
    private static final String TAG = "ActivityAlbumSave";
    private static final String KEY_MUSIC = "KEY_MUSIC";
    /**
     * Key for the bitmap parked in ArgumentStore between open and parseIntent; both sides must use
     * the same key.
     */
    private static final String KEY_BITMAP = "ActivityAlbumSave_BITMAP";

    /**
     * Call it while albumImage is laid out: its width and height are the fallback size when the
     * drawable has none of its own. A null drawable parks null, which sends parseIntent to the
     * song's own artwork.
     */
    public static void open(Activity activity, RotationalView albumImage, Music music) {
        // The shown picture is too large for the intent, so it is handed over in memory.
        ArgumentStore.put(KEY_BITMAP, toBitmap(albumImage.getDrawable(), albumImage.getWidth(), albumImage.getHeight()));
        Intent intent = new Intent(activity, ActivityAlbumSave.class);
        intent.putExtra(KEY_MUSIC, music);
        activity.startActivity(intent);
    }

    /**
     * A BitmapDrawable hands back its own bitmap without drawing. Any other drawable is drawn into
     * a new ARGB bitmap at its intrinsic size, or at the view's size where the intrinsic one is 0
     * or less (a colour drawable reports -1). A resulting size of 0 or less gives null.
     */
    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing a copy made from the constant state means setBounds changes only the copy, so
        // the bounds of the drawable still shown in the view stay as they were.
        Drawable copy = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable() : drawable;
        copy.setBounds(0, 0, w, h);
        copy.draw(canvas);
        return bitmap;
    }

    /**
     * Starts the saving and returns true, so the screen closes before it shows anything.
     */
    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        final Bitmap shown = (Bitmap) ArgumentStore.get(KEY_BITMAP, true);
        final Music music = getIntent().getParcelableExtra(KEY_MUSIC);
        // The application context is used because the background task outlives this activity,
        // which closes as soon as parseIntent returns.
        final Context context = getApplicationContext();
        BackgroundTask.execute(() -> {
            Bitmap bitmap = shown != null ? shown : readArtwork(music);
            // A null bitmap, whether none was parked or the artwork failed to decode, skips save,
            // so location stays null and the failure toast shows.
            String location = bitmap == null ? null : save(context, bitmap, createName(music));
            if (location == null) {
                ToastUtil.show(context, R.string.album_save_failed);
            } else {
                ToastUtil.showText(context, context.getString(R.string.album_save_done, location));
            }
        });
        return true;
    }

    @Override
    protected int getLayoutId() {
        // Never inflated: parseIntent closes the screen first.
        return 0;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The picture chosen for the song, or else the one inside the file.
     */
    private static Bitmap readArtwork(Music music) {
        if (music == null) {
            return null;
        }
        // A stored artwork path counts only if it names an existing file; when decoding that file
        // fails, null comes back without trying the embedded picture.
        if (music.getArtworkPath() != null && new File(music.getArtworkPath()).isFile()) {
            return BitmapFactory.decodeFile(music.getArtworkPath());
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(music.getPath());
            byte[] picture = retriever.getEmbeddedPicture();
            return picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (RuntimeException e) {
            AppLog.logError(TAG, e);
            return null;
        } finally {
            // release is guarded on its own so that an error there is only logged and the bitmap
            // or null from above still returns.
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                AppLog.logError(TAG, e);
            }
        }
    }

    private static String createName(Music music) {
        // Characters not allowed in file names become underscores, and the milliseconds keep
        // repeated saves apart: the title "A/B: C" gives "A_B_ C", then "_", the current
        // milliseconds and ".png". A null song or title gives "cover".
        String title = music == null || music.getTitle() == null ? "cover" : music.getTitle().replaceAll("[\\\\/:*?\"<>|]", "_");
        return title + "_" + System.currentTimeMillis() + ".png";
    }

    /**
     * Writes the PNG into Pictures: through the media store from Android 10, as a file before.
     *
     * @return where it went, or null when it failed
     */
    private static String save(Context context, Bitmap bitmap, String name) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                // IS_PENDING 1 hides the entry from other apps while the bytes are written; it is
                // set back to 0 only after the write succeeds.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return null;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        throw new IOException("could not write " + uri);
                    }
                } catch (IOException | RuntimeException e) {
                    // A failed write deletes the half-made entry so no empty picture stays in the
                    // store; the rethrow reaches the outer catch, which logs and returns null.
                    resolver.delete(uri, null, null);
                    throw e;
                }
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
                return Environment.DIRECTORY_PICTURES + "/" + name;
            }
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // mkdirs runs only when the folder is missing; if it can't be made, null leads to the
            // failure toast.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                return null;
            }
            File file = new File(folder, name);
            try (OutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("could not write " + file);
                }
            }
            // The scan makes the new file appear in the media store, which the Android 10 path
            // gets by inserting into it directly.
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            AppLog.logError(TAG, e);
            return null;
        }
    }
}
