package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A list of songs: a built-in list, a playlist, or one album, artist, genre or folder. The id
 * tells which (see the id table of the project); the albums, artists, genres and folders share
 * their type's id and are told apart by name.
 */
public class MusicSet implements Parcelable {
    private int id;
    private String name;
    /**
     * For an album opened from an artist, the artist's name; otherwise null.
     */
    private String path;
    private long albumId;
    private int songCount;
    private int sort;
    private String artworkPath;

    public MusicSet() {
    }

    public MusicSet(int id) {
        this.id = id;
    }

    protected MusicSet(Parcel in) {
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        albumId = in.readLong();
        songCount = in.readInt();
        sort = in.readInt();
        artworkPath = in.readString();
    }

    /**
     * The set of all songs, id -1.
     */
    public static MusicSet createAllMusicSet() {
        return new MusicSet(-1);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * A picture chosen for this set, or null.
     */
    public String getArtworkPath() {
        return artworkPath;
    }

    public void setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
    }

    public void copyFrom(MusicSet other) {
        id = other.id;
        name = other.name;
        path = other.path;
        albumId = other.albumId;
        songCount = other.songCount;
        sort = other.sort;
        artworkPath = other.artworkPath;
    }

    /**
     * Albums, artists, genres and folders share one id per type, so their name (and, for an
     * artist's album, the artist) is part of the identity.
     */
    private static boolean isNamedType(int id) {
        return id == -4 || id == -5 || id == -6 || id == -8;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MusicSet)) {
            return false;
        }
        MusicSet other = (MusicSet) o;
        if (other.id != id) {
            return false;
        }
        return !isNamedType(id) || (TextUtils.equals(name, other.name) && TextUtils.equals(path, other.path));
    }

    @Override
    public int hashCode() {
        return isNamedType(id) && name != null ? 31 * id + name.hashCode() : id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(albumId);
        dest.writeInt(songCount);
        dest.writeInt(sort);
        dest.writeString(artworkPath);
    }

    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            return new MusicSet(in);
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };
}
