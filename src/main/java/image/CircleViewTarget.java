package image;

import com.bumptech.glide.request.target.ViewTarget;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import artwork.ArtworkResult;

import com.prisario.music.view.RotationalView;
import com.prisario.music.view.effect.EffectView;

import music.mp3.audioplayer.R;

import app.album.PlayContentFragment;

import util.AppLog;

/**
 * Shows artwork on a RotationalView and drives the EffectView colour from the artwork result.
 */
public class CircleViewTarget extends j_2<RotationalView, ArtworkResult> {
    private EffectView effectView;
    private PlayContentFragment playerState;
    public CircleViewTarget(RotationalView view, EffectView ev, PlayContentFragment viewHolder) {
        super(view);
        effectView = ev;
        this.playerState = viewHolder;
    }


    private int getDefaultAlbumRes() {

        // Effect mode -1 picks the first default album image; any other mode picks the second.
        return playerState.getEffectMode() == -1 ? R.drawable.default_music_play_album : R.drawable.default_music_play_album_2;
    }

    @Override
    public void d(Drawable errorDrawable) {
        if (AppLog.enabled) Log.e("CircleViewTarget", "onLoadFailed:");
        h().setImageDrawable(getDefaultAlbumRes());
        effectView.setEnabledDefaultColor(true);
    }

    @Override
    public void g(Drawable placeholder) {
        super.g(placeholder);
        // The default image is set only when the view shows nothing yet, so a previous cover stays
        // visible.
        if (h().getDrawable() == null) {
            h().setImageDrawable(getDefaultAlbumRes());
        }
        effectView.setEffectDrawable(playerState.getEffectMode());
        // The shadow stays hidden until a valid cover arrives.
        h().setShowShadow(false);
    }

    @Override
    public void c(ArtworkResult resource, b3.b_2<? super ArtworkResult> transition) {
        if (AppLog.enabled) Log.e("CircleViewTarget", "onResourceReady:");
        // An invalid result changes nothing, leaving the current image, colour and shadow as they
        // are.
        if (resource.isValid()) {
            h().setImageDrawable(new BitmapDrawable(effectView.getResources(), resource.getBitmap()));
            effectView.setEnabledDefaultColor(false);
            effectView.setColor(resource.getColor());
            h().setShowShadow(true);
        }

    }
}
