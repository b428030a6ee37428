package lyric;

import com.prisario.music.entity.Music;

/**
 * The lyric offset of this song changed.
 */
public class MusicEvent {
    private final Music music;

    public MusicEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
