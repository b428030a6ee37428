package event;

import com.prisario.music.entity.Music;

/**
 * A song's information, such as its duration, changed.
 */
public class MusicInfoChangedEvent {
    private final Music music;

    public MusicInfoChangedEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
