package navigation;

import android.app.Activity;

import com.prisario.music.activity.ActivityPlayListMusic;
import com.prisario.music.entity.MusicSet;

/**
 * Opens the app's screens for things the user picked.
 */
public class Navigator {

    /**
     * Opens the set's song list, without the banner ad.
     */
    public static void openMusicSet(Activity activity, MusicSet musicSet) {
        ActivityPlayListMusic.start(activity, musicSet, false);
    }
}
