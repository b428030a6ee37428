package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.Music;

/**
 * An artwork change for one song. Songs outside the library (no id) are not saved.
 */
public class MusicArtworkRequest extends ArtworkRequest {
    private final Music music;

    MusicArtworkRequest(Music music) {
        super(music.getId() > 0, music.getArtworkPath());
        this.music = music;
    }

    private MusicArtworkRequest(Parcel in) {
        super(in);
        music = in.readParcelable(Music.class.getClassLoader());
    }

    public Music getMusic() {
        return music;
    }

    /**
     * "artist title", or the title alone for a song without an artist.
     */
    @Override
    public String getSearchKeyword() {
        return music.hasArtist() ? music.getArtist() + " " + music.getTitle() : music.getTitle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(music, flags);
    }

    public static final Parcelable.Creator<MusicArtworkRequest> CREATOR = new Parcelable.Creator<MusicArtworkRequest>() {
        @Override
        public MusicArtworkRequest createFromParcel(Parcel in) {
            return new MusicArtworkRequest(in);
        }

        @Override
        public MusicArtworkRequest[] newArray(int size) {
            return new MusicArtworkRequest[size];
        }
    };
}
