package search;

import com.prisario.music.entity.MusicSet;

/**
 * An album, artist or folder among the search results.
 */
public class MusicSetItem implements ListItem {
    private final MusicSet musicSet;

    public MusicSetItem(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public boolean isMusic() {
        return false;
    }
}
