package popup;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import helper.SettingsManager;
import menu.BasePopupMenu;
import menu.PopupMenuEvents;
import music.mp3.audioplayer.R;
import player.MusicPlayer;

/**
 * The options of a tab of sets (albums, artists, genres, folders): sort by name or number of
 * songs, and list or grid. Folders are always a list. A new view mode is kept under
 * "set_view_mode_" + id and announced with PopupMenuEvents.SetEvent.
 */
public class SpecialListPopupMenu extends BasePopupMenu<BaseActivity> {
    private static final int ITEM_LIST = 100;
    private static final int ITEM_GRID = 101;
    private final int setId;

    public SpecialListPopupMenu(BaseActivity activity, int setId) {
        super(activity);
        this.setId = setId;
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> items = SortPopupMenu.createSortItems(activity, setId, true);
        if (setId != -6) {
            boolean grid = SettingsManager.getInstance().getSetViewMode(setId) == 1;
            items.add(new PopupItem(ITEM_LIST, activity.getString(R.string.base_view_list), 0, !grid));
            items.add(new PopupItem(ITEM_GRID, activity.getString(R.string.base_view_grid), 0, grid));
        }
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        if (item.id == ITEM_LIST || item.id == ITEM_GRID) {
            int mode = item.id == ITEM_GRID ? 1 : 0;
            if (SettingsManager.getInstance().getSetViewMode(setId) != mode) {
                SettingsManager.getInstance().putInt("set_view_mode_" + setId, mode);
                MusicPlayer.getInstance().postEvent(new PopupMenuEvents.SetEvent(setId));
            }
        } else if (SortPopupMenu.saveSort(setId, item.id)) {
            MusicPlayer.getInstance().notifyMusicSetsChanged();
        }
    }
}
