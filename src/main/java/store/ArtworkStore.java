package store;

import android.content.Context;
import android.graphics.Bitmap;

import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import data.BackgroundTask;
import data.MusicManager;
import util.AppLog;

/**
 * Keeps artwork pictures made by the app in its own files folder and records them through
 * MusicManager.
 */
public class ArtworkStore {

    /**
     * Writes the set's artwork as a JPEG file and makes it the set's artwork. A null bitmap
     * clears the set's artwork and deletes the file once nothing uses it.
     */
    public static void saveMusicSetArtwork(Context context, final MusicSet musicSet, Bitmap bitmap) {
        File dir = new File(context.getFilesDir(), "artwork");
        final File file = new File(dir, "set_" + musicSet.getId() + "_"
                + Integer.toHexString(String.valueOf(musicSet.getName()).hashCode()) + ".jpg");
        String path = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            // Written here, while the bitmap is surely still alive.
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    path = file.getPath();
                }
            } catch (IOException e) {
                AppLog.logError("ArtworkStore", e);
            }
        }
        final String artworkPath = path;
        // The database is not touched on the main thread.
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                MusicManager.getInstance().updateMusicSetArtwork(musicSet, artworkPath, false);
                if (artworkPath == null && file.exists() && !MusicManager.getInstance().isArtworkInUse(file.getPath())) {
                    file.delete();
                }
            }
        });
    }
}
