/*
 * Colour theme whose background is a picture. ThemeBitmaps loads it twice, once at the configured
 * size and once at 80 as a blurred copy, and the blurred copy's dominant colour (white as
 * fallback) becomes the picture colour. isAvailable loads whatever is still missing, while
 * loadBitmap always reloads. Identity rests on path alone: equals, hashCode and the parcel all use
 * only path, so a theme read from a parcel needs its bitmaps and colours loaded again. copy
 * duplicates the settings and can share the loaded bitmaps.
 */
package com.prisario.music.model.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;

import app.theme.ColorTheme;
import app.theme.ThemeBitmaps;
import app.theme.ThemeDrawable;

import image.MusicImageLoader;

import music.mp3.audioplayer.R;

import util.ColorHelper;
import util.MusicUtils;

public class PictureColorTheme extends ColorTheme implements Parcelable {

    private Bitmap bitmap;
    private String thumbPath;
    private String path;
    private int size = 0;
    /**
     * Semi-transparent black (alpha 0x33, about 20%) laid over the picture by ThemeDrawable.
     */
    private int tintColor = 0x33000000;
    /**
     * Dominant colour of the blurred picture; it stays -1 until a bitmap load runs.
     */
    private int themeColor = -1;
    private Bitmap blurBitmap;
    /**
     * While set, the theme colour is the base one and not the picture's.
     */
    private boolean useDefault;

    public static int TYPE_SKIN = 2;
    public static int TYPE_LOCAL = 3;
    public static int TYPE_HTTP = 4;

    public PictureColorTheme(int id, int presetThemeColor, int presetAccentColor, String thumbPath, String path) {
        super(id, false, presetThemeColor, presetAccentColor);
        // Bundled skin thumbnails get the Android asset URL prefix, so the image loader reads them
        // from the APK assets.
        this.thumbPath = thumbPath.startsWith("skin") ? "file:///android_asset/" + thumbPath : thumbPath;
        this.path = path;
        // Only the theme with id -1 keeps the dark tint; every other picture theme is drawn
        // untinted.
        tintColor = id == -1 ? 0x33000000 : 0;
    }

    @Override
    public boolean isAvailable(Context context) {
        if (this.bitmap == null) {
            this.bitmap = ThemeBitmaps.loadBlurredBackground(context, this, size);
        }
        if (this.blurBitmap == null) {
            // The picture colour is worked out only when the blurred bitmap is loaded, so an
            // existing blurBitmap keeps its old colour.
            this.blurBitmap = ThemeBitmaps.loadBlurredBackground(context, this, 80);
            this.themeColor = ThemeBitmaps.getDominantColor(blurBitmap, Color.WHITE);
        }
        return bitmap != null && blurBitmap != null;
    }

    @Override
    public int getType() {
        // The path prefix decides the source: "skin" for bundled, "http" for remote, and anything
        // else is taken as a local file.
        return path.startsWith("skin") ? TYPE_SKIN : (path.startsWith("http") ? TYPE_HTTP : TYPE_LOCAL);
    }

    @Override
    public boolean isDarkText() {
        return ColorHelper.isValidColor(themeColor);
    }

    @Override
    public boolean isDarkTheme() {
        return true;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return new ThemeDrawable(bitmap, tintColor);
    }

    @Override
    public Drawable getBlurBackgroundDrawable() {
        return new ThemeDrawable(blurBitmap, tintColor);
    }

    @Override
    public int getLeftMenuTextColor() {
        return Color.WHITE;
    }

    @Override
    public int getCardColor() {
        if (ColorHelper.isValidColor(themeColor)) {
            return themeColor;
        }
        // When the picture colour is not usable, the card colour puts black at 30% alpha or more
        // (at least 77 of 255), or the tint's alpha if higher, over that colour.
        return ColorUtils.compositeColors(Color.argb(Math.max(Color.alpha(tintColor), 77), 0, 0, 0), themeColor);
    }

    @Override
    public String getImagePath() {
        return path;
    }

    @Override
    public int getSelectBoxColor() {
        return 0xFFD4D4D4;
    }

    @Override
    public int getSettingBackgroundColor() {
        return 0;
    }

    @Override
    public int getBackgroundColor() {
        return 0x1A000000;
    }

    @Override
    public boolean isPopupDark() {
        return true;
    }

    /**
     * Loads both bitmaps again from the current path and size, and takes the picture colour
     * from the blurred one. It blocks, so it runs off the main thread.
     */
    public void loadBitmap(Context context) {
        bitmap = ThemeBitmaps.loadBlurredBackground(context, this, size);
        blurBitmap = ThemeBitmaps.loadBlurredBackground(context, this, 80);
        themeColor = ThemeBitmaps.getDominantColor(blurBitmap, Color.WHITE);
    }

    @Override
    public int getThemeColor() {
        // Falls back to the base theme colour when useDefault is set or the picture colour is not
        // usable.
        return !useDefault && ColorHelper.isValidColor(themeColor) ? themeColor : super.getThemeColor();
    }

    public void setUseDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getSize() {
        return size;
    }

    public int getTintColor() {
        return tintColor;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isLightStyle() {
        return false;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public void applyBackground(ImageView imageView) {
        // Shows the thumbnail, not the full picture, with a default drawable as placeholder.
        MusicImageLoader.loadImageUrl(imageView, thumbPath, R.drawable.default_pic_v);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, so a subclass instance never equals a PictureColorTheme even with the
        // same path.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PictureColorTheme that = (PictureColorTheme) o;
        return MusicUtils.isEqual(path, that.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * The copy does not take useDefault, so it starts out using the picture colour. Without
     * fetchBitmap both bitmaps stay null, and isAvailable on the copy will load them again.
     */
    public PictureColorTheme copy(boolean fetchBitmap) {
        PictureColorTheme theme = new PictureColorTheme();
        theme.thumbPath = thumbPath;
        theme.path = path;
        theme.size = size;
        theme.tintColor = tintColor;

        theme.themeId = themeId;
        theme.defaultColor = defaultColor;
        theme.accentColor = accentColor;
        theme.presetAccentColor = presetAccentColor;
        theme.presetThemeColor = presetThemeColor;
        theme.isActivityWhite = isActivityWhite;
        theme.themeColor = themeColor;

        if (fetchBitmap) {
            theme.bitmap = bitmap;
            theme.blurBitmap = blurBitmap;
        }
        return theme;
    }

    /**
     * Only the path comes back from the parcel; thumbPath, size, tint and colours keep their field
     * defaults.
     */
    protected PictureColorTheme(Parcel in) {
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<PictureColorTheme> CREATOR = new Creator<PictureColorTheme>() {
        @Override
        public PictureColorTheme createFromParcel(Parcel in) {
            return new PictureColorTheme(in);
        }

        @Override
        public PictureColorTheme[] newArray(int size) {
            return new PictureColorTheme[size];
        }
    };

    /**
     * Leaves path and thumbPath null; copy fills them right after.
     */
    public PictureColorTheme() {
    }

    @Override
    public String toString() {
        return "PictureColorTheme{" +
                "id=" + themeId +
                ", isActivityWhite=" + isActivityWhite +
                ", presetThemeColor=" + presetThemeColor +
                ", thumbPath='" + thumbPath + '\'' +
                ", path='" + path + '\'' +
                ", mBitmap=" + bitmap +
                ", mBlurBitmap=" + blurBitmap +
                '}';
    }
}
