package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * One song of the library. The id is the song's row id in the media library; -1 marks the empty
 * placeholder. Two songs are equal when their ids are equal.
 */
public class Music implements Parcelable {
    private int id = -1;
    private String path;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    private String genre;
    private String folder;
    private int duration;
    private long size;
    private long date;
    private String artworkPath;
    private String lyricPath;
    private int lyricOffset;
    private boolean favorite;
    private int playCount;
    private long lastPlayed;
    private boolean hidden;
    private int bitrate = -1;
    private int sampleRate = -1;
    private int musicSetId;

    public Music() {
    }

    protected Music(Parcel in) {
        id = in.readInt();
        path = in.readString();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        albumId = in.readLong();
        genre = in.readString();
        folder = in.readString();
        duration = in.readInt();
        size = in.readLong();
        date = in.readLong();
        artworkPath = in.readString();
        lyricPath = in.readString();
        lyricOffset = in.readInt();
        favorite = in.readInt() != 0;
        playCount = in.readInt();
        lastPlayed = in.readLong();
        hidden = in.readInt() != 0;
        bitrate = in.readInt();
        sampleRate = in.readInt();
        musicSetId = in.readInt();
    }

    /**
     * A placeholder for "no song", with id -1.
     */
    public static Music createEmpty() {
        return new Music();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * False when the artist is empty or the media library's "unknown" value.
     */
    public boolean hasArtist() {
        return !TextUtils.isEmpty(artist) && !MediaStore.UNKNOWN_STRING.equals(artist);
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * The path of the folder that holds the song.
     */
    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * Length in milliseconds.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * File size in bytes.
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * When the song was added to the media library, in milliseconds.
     */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * A picture chosen for this song, or null for the picture in the file or album.
     */
    public String getArtworkPath() {
        return artworkPath;
    }

    public void setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
    }

    /**
     * The lyric file of the song. Null, or a value starting with "NONE", means no lyric.
     */
    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    /**
     * Shift of the lyric against the song, in milliseconds.
     */
    public int getLyricOffset() {
        return lyricOffset;
    }

    public void setLyricOffset(int lyricOffset) {
        this.lyricOffset = lyricOffset;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    /**
     * When the song last started playing, in milliseconds; 0 = never.
     */
    public long getLastPlayed() {
        return lastPlayed;
    }

    public void setLastPlayed(long lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    /**
     * True for a song of a hidden folder.
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Bits per second; -1 until it has been read from the file.
     */
    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Samples per second; -1 until it has been read from the file.
     */
    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Tags the song with the set it was added to. Set 1 is the favourites, so the song becomes a
     * favourite.
     */
    public void setMusicSetId(int musicSetId) {
        this.musicSetId = musicSetId;
        if (musicSetId == 1) {
            favorite = true;
        }
    }

    /**
     * A real song that can be shown and sought: not the placeholder, with a path and a length.
     */
    public boolean isValid() {
        return id != -1 && !TextUtils.isEmpty(path) && duration > 0;
    }

    /**
     * Whether the file is still there to be played.
     */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Music && ((Music) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(albumId);
        dest.writeString(genre);
        dest.writeString(folder);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeLong(date);
        dest.writeString(artworkPath);
        dest.writeString(lyricPath);
        dest.writeInt(lyricOffset);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(playCount);
        dest.writeLong(lastPlayed);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(bitrate);
        dest.writeInt(sampleRate);
        dest.writeInt(musicSetId);
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
