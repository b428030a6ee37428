package image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.music.entity.MusicSet;

import store.ArtworkStore;

import utils.AppContext;

/**
 * Saves a music set's artwork at most once; the saved flag makes every later call return
 * immediately.
 */
public class MusicSetBitmapTarget extends a3.c_2<Bitmap> {
    private final MusicSet musicSet;
    private boolean saved;

    public MusicSetBitmapTarget(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    @Override
    public void d(Drawable errorDrawable) {
        // Passes a null bitmap on, so whichever call arrives first, even without an image, decides
        // what is saved.
        c(null, null);
    }

    @Override
    public void c(Bitmap resource, b3.b_2<? super Bitmap> transition) {
        if (saved) {
            return;
        }
        saved = true;
        ArtworkStore.saveMusicSetArtwork(AppContext.getInstance().getApplication(), musicSet, resource);
    }

    @Override
    public void j(Drawable placeholder) {
        c(null, null);
    }

}
