package app.binding;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

/**
 * What a confirm dialog works on: one song, several songs and/or a set. Each setter returns this
 * holder so calls can be chained.
 */
public class DialogData {
    private Music music;
    private List<Music> musics;
    private MusicSet musicSet;

    public DialogData() {
    }

    public Music getMusic() {
        return music;
    }

    public DialogData setMusic(Music music) {
        this.music = music;
        return this;
    }

    public List<Music> getMusics() {
        return musics;
    }

    public DialogData setMusics(List<Music> musics) {
        this.musics = musics;
        return this;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    public DialogData setMusicSet(MusicSet musicSet) {
        this.musicSet = musicSet;
        return this;
    }
}
