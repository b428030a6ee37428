/*
 * Glide entry points for music and music-set artwork in list rows, the blurred player background
 * and bitmaps for other targets. Each call checks the view's context with ArtworkUtils first and
 * returns without loading if it is invalid. Artwork URLs come from ArtworkUtils, default icons
 * come from MusicIconRes, and blurring uses the shared 40-radius BlurTransformationKey.
 */
package image;

import com.bumptech.glide.request.target.Target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import artwork.ArtworkUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.Request;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.SkinImageView;

import music.mp3.audioplayer.R;

import app.theme.ThemeManager;
import util.ScreenUtil;

public class MusicImageLoader {

    /**
     * Any Glide Request stored in the view's tag gets clear() called before the resource is
     * set; other tags are left alone.
     */
    public static void setImageResourceAndClear(ImageView imageView, int res) {
        // Clearing the pending request stops a later Glide result from overwriting the resource
        // set below.
        if (imageView.getTag() != null) {
            if (imageView.getTag() instanceof Request) {
                Request request = (Request) imageView.getTag();
                request.clear();
            }
        }
        imageView.setImageResource(res);
    }
    public static void loadMusicImage(ImageView imageView, Music music) {
        loadMusicImageRes(imageView, music, R.drawable.vector_icon_music);

    }
    public static void loadMusicImageRes(ImageView imageView, Music music, int defaultIconResId) {
        loadImageUrl(imageView, ArtworkUtils.getMusicImageUrl(music), defaultIconResId);

    }
    public static void loadMusicSetImage(ImageView imageView, MusicSet musicSet, int defaultIconResId) {
        loadImageUrl(imageView, ArtworkUtils.getMusicSetImageUrl(musicSet), defaultIconResId);

    }

    /**
     * The default icon serves as both placeholder and error image, so loading and failure look the
     * same.
     */
    public static void loadImageUrl(ImageView imageView, String imageUrl, int defaultIconResId) {
        Context context = imageView.getContext();
        if (ArtworkUtils.isInvalidContext(context)) return;
        //加载失败、加载中的图片是一样的。
        RequestBuilder<?> requestBuilder;
        // URLs ending in "gif" load as animated GIFs with no crop; others, including a null URL,
        // load as bitmaps with centerCrop.
        if (imageUrl != null && imageUrl.endsWith("gif")) {
            requestBuilder = Glide.with(context).asGif()
                    .load(imageUrl)
                    .placeholder(defaultIconResId)
                    .error(defaultIconResId);
        } else {
            requestBuilder = Glide.with(context).load(imageUrl)
                    .placeholder(defaultIconResId)
                    .error(defaultIconResId)
                    .centerCrop();
        }
        // Loading into the view replaces any earlier Glide request for the same view.
        requestBuilder.into(imageView);
    }

    /**
     * Shows the default icon through a Glide request rather than setImageResource, so an earlier
     * request on the view is replaced and cannot overwrite the icon later.
     */
    public static void loadPlaceholder(ImageView imageView, int defaultIconResId) {
        Context context = imageView.getContext();
        if (ArtworkUtils.isInvalidContext(context)) {
            return;
        }
        // A theme background is added only when the view has none, so a background set by the
        // caller is kept.
        if (imageView.getBackground() == null) {
            imageView.setBackgroundColor(ThemeManager.getInstance().getCurrentTheme().getBackgroundColor());
        }
        Glide.with(context).asBitmap()
                .load("")
                .placeholder(defaultIconResId)
                .error(defaultIconResId)
                .centerCrop()
                .into(imageView);
    }


    public static void loadBlurredMusicCover(SkinImageView imageView, Music music) {
        if (ArtworkUtils.isInvalidContext(imageView.getContext())) return;
        // The bitmap is decoded at a seventh of the screen width and a tenth of its height, so on
        // a 1080x1920 screen the blur runs on 154x192.
        Glide.with(imageView.getContext()).asBitmap()
                .load(ArtworkUtils.getMusicImageUrl(music))
                .override(ScreenUtil.getScreenWidth(imageView.getContext()) / 7, ScreenUtil.getScreenHeight(imageView.getContext()) / 10)
                .placeholder(imageView.getDrawable())
                .format(DecodeFormat.PREFER_ARGB_8888)
                .error(new ColorDrawable(Color.TRANSPARENT))
                .transform(BlurTransformationKey.DEFAULT)
                .into(imageView);
    }



    /**
     * The icon is always the all-music icon for set id -1.
     */
    public static void loadMusicImageWithBackground(ImageView imageView, Music music, int exceptionId) {
        int iconId = MusicIconRes.getMusicSetIcon(-1);
        imageView.setBackgroundColor(ThemeManager.getInstance().getCurrentTheme().getBackgroundColor());
        loadMusicImageRes(imageView, music, iconId);

    }

    public static void loadMusicSetImageWithBackground(ImageView imageView, MusicSet set, int type) {
        // A type of 5 is passed as isFile, which the icon mapping accepts alongside the set id.
        int iconId = MusicIconRes.getMusicSetIconResId(set.getId(), type == 5);
        imageView.setBackgroundColor(ThemeManager.getInstance().getCurrentTheme().getBackgroundColor());
        loadMusicSetImage(imageView, set, iconId);
    }

    /**
     * Same small, blurred decode as loadBlurredMusicCover but with no placeholder, delivered
     * through BitmapImageTarget, whose empty loading callback leaves the current image in place.
     */
    public static void loadMusicCoverTarget(SkinImageView imageView, Music music) {
        if (ArtworkUtils.isInvalidContext(imageView.getContext())) return;
        Glide.with(imageView.getContext()).asBitmap()
                .load(ArtworkUtils.getMusicImageUrl(music))
                .override(ScreenUtil.getScreenWidth(imageView.getContext()) / 7, ScreenUtil.getScreenHeight(imageView.getContext()) / 10)
                .error(new ColorDrawable(Color.TRANSPARENT))
                .transform(BlurTransformationKey.DEFAULT)
                .into(new BitmapImageTarget(imageView));

    }

    /**
     * The set artwork is decoded centre-cropped to a square of length by length pixels and given
     * to the caller's target.
     */
    public static void loadMusicSetBitmap(Context context, Target<Bitmap> target, MusicSet musicSet, final int length) {
        if (ArtworkUtils.isInvalidContext(context)) return;
        Glide.with(context).asBitmap()
                .load(ArtworkUtils.getMusicSetImageUrl(musicSet))
                .override(length, length)
                .centerCrop()
                .into(target);

    }


}
