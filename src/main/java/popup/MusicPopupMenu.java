/*
 * Offers two actions for a list of playlists: play their songs next in the queue, or share them. A
 * click first merges the songs of every set on a BackgroundTask, then passes the merged list
 * through BackgroundExecutor, which shows a toast, queues the songs in MusicPlayer, or shares
 * them.
 */
package popup;

import android.app.Activity;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import data.BackgroundTask;
import data.MusicManager;
import helper.DownloadUtils;
import menu.BasePopupMenu;
import music.mp3.audioplayer.R;
import player.MusicPlayer;
import util.BackgroundExecutor;
import util.ToastUtil;

/**
 * More actions for the selected playlists: play their songs next, or share them.
 */
public class MusicPopupMenu extends BasePopupMenu<BaseActivity> {
    private static final int ITEM_PLAY_NEXT = 1;
    private static final int ITEM_SHARE = 2;
    private final ArrayList<MusicSet> musicSets;

    /**
     * The activity must be a BaseActivity, or the cast throws a ClassCastException.
     */
    public MusicPopupMenu(Activity activity, ArrayList<MusicSet> musicSets) {
        super((BaseActivity) activity);
        this.musicSets = musicSets;
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(new PopupItem(ITEM_PLAY_NEXT, activity.getString(R.string.play_next), R.drawable.vector_menu_item_play_next, false));
        items.add(new PopupItem(ITEM_SHARE, activity.getString(R.string.share_music), R.drawable.vector_menu_item_share, false));
        return items;
    }

    /**
     * The songs of all the sets are read on a worker thread, each song once.
     */
    @Override
    protected void onItemClick(final PopupItem item) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                // A LinkedHashSet drops songs that are equal to ones already added and keeps the
                // order they were first seen in, so a song in two sets is queued once, at its
                // first set's position.
                Set<Music> songs = new LinkedHashSet<>();
                for (MusicSet set : musicSets) {
                    songs.addAll(MusicManager.getInstance().getMusicList(set));
                }
                // Copied into a final list so the inner Runnable can use it.
                final List<Music> musics = new ArrayList<>(songs);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Also covers an empty set list or sets without songs.
                        if (musics.isEmpty()) {
                            ToastUtil.show(activity, R.string.list_is_empty);
                        } else if (item.id == ITEM_PLAY_NEXT) {
                            MusicPlayer.getInstance().playNext(musics);
                        } else {
                            DownloadUtils.shareMusics(activity, musics);
                        }
                    }
                });
            }
        });
    }
}
