/*
 * Lets the user pick the sort order of one set's songs, stored under that set's id. Only a changed
 * choice makes MusicPlayer tell the observers of the sets to load again.
 */
package popup;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import menu.BasePopupMenu;
import player.MusicPlayer;

/**
 * The sort orders of the songs of one set; the lists showing them load again.
 */
public class MusicSetPopupMenu extends BasePopupMenu<BaseActivity> {
    private final MusicSet musicSet;

    public MusicSetPopupMenu(BaseActivity activity, MusicSet musicSet) {
        super(activity);
        this.musicSet = musicSet;
    }

    @Override
    protected List<PopupItem> createItems() {
        return SortPopupMenu.createSortItems(activity, musicSet.getId(), false);
    }

    @Override
    protected void onItemClick(PopupItem item) {
        // saveSort returns false when the checked entry is picked again, so nothing reloads.
        if (SortPopupMenu.saveSort(musicSet.getId(), item.id)) {
            MusicPlayer.getInstance().notifyMusicSetsChanged();
        }
    }
}
