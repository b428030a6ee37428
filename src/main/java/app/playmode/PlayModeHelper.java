package app.playmode;

import android.content.Context;

import com.prisario.music.entity.Music;

import music.mp3.audioplayer.R;
import player.MusicPlayer;
import utils.AppContext;

/**
 * Order, icon and name of the play modes. The modes go round: repeat list, repeat one, shuffle,
 * favourites only.
 */
public class PlayModeHelper {
    private static final int[] ICONS = {
            R.drawable.player_mode_list_loop,
            R.drawable.player_mode_single_loop,
            R.drawable.player_mode_shuffle,
            R.drawable.player_mode_favorites
    };
    private static final int[] NAMES = {
            R.string.player_mode_list_loop,
            R.string.player_mode_single_loop,
            R.string.player_mode_shuffle,
            R.string.player_mode_favorites
    };

    /**
     * The mode after the player's current one.
     */
    public static PlayingInfo<Music> getNextMode() {
        int mode = MusicPlayer.getInstance().getPlayMode().getMode();
        return new PlayingInfo<>((mode + 1) % PlayingInfo.MODE_COUNT);
    }

    public static int getModeIcon(PlayingInfo<Music> info) {
        return ICONS[info.getMode()];
    }

    /**
     * A null context means the application's.
     */
    public static CharSequence getModeName(Context context, PlayingInfo<Music> info) {
        if (context == null) {
            context = AppContext.getInstance().getApplication();
        }
        return context.getString(NAMES[info.getMode()]);
    }
}
