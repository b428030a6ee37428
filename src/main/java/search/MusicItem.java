/*
 * Wraps one song as a search result; isMusic returns true, so the adapter binds it as a song row.
 */
package search;

import com.prisario.music.entity.Music;

/**
 * A song among the search results.
 */
public class MusicItem implements ListItem {
    private final Music music;

    public MusicItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean isMusic() {
        return true;
    }
}
