package search;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One group of search results (tracks, albums, artists or folders): every item of the group and
 * the ones that match the current query. A collapsed section shows only its header.
 */
public class SearchSection {
    private final int titleRes;
    private final List<ListItem> items = new ArrayList<>();
    private final List<ListItem> filteredItems = new ArrayList<>();
    private boolean expanded = true;

    public SearchSection(int titleRes) {
        this.titleRes = titleRes;
    }

    int getTitleRes() {
        return titleRes;
    }

    public void setMusicList(List<Music> musics) {
        items.clear();
        if (musics != null) {
            for (Music music : musics) {
                items.add(new MusicItem(music));
            }
        }
        filter("");
    }

    public void setMusicSetList(List<MusicSet> sets) {
        items.clear();
        if (sets != null) {
            for (MusicSet set : sets) {
                items.add(new MusicSetItem(set));
            }
        }
        filter("");
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public List<ListItem> getItems() {
        return items;
    }

    public List<ListItem> getFilteredItems() {
        return filteredItems;
    }

    /**
     * Keeps the items whose text contains the query, which is already trimmed and lower-cased;
     * an empty query keeps them all. Songs match on title, artist or album, sets on the name
     * shown for them.
     */
    void filter(String query) {
        filteredItems.clear();
        for (ListItem item : items) {
            if (query.isEmpty() || matches(item, query)) {
                filteredItems.add(item);
            }
        }
    }

    private static boolean matches(ListItem item, String query) {
        if (item.isMusic()) {
            Music music = ((MusicItem) item).getMusic();
            return contains(music.getTitle(), query) || contains(music.getArtist(), query)
                    || contains(music.getAlbum(), query);
        }
        return contains(getDisplayName(((MusicSetItem) item).getMusicSet()), query);
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase().contains(query);
    }

    /**
     * Folder sets are named by their path; only the folder's own name is shown and searched.
     */
    static String getDisplayName(MusicSet set) {
        String name = set.getName();
        if (set.getId() == -6 && name != null) {
            return new File(name).getName();
        }
        return name;
    }
}
