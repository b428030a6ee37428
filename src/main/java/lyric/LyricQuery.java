package lyric;

import com.prisario.music.entity.Music;

/**
 * What LyricManager looks for: the lyric of one song, matched by the song's title.
 */
public class LyricQuery {

    private final Music music;

    public LyricQuery(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    /**
     * @return the text lyric file names are matched against
     */
    public String getKeyword() {
        return music.getTitle();
    }
}
