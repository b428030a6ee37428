package app.playmode;

import java.util.ArrayList;
import java.util.List;

/**
 * A play mode of the player: repeat the list, repeat one song, shuffle, or play only the
 * favourite songs of the queue. In favourites-only mode it also holds those songs, in queue
 * order.
 */
public class PlayingInfo<T> {
    public static final int MODE_LIST_LOOP = 0;
    public static final int MODE_SINGLE_LOOP = 1;
    public static final int MODE_SHUFFLE = 2;
    public static final int MODE_FAVORITES = 3;
    static final int MODE_COUNT = 4;

    private final int mode;
    private final List<T> musics = new ArrayList<>();

    public PlayingInfo(int mode) {
        this.mode = mode >= 0 && mode < MODE_COUNT ? mode : MODE_LIST_LOOP;
    }

    public int getMode() {
        return mode;
    }

    public boolean isFavoritesOnly() {
        return mode == MODE_FAVORITES;
    }

    /**
     * The songs of favourites-only mode; empty in the other modes.
     */
    public List<T> getMusics() {
        return musics;
    }

    public void setMusics(List<T> list) {
        musics.clear();
        if (list != null) {
            musics.addAll(list);
        }
    }
}
