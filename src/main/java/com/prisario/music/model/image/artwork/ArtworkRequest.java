package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * What the artwork dialog changes the artwork of: a song or a set, with the artwork it had when
 * the dialog opened.
 */
public abstract class ArtworkRequest implements Parcelable {
    private final boolean saveRequired;
    private final String originalPath;

    ArtworkRequest(boolean saveRequired, String originalPath) {
        this.saveRequired = saveRequired;
        this.originalPath = originalPath;
    }

    ArtworkRequest(Parcel in) {
        saveRequired = in.readByte() != 0;
        originalPath = in.readString();
    }

    public static ArtworkRequest create(Music music) {
        return new MusicArtworkRequest(music);
    }

    public static ArtworkRequest create(MusicSet musicSet) {
        return new MusicSetArtworkRequest(musicSet);
    }

    public boolean isMusic() {
        return this instanceof MusicArtworkRequest;
    }

    public boolean isMusicSet() {
        return this instanceof MusicSetArtworkRequest;
    }

    /**
     * The words of the web image search for the artwork.
     */
    public abstract String getSearchKeyword();

    /**
     * False when the new artwork is only announced, because the item is not stored in the library.
     */
    public boolean isSaveRequired() {
        return saveRequired;
    }

    /**
     * The artwork path saved before the change, or null.
     */
    public String getOriginalPath() {
        return originalPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (saveRequired ? 1 : 0));
        dest.writeString(originalPath);
    }
}
