/*
 * Holds one entry shown by the lyric file browser. The name is taken from the path when the entry
 * is built, and the Parcel constructor and writeToParcel carry the four fields across a Parcel in
 * one fixed order.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import app.media.LyricItem;

/**
 * A file or folder shown by the lyric file browser. The depth counts the folders below the
 * browser's root, which has depth 0.
 */
public class LyricFile implements Parcelable, LyricItem {
    private String name;
    private String path;
    private boolean directory;
    private int depth;

    public LyricFile(String path, boolean directory, int depth) {
        this.path = path;
        // The last part of the path, e.g. "/sdcard/Lyrics/song.lrc" gives "song.lrc"; setPath
        // leaves the name as it is.
        this.name = new File(path).getName();
        this.directory = directory;
        this.depth = depth;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    protected LyricFile(Parcel in) {
        name = in.readString();
        path = in.readString();
        // The flag travels as an int, 1 for a folder and 0 for a file.
        directory = in.readInt() != 0;
        depth = in.readInt();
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

    /**
     * The folder that holds this file.
     */
    public String getDirectory() {
        // E.g. "/sdcard/Lyrics/song.lrc" gives "/sdcard/Lyrics"; a path without a separator gives
        // null.
        return new File(path).getParent();
    }

    public boolean isDirectory() {
        return directory;
    }

    public int getDepth() {
        return depth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(directory ? 1 : 0);
        dest.writeInt(depth);
    }

    public static final Creator<LyricFile> CREATOR = new Creator<LyricFile>() {
        @Override
        public LyricFile createFromParcel(Parcel in) {
            return new LyricFile(in);
        }

        @Override
        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };
}
