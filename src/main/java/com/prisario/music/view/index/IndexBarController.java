package com.prisario.music.view.index;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.text.Normalizer;
import java.util.List;

import helper.AdWrapper;
import helper.ListLayoutHelper;

/**
 * Connects a list with its A-Z index bar. It keeps the first letter of every row's title; a
 * letter touched on the bar scrolls the list to the first row with that letter (or the next
 * letter that has rows). Header, banner and ad rows of the list are skipped through the helpers
 * the list uses. The bar is hidden while the list is empty.
 */
public class IndexBarController implements RecyclerIndexBar.OnLetterTouchListener {
    private RecyclerView recyclerView;
    private View indexBar;
    private ListLayoutHelper layoutHelper;
    private AdWrapper adWrapper;
    /**
     * The index letter of each data item, in list order.
     */
    private char[] letters = new char[0];

    public IndexBarController(RecyclerView recyclerView, View indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        if (indexBar instanceof RecyclerIndexBar) {
            ((RecyclerIndexBar) indexBar).setOnLetterTouchListener(this);
        }
        updateBar();
    }

    /**
     * Indexes a song list by the songs' titles.
     */
    public void setData(MusicSet set, List<Music> musics) {
        int size = musics == null ? 0 : musics.size();
        letters = new char[size];
        for (int i = 0; i < size; i++) {
            letters[i] = letterOf(musics.get(i).getTitle());
        }
        updateBar();
    }

    /**
     * Indexes a list of sets by their names; folders (set id -6) by the folder's own name, the
     * last part of the path.
     */
    public void setData(int setId, List<MusicSet> sets) {
        int size = sets == null ? 0 : sets.size();
        letters = new char[size];
        for (int i = 0; i < size; i++) {
            String name = sets.get(i).getName();
            if (setId == -6 && name != null) {
                String trimmed = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
                name = trimmed.substring(trimmed.lastIndexOf('/') + 1);
            }
            letters[i] = letterOf(name);
        }
        updateBar();
    }

    public void setLayoutHelper(ListLayoutHelper layoutHelper) {
        this.layoutHelper = layoutHelper;
    }

    public void bindAdWrapper(AdWrapper adWrapper) {
        this.adWrapper = adWrapper;
    }

    /**
     * Drops the list, the bar and the data; the controller does nothing afterwards.
     */
    public void release() {
        if (indexBar instanceof RecyclerIndexBar) {
            ((RecyclerIndexBar) indexBar).setOnLetterTouchListener(null);
        }
        letters = new char[0];
        recyclerView = null;
        indexBar = null;
        layoutHelper = null;
        adWrapper = null;
    }

    private void updateBar() {
        if (indexBar != null) {
            indexBar.setVisibility(letters.length > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * "#" for text that does not start with a Latin letter; accents are dropped, so "É" files
     * under "E".
     */
    static char letterOf(String text) {
        if (text == null) {
            return '#';
        }
        text = text.trim();
        if (text.isEmpty()) {
            return '#';
        }
        String first = Normalizer.normalize(text.substring(0, 1), Normalizer.Form.NFD);
        char c = Character.toUpperCase(first.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    @Override
    public void onLetterTouched(char letter) {
        if (recyclerView == null || letters.length == 0) {
            return;
        }
        int target = RecyclerIndexBar.LETTERS.indexOf(letter);
        // The first item with this letter; failing that, the first with a later letter; failing
        // that, the last item.
        int dataIndex = -1;
        int nextIndex = -1;
        int nextRank = Integer.MAX_VALUE;
        for (int i = 0; i < letters.length; i++) {
            int rank = RecyclerIndexBar.LETTERS.indexOf(letters[i]);
            if (rank == target) {
                dataIndex = i;
                break;
            }
            if (rank > target && rank < nextRank) {
                nextRank = rank;
                nextIndex = i;
            }
        }
        if (dataIndex < 0) {
            dataIndex = nextIndex >= 0 ? nextIndex : letters.length - 1;
        }
        int position = toAdapterPosition(dataIndex);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    private int toAdapterPosition(int dataIndex) {
        if (layoutHelper != null) {
            return layoutHelper.toListPosition(dataIndex);
        }
        if (adWrapper != null && recyclerView.getAdapter() != null) {
            int count = recyclerView.getAdapter().getItemCount();
            for (int position = 0; position < count; position++) {
                if (!adWrapper.isAdPosition(position) && adWrapper.getDataIndex(position) == dataIndex) {
                    return position;
                }
            }
        }
        return dataIndex;
    }
}
