/*
 * Glide target that shows album artwork on a rotating view and feeds its colour to a companion
 * effect view. While loading it keeps any current image, or a default album picture chosen by the
 * player's effect mode, and hides the shadow. A valid result sets the bitmap, the artwork colour
 * and the shadow; a failure falls back to the default picture and the effect view's default
 * colour.
 */
package image;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import artwork.ArtworkResult;

import com.prisario.music.view.RotationalView;
import com.prisario.music.view.effect.EffectView;

import music.mp3.audioplayer.R;

import app.album.PlayContentFragment;

import util.AppLog;

public class CircleViewTarget extends ViewTarget<RotationalView, ArtworkResult> {
    private EffectView effectView;
    private PlayContentFragment playerState;
    public CircleViewTarget(RotationalView view, EffectView effectView, PlayContentFragment playerState) {
        super(view);
        this.effectView = effectView;
        this.playerState = playerState;
    }


    private int getDefaultAlbumRes() {

        // Effect mode -1 selects the first default album drawable; any other mode selects the
        // second.
        return playerState.getEffectMode() == -1 ? R.drawable.default_music_play_album : R.drawable.default_music_play_album_2;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (AppLog.DEBUG) Log.e("CircleViewTarget", "onLoadFailed:");
        getView().setImageResource(getDefaultAlbumRes());
        // Switches the effect view back to its default colour, since no artwork colour is
        // available.
        effectView.setEnabledDefaultColor(true);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        // The default picture is set only when the view is empty, so the previous cover stays
        // visible while a new one loads.
        if (getView().getDrawable() == null) {
            getView().setImageResource(getDefaultAlbumRes());
        }
        effectView.setEffectDrawable(playerState.getEffectMode());
        // The shadow stays off until a valid artwork arrives in onResourceReady.
        getView().setShowShadow(false);
    }

    @Override
    public void onResourceReady(ArtworkResult resource, Transition<? super ArtworkResult> transition) {
        if (AppLog.DEBUG) Log.e("CircleViewTarget", "onResourceReady:");
        // An invalid result changes nothing, so the view keeps the image and default colour set
        // when loading began.
        if (resource.isValid()) {
            getView().setImageDrawable(new BitmapDrawable(effectView.getResources(), resource.getBitmap()));
            effectView.setEnabledDefaultColor(false);
            effectView.setColor(resource.getColor());
            getView().setShowShadow(true);
        }

    }
}
