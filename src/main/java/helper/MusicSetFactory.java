package helper;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import data.MusicManager;
import music.mp3.audioplayer.R;
import util.MusicUtils;
import utils.AppContext;

/**
 * Builds the built-in music sets with their display names, and small helpers about sets.
 */
public class MusicSetFactory {
    /**
     * The sources "shuffle all" may draw from (ShuffleSettingDialog): playlists, tracks, albums,
     * artists, genres, folders.
     */
    public static final int[] SHUFFLE_SOURCES = {1, -1, -5, -4, -8, -6};

    private MusicSetFactory() {
    }

    private static MusicSet create(Context context, int id, int nameRes) {
        MusicSet set = new MusicSet(id);
        set.setName(context.getString(nameRes));
        return set;
    }

    /**
     * All songs (-1).
     */
    public static MusicSet getAllMusicSet(Context context) {
        return create(context, -1, R.string.data_all_songs);
    }

    /**
     * The "for you" page of the library (-7).
     */
    public static MusicSet getRecommendedMusicSet(Context context) {
        return create(context, -7, R.string.for_you);
    }

    public static MusicSet getRecentlyAddedSet(Context context) {
        return create(context, -3, R.string.data_recently_added);
    }

    public static MusicSet getMostPlayedSet(Context context) {
        return create(context, -11, R.string.data_most_played);
    }

    public static MusicSet getRecentlyPlayedSet(Context context) {
        return create(context, -2, R.string.data_recently_played);
    }

    /**
     * The favourites playlist (1).
     */
    public static MusicSet getFavoriteSet(Context context) {
        return create(context, 1, R.string.data_favorites);
    }

    /**
     * The suggestions section (-7).
     */
    public static MusicSet getDiscoverSet(Context context) {
        return create(context, -7, R.string.data_discover);
    }

    /**
     * What "shuffle all" plays: one of the sources the shuffle setting keeps, picked at random,
     * and of it a random playlist, album, artist, genre or folder with songs; all songs for
     * "tracks", when none is kept or when the picked source has no songs. It reads the library.
     */
    public static MusicSet getShuffleSet(Context context) {
        List<Integer> sources = new ArrayList<>();
        for (int source : SHUFFLE_SOURCES) {
            if (SettingsManager.getInstance().isShuffleItemSelected(source)) {
                sources.add(source);
            }
        }
        Random random = new Random();
        int source = sources.isEmpty() ? -1 : sources.get(random.nextInt(sources.size()));
        if (source != -1) {
            List<MusicSet> sets = source == 1 ? MusicManager.getInstance().queryPlaylists(true)
                    : MusicManager.getInstance().getMusicSetList(source);
            for (Iterator<MusicSet> it = sets.iterator(); it.hasNext(); ) {
                if (it.next().getSongCount() == 0) {
                    it.remove();
                }
            }
            if (!sets.isEmpty()) {
                return sets.get(random.nextInt(sets.size()));
            }
        }
        return create(context, -1, R.string.data_shuffle_all);
    }

    /**
     * The source set of a song list played in shuffle (-7).
     */
    public static MusicSet create(Context context) {
        return create(context, -7, R.string.data_shuffle);
    }

    /**
     * The set shown when none is given: all songs.
     */
    public static MusicSet getDefaultMusicSet(Context context) {
        return getAllMusicSet(context);
    }

    /**
     * The entry that opens the folder browser (-16).
     */
    public static MusicSet createFolderSet(Context context) {
        return create(context, -16, R.string.data_directory);
    }

    /**
     * The entry that opens the hidden folders (-14).
     */
    public static MusicSet createHiddenSet(Context context) {
        return create(context, -14, R.string.hidden_folders);
    }

    /**
     * Reads a shortcut's data, "id:name" (the name may be empty), back into a set. Null when the
     * data is missing or has no id. The other fields are filled when the set is loaded.
     */
    public static MusicSet getSetById(String data) {
        if (data == null) {
            return null;
        }
        int colon = data.indexOf(':');
        String idText = colon < 0 ? data : data.substring(0, colon);
        int id = MusicUtils.parseInt(idText, Integer.MIN_VALUE);
        if (id == Integer.MIN_VALUE) {
            return null;
        }
        MusicSet set = new MusicSet(id);
        if (colon >= 0 && colon < data.length() - 1) {
            set.setName(data.substring(colon + 1));
        }
        return set;
    }

    /**
     * "N songs".
     */
    public static String formatSongCount(int count) {
        return AppContext.getInstance().getApplication().getResources().getQuantityString(R.plurals.data_song_count, count, count);
    }

    /**
     * The title to show for the set: a folder's own name rather than its path.
     */
    public static CharSequence getTitle(MusicSet set) {
        String name = set.getName();
        if (set.getId() == -6 && !TextUtils.isEmpty(name)) {
            return new File(name).getName();
        }
        return name == null ? "" : name;
    }

    public static boolean isAlbumSet(MusicSet set) {
        return set.getId() == -5;
    }

    /**
     * The sets whose songs share one tag value (album, artist, genre), so the tag can be edited
     * for all of them at once.
     */
    public static boolean canEditTags(MusicSet set) {
        return set.getId() == -5 || set.getId() == -4 || set.getId() == -8;
    }
}
