/*
 * Supplies two fixed entries to the popup base class and acts on the tapped one. The new-playlist
 * entry opens the playlist dialog at once. The other entry queries the playlists on a background
 * task, then hands opening the editor to BackgroundExecutor, which skips it when the activity is
 * finishing by then.
 */
package menu;

import android.app.Activity;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.dialog.NewPlaylistDialog;
import data.BackgroundTask;
import data.MusicManager;
import music.mp3.audioplayer.R;
import util.BackgroundExecutor;

/**
 * The "more" menu of the playlists screen: make a new playlist, or edit the playlists.
 */
public class MoreMenu extends BasePopupMenu<BaseActivity> {
    private static final int ITEM_NEW = 1;
    private static final int ITEM_EDIT = 2;

    public MoreMenu(Activity activity) {
        // The activity must be a BaseActivity, or the cast throws when the menu is built.
        super((BaseActivity) activity);
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> items = new ArrayList<>();
        // Icon 0 and unchecked, so these rows show neither an icon nor a check mark.
        items.add(new PopupItem(ITEM_NEW, activity.getString(R.string.base_new_playlist), 0, false));
        items.add(new PopupItem(ITEM_EDIT, activity.getString(R.string.base_edit_playlists), 0, false));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        // Any id other than the new-playlist one is treated as the edit entry.
        if (item.id == ITEM_NEW) {
            NewPlaylistDialog.newInstanceForTarget(0).show(activity.getSupportFragmentManager(), null);
            return;
        }
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<MusicSet> playlists = MusicManager.getInstance().queryPlaylists(false);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The query can outlast the activity, so the editor is not started from
                        // one that is finishing.
                        if (!activity.isFinishing()) {
                            ActivityPlaylistEdit.start(activity, playlists);
                        }
                    }
                });
            }
        });
    }
}
