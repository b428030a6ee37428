package popup;

import android.app.Activity;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import helper.SettingsManager;
import menu.BasePopupMenu;
import music.mp3.audioplayer.R;
import player.MusicPlayer;

/**
 * The sort orders of one list. The choice is kept per set id under "sort_" + id in the settings,
 * where the library reads it, and the lists are loaded again.
 */
public class SortPopupMenu extends BasePopupMenu<BaseActivity> {
    public static final int SORT_TITLE = 0;
    public static final int SORT_ARTIST = 1;
    public static final int SORT_ALBUM = 2;
    /**
     * Newest first.
     */
    public static final int SORT_DATE_ADDED = 3;
    public static final int SORT_DURATION = 4;
    /**
     * For lists of sets; SORT_TITLE sorts them by name.
     */
    public static final int SORT_SONG_COUNT = 5;
    private final MusicSet musicSet;
    private final boolean setList;
    private final boolean refreshActivity;

    /**
     * setList: the rows are sets (name or number of songs) instead of songs. refreshActivity:
     * the host's refreshSort loads its list again; otherwise every observer is told the lists
     * changed.
     */
    public SortPopupMenu(Activity activity, MusicSet musicSet, boolean setList, boolean refreshActivity) {
        super((BaseActivity) activity);
        this.musicSet = musicSet;
        this.setList = setList;
        this.refreshActivity = refreshActivity;
    }

    static String getSortKey(int setId) {
        return "sort_" + setId;
    }

    /**
     * The sort entries for a list of songs or of sets, the current one checked.
     */
    static List<PopupItem> createSortItems(BaseActivity activity, int setId, boolean setList) {
        int current = SettingsManager.getInstance().getInt(getSortKey(setId), SORT_TITLE);
        List<PopupItem> items = new ArrayList<>();
        if (setList) {
            items.add(new PopupItem(SORT_TITLE, activity.getString(R.string.base_sort_name), 0, current == SORT_TITLE));
            items.add(new PopupItem(SORT_SONG_COUNT, activity.getString(R.string.base_sort_count), 0, current == SORT_SONG_COUNT));
        } else {
            items.add(new PopupItem(SORT_TITLE, activity.getString(R.string.base_sort_title), 0, current == SORT_TITLE));
            items.add(new PopupItem(SORT_ARTIST, activity.getString(R.string.base_sort_artist), 0, current == SORT_ARTIST));
            items.add(new PopupItem(SORT_ALBUM, activity.getString(R.string.base_sort_album), 0, current == SORT_ALBUM));
            items.add(new PopupItem(SORT_DATE_ADDED, activity.getString(R.string.base_sort_date), 0, current == SORT_DATE_ADDED));
            items.add(new PopupItem(SORT_DURATION, activity.getString(R.string.base_sort_duration), 0, current == SORT_DURATION));
        }
        return items;
    }

    /**
     * Keeps the sort of the set; true when it changed.
     */
    static boolean saveSort(int setId, int sort) {
        if (SettingsManager.getInstance().getInt(getSortKey(setId), SORT_TITLE) == sort) {
            return false;
        }
        SettingsManager.getInstance().putInt(getSortKey(setId), sort);
        return true;
    }

    @Override
    protected List<PopupItem> createItems() {
        return createSortItems(activity, musicSet.getId(), setList);
    }

    @Override
    protected void onItemClick(PopupItem item) {
        if (!saveSort(musicSet.getId(), item.id)) {
            return;
        }
        if (refreshActivity) {
            activity.refreshSort();
        } else {
            MusicPlayer.getInstance().notifyMusicSetsChanged();
        }
    }
}
