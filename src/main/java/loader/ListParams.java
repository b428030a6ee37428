package loader;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

/**
 * The result of a list load that holds songs and sets together, e.g. the hidden folders screen
 * (its folders and their songs). CoverAdapter shows it.
 */
public class ListParams {
    private List<Music> musicList;
    private List<MusicSet> musicSetList;

    public List<Music> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<Music> musicList) {
        this.musicList = musicList;
    }

    public List<MusicSet> getMusicSetList() {
        return musicSetList;
    }

    public void setMusicSetList(List<MusicSet> musicSetList) {
        this.musicSetList = musicSetList;
    }
}
