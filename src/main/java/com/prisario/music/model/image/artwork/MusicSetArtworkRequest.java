package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.MusicSet;

import java.io.File;

/**
 * An artwork change for a set. Album, artist, genre and folder sets can pass the artwork on to
 * all their songs.
 */
public class MusicSetArtworkRequest extends ArtworkRequest {
    private final MusicSet musicSet;
    private boolean applyAll;

    MusicSetArtworkRequest(MusicSet musicSet) {
        super(true, musicSet.getArtworkPath());
        this.musicSet = musicSet;
    }

    private MusicSetArtworkRequest(Parcel in) {
        super(in);
        musicSet = in.readParcelable(MusicSet.class.getClassLoader());
        applyAll = in.readByte() != 0;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    /**
     * Sets whose songs belong to them by tag or place (album, artist, genre, folder); a playlist
     * only lists songs, so it keeps its artwork to itself.
     */
    public boolean canApplyAll() {
        int id = musicSet.getId();
        return id == -5 || id == -4 || id == -8 || id == -6;
    }

    public boolean isApplyAll() {
        return applyAll;
    }

    public void setApplyAll(boolean applyAll) {
        this.applyAll = applyAll;
    }

    /**
     * The set's name; for a folder, whose name is its path, the last part of it.
     */
    @Override
    public String getSearchKeyword() {
        return musicSet.getId() == -6 ? new File(musicSet.getName()).getName() : musicSet.getName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(musicSet, flags);
        dest.writeByte((byte) (applyAll ? 1 : 0));
    }

    public static final Parcelable.Creator<MusicSetArtworkRequest> CREATOR = new Parcelable.Creator<MusicSetArtworkRequest>() {
        @Override
        public MusicSetArtworkRequest createFromParcel(Parcel in) {
            return new MusicSetArtworkRequest(in);
        }

        @Override
        public MusicSetArtworkRequest[] newArray(int size) {
            return new MusicSetArtworkRequest[size];
        }
    };
}
