package player;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import data.MusicManager;
import music.mp3.audioplayer.R;

/**
 * Text, icons and small list helpers for songs.
 */
public class MusicFormatter {
    private static final int SEEK_STEP = 10000;
    private static final int HIGH_BITRATE = 320000;
    private static final String[] LOSSLESS = {".flac", ".wav", ".ape", ".aiff", ".aif", ".dsf", ".dff"};

    /**
     * "m:ss", e.g. 75,000 ms gives "1:15". Minutes go past 59 instead of adding hours.
     */
    public static String formatTime(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * -1 when the list is null or does not hold the song.
     */
    public static int indexOf(List<Music> list, Music music) {
        return list == null || music == null ? -1 : list.indexOf(music);
    }

    /**
     * A lossless file gets the lossless flag, a file of 320 kbps or more the high-quality flag, any
     * other 0.
     */
    public static int getQualityIcon(Music music) {
        String path = music.getPath();
        if (path != null) {
            String lower = path.toLowerCase(Locale.US);
            for (String extension : LOSSLESS) {
                if (lower.endsWith(extension)) {
                    return R.drawable.player_quality_lossless;
                }
            }
        }
        return music.getBitrate() >= HIGH_BITRATE ? R.drawable.player_quality_high : 0;
    }

    public static int getForwardIcon() {
        return R.drawable.player_seek_forward;
    }

    public static int getBackwardIcon() {
        return R.drawable.player_seek_backward;
    }

    public static int getForwardStep() {
        return SEEK_STEP;
    }

    public static int getBackwardStep() {
        return -SEEK_STEP;
    }

    /**
     * The songs of all the sets, each once, in set order. Without includeAll only songs whose file
     * can be played are kept. It reads the library, so it runs on a worker thread.
     */
    public static List<Music> collectMusics(List<MusicSet> sets, boolean includeAll) {
        Set<Music> musics = new LinkedHashSet<>();
        for (MusicSet set : sets) {
            for (Music music : MusicManager.getInstance().getMusicList(set)) {
                if (includeAll || music.isAvailable()) {
                    musics.add(music);
                }
            }
        }
        return new ArrayList<>(musics);
    }
}
