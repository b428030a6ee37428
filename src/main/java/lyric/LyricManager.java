package lyric;

import android.app.Activity;

import app.base.MusicObserver;
import app.lrc.LyricData;
import app.lyric.LyricUtils;

import com.prisario.music.entity.Music;

import data.BackgroundTask;

import java.io.File;
import java.util.List;

import player.MusicPlayer;

import util.BackgroundExecutor;

/**
 * Looks up song lyrics on this device.
 */
public class LyricManager {

    /** Search mode bit: the lyric saved for the song or the file beside it. */
    public static final int MODE_SONG = 1;
    /** Search mode bit: .lrc files whose names match the song's title. */
    public static final int MODE_FOLDERS = 2;

    private static final LyricManager INSTANCE = new LyricManager();

    private LyricManager() {
    }

    public static LyricManager getInstance() {
        return INSTANCE;
    }

    /**
     * Looks for the song's lyric in the background: with MODE_SONG the song's own lyric, then with
     * MODE_FOLDERS the first .lrc file whose name matches (in the song's folder, the lyric folder
     * and the music folder). The callback hears onLyricLoading at once and onLyricLoaded when the
     * search ends, both on the main thread and only while its activity is still open.
     *
     * @param mode MODE_SONG, MODE_FOLDERS or both (3)
     */
    public void search(final LyricQuery query, final int mode, final LyricCallback callback) {
        if (isAttached(callback)) {
            callback.onLyricLoading(query);
        }
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                Music music = query.getMusic();
                LyricData data = null;
                if ((mode & MODE_SONG) != 0) {
                    data = LyricUtils.readLyric(music);
                }
                if (isEmpty(data) && (mode & MODE_FOLDERS) != 0) {
                    List<File> files = LyricUtils.findLyricFiles(music, query.getKeyword());
                    for (int i = 0; i < files.size() && isEmpty(data); i++) {
                        data = LyricUtils.readFile(files.get(i));
                    }
                }
                final LyricData result = isEmpty(data) ? LyricData.empty() : data;
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (isAttached(callback) && callback.onLyricSelectable(query)) {
                            callback.onLyricLoaded(query, result);
                        }
                    }
                });
            }
        });
    }

    private static boolean isEmpty(LyricData data) {
        return data == null || data.getType() == LyricData.TYPE_NONE;
    }

    /**
     * @return true when the callback belongs to one of the open activities (they are registered
     * with the player while they exist)
     */
    private static boolean isAttached(LyricCallback callback) {
        for (MusicObserver observer : MusicPlayer.getInstance().getObservers()) {
            if (observer instanceof Activity && callback.isAttachedTo((Activity) observer)) {
                return true;
            }
        }
        return false;
    }
}
