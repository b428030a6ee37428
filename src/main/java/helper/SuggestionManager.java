package helper;

import android.content.Context;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import data.MusicManager;
import utils.AppContext;

/**
 * Picks the songs of the "discover" section: songs of the library that have not been played yet
 * (neither recently nor among the most played). The calls read the library, so they run off the
 * main thread.
 */
public class SuggestionManager {
    private static final int MAX_COUNT = 30;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final SuggestionManager INSTANCE = new SuggestionManager();

    private SuggestionManager() {
    }

    public static SuggestionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Discover is shown beside the other sections while there are songs left to discover.
     */
    public boolean isAlwaysShown() {
        return !getUnplayedMusic().isEmpty();
    }

    /**
     * Up to 30 unplayed songs, or songs of the whole library when all have been played, in an
     * order that changes once a day. Never null.
     */
    public List<Music> getSuggestedMusic() {
        List<Music> musics = getUnplayedMusic();
        if (musics.isEmpty()) {
            Context context = AppContext.getInstance().getApplication();
            musics = new ArrayList<>(MusicManager.getInstance().getMusicList(MusicSetFactory.getAllMusicSet(context)));
        }
        Collections.shuffle(musics, new Random(System.currentTimeMillis() / DAY_MS));
        if (musics.size() > MAX_COUNT) {
            musics = new ArrayList<>(musics.subList(0, MAX_COUNT));
        }
        return musics;
    }

    private List<Music> getUnplayedMusic() {
        Context context = AppContext.getInstance().getApplication();
        MusicManager manager = MusicManager.getInstance();
        Set<Music> played = new HashSet<>(manager.getMusicList(MusicSetFactory.getRecentlyPlayedSet(context)));
        played.addAll(manager.getMusicList(MusicSetFactory.getMostPlayedSet(context)));
        List<Music> unplayed = new ArrayList<>();
        for (Music music : manager.getMusicList(MusicSetFactory.getAllMusicSet(context))) {
            if (!played.contains(music)) {
                unplayed.add(music);
            }
        }
        return unplayed;
    }
}
