/*
 * Maps folders, files, lyrics, hidden items and music-set ids to drawable resource ids for list
 * icons. Built-in set ids, mostly negative, each get a fixed icon and any other id gets the
 * generic playlist icon. Named sets without artwork get one of four default icons picked from the
 * hash of their name.
 */
package image;

import music.mp3.audioplayer.R;

public class MusicIconRes {
    public static int getFolderIcon() {
        return R.drawable.vector_icon_folder;
    }
    /**
     * A hidden folder gets the extra variant of the folder icon.
     */
    public static int getFolderIconByFlag(boolean hidden) {
        return hidden ? R.drawable.vector_icon_folder_extra : R.drawable.vector_icon_folder;
    }

    public static int getHiddenFolderIcon(boolean isFile) {
        // A file gets the extra hidden-folder variant; anything else gets the item variant.
        return isFile ? R.drawable.vector_default_hidden_folder_extra : R.drawable.vector_default_hidden_folder_item;
    }
    public static int getHiddenMusicIcon() {
        return R.drawable.vector_hidden_music;

    }
    public static int getLrcIcon(boolean isDirectory) {
        // Directories in a lyrics listing show the folder icon; lyric files show the lyrics icon.
        return isDirectory ? R.drawable.vector_icon_folder : R.drawable.vector_icon_lrc;
    }
    public static int getMusicSetIcon(int musicSetId) {
        // Passes false for isFile, which does not affect the icon chosen.
        return getMusicSetIconResId(musicSetId, false);
    }
    // musicSetId values are the ids of the built-in music sets
    public static int getMusicSetIconResId(int musicSetId, boolean isFile) {
        // Id 1 is the only positive id with its own icon; every id not listed here, including user
        // playlists, ends at the playlist icon.
        if (musicSetId == -1) {
            return R.drawable.vector_icon_music;
        }
        else if (musicSetId == -5)
            return R.drawable.vector_icon_albums;
        else if (musicSetId == -4)
            return R.drawable.vector_icon_singer;
        else if (musicSetId == -8)
            return R.drawable.vector_icon_genres;
        else if (musicSetId == -6)
            return R.drawable.vector_icon_folder;
        else if (musicSetId == -16)
            return R.drawable.vector_icon_directory;
        else if (musicSetId == -14)
            return R.drawable.vector_default_hidden_folder;
        else if (musicSetId == 1)
            return R.drawable.ic_favorite;
        else if (musicSetId == -2)
            return R.drawable.ic_recentplay;
        else if (musicSetId == -3)
            return R.drawable.ic_recentadd;
        else if (musicSetId == -11)
            return R.drawable.ic_mostplay;
        else {
            return R.drawable.ic_playlist;
        }

    }

    /**
     * Same mapping as getMusicSetIconResId except that -16 has no case here, so it falls through
     * to the playlist icon.
     */
    public static int getMusicSetIconWithoutFolder(int musicSetId, boolean isFile) {
        if (musicSetId == -1) {
            return R.drawable.vector_icon_music;
        }
        else if (musicSetId == -5)
            return R.drawable.vector_icon_albums;
        else if (musicSetId == -4)
            return R.drawable.vector_icon_singer;
        else if (musicSetId == -8)
            return R.drawable.vector_icon_genres;
        else if (musicSetId == -6)
            return R.drawable.vector_icon_folder;
        else if (musicSetId == -14)
            return R.drawable.vector_default_hidden_folder;
        else if (musicSetId == 1)
            return R.drawable.ic_favorite;
        else if (musicSetId == -2)
            return R.drawable.ic_recentplay;
        else if (musicSetId == -3)
            return R.drawable.ic_recentadd;
        else if (musicSetId == -11)
            return R.drawable.ic_mostplay;
        else {
            return R.drawable.ic_playlist;
        }

    }


    /**
     * The four default set icons; getSetIcon indexes into them by name hash.
     */
    private static final int[] SET_ICONS = {R.drawable.image_set_icon_1, R.drawable.image_set_icon_2,
            R.drawable.image_set_icon_3, R.drawable.image_set_icon_4};

    /**
     * One of a few default set icons, picked by the hash of the set's name, so a set always gets
     * the same one.
     */
    public static int getSetIcon(int nameHash) {
        // The remainder lies between -3 and 3, so abs keeps the index within 0..3; for example
        // nameHash -7 gives -7 % 4 = -3, index 3, the fourth icon.
        return SET_ICONS[Math.abs(nameHash % SET_ICONS.length)];
    }
}
