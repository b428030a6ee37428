/*
 * Glide target that hands one music set's artwork bitmap to ArtworkStore for saving. Whichever
 * callback fires first (ready, failed or cleared) makes the single save call, with null as the
 * bitmap for failure or clear. Any later callback is ignored.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.prisario.music.entity.MusicSet;

import store.ArtworkStore;

import utils.AppContext;

public class MusicSetBitmapTarget extends CustomTarget<Bitmap> {
    private final MusicSet musicSet;
    /**
     * Set by the first callback, so the store sees at most one save for this set.
     */
    private boolean saved;

    public MusicSetBitmapTarget(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // A failed load still reaches the store, with a null bitmap.
        onResourceReady(null, null);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (saved) {
            return;
        }
        saved = true;
        ArtworkStore.saveMusicSetArtwork(AppContext.getInstance().getApplication(), musicSet, resource);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // Clearing before a result also makes the single save call with null; clearing after a
        // save does nothing.
        onResourceReady(null, null);
    }

}
