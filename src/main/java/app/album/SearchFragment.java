/*
 * Runs a search screen: a SearchView added to the toolbar filters one sectioned list of tracks,
 * albums, artists and folders. reload leads to loadData, which builds the four sections from
 * MusicManager and keeps each section's previous expanded state. onDataLoaded hands the sections
 * to MusicListAdapter, and each query change passes lowercased text to the adapter and updates the
 * empty view. Tapping a track plays it within a queue built from the tracks section, tapping a set
 * opens its page, and menu buttons open dialogs.
 */
package app.album;

import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.dialog.MusicMenuDialog2;
import app.dialog.MusicSetMenuDialog;

import base.BaseFragment;

import app.base.BaseDialog;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlayListMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import widget.EmptyViewController;

import event.PlaylistChangedEvent;

import helper.SettingsManager;

import theme.Theme;
import app.theme.ThemeManager;
import skin.ViewThemeCallback;

import java.util.ArrayList;
import java.util.List;

import data.MusicManager;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import search.ListItem;
import search.MusicItem;
import search.MusicListAdapter;
import search.MusicSetItem;
import search.SearchSection;

import util.CollectionUtils;
import util.KeyboardUtil;
import util.StatusBarUtil;

public class SearchFragment extends BaseFragment implements SearchView.QueryTextListener, MusicListAdapter.ItemClickListener {

    private Toolbar toolbar;
    private SearchView searchView;
    private MusicListAdapter searchAdapter;
    private EmptyViewController emptyView;
    /**
     * The all-music set is the source of the tracks section and is passed to the song menu dialog.
     */
    private final MusicSet musicSet = MusicSet.createAllMusicSet();

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void refresh() {
        this.reload();
    }

    /**
     * Every row is rebound so playing-state display updates. Focus is cleared from the content
     * root 50 ms later.
     */
    @Override
    public void onMusicChanged(Music music) {
        MusicListAdapter adapter = this.searchAdapter;
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        ViewGroup viewRoot = activity.findViewById(android.R.id.content);
        viewRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewRoot.clearFocus();
            }
        }, 50L);
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
        StatusBarUtil.adjustStatusBarSpace(view.findViewById(R.id.status_bar_space));
        this.toolbar = view.findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchFragment.this.goBack();
            }
        });
        // Focus and the soft keyboard are requested 100 ms after creation, once the SearchView is
        // in the toolbar.
        this.searchView = new SearchView(this.activity);
        this.searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditText editText = SearchFragment.this.searchView.getEditText();
                editText.requestFocus();
                KeyboardUtil.showKeyboard(editText, SearchFragment.this.activity);
            }
        }, 100);
        this.searchView.setOnQueryTextListener(this);
        this.toolbar.addView(this.searchView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        MusicRecyclerView listView = view.findViewById(R.id.recyclerview);
        listView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
        this.searchAdapter = new MusicListAdapter(this.activity);
        this.searchAdapter.setOnItemClickListener(this);
        listView.setAdapter(this.searchAdapter);
        this.emptyView = new EmptyViewController(listView, view.findViewById(R.id.layout_list_empty));
        this.refresh();
    }

    /**
     * Sections always come in the order tracks, albums, artists, folders. Each new section copies
     * the expanded flag of the section at the same index in the previous list. A section with no
     * predecessor starts expanded. So on the first load all four are expanded, and if albums was
     * collapsed it stays collapsed after a reload.
     */
    @Override
    protected Object loadData(Object tag) {
        List<SearchSection> oldList = new ArrayList<>();
        if (this.searchAdapter.getSectionCount() > 0) {
            oldList.addAll(this.searchAdapter.getSections());
        }
        List<SearchSection> newList = new ArrayList<>(3);
        SearchSection musicSection = new SearchSection(R.string.tracks);
        musicSection.setMusicList(MusicManager.getInstance().getMusicList(this.musicSet));
        musicSection.setExpanded(oldList.size() <= 0 || (oldList.get(0)).isExpanded());
        newList.add(musicSection);
        SearchSection albumSection = new SearchSection(R.string.albums);
        albumSection.setMusicSetList(MusicManager.getInstance().getMusicSetList(-5));
        albumSection.setExpanded(oldList.size() <= 1 || (oldList.get(1)).isExpanded());
        newList.add(albumSection);
        SearchSection artistSection = new SearchSection(R.string.artists);
        artistSection.setMusicSetList(MusicManager.getInstance().getMusicSetList(-4));
        artistSection.setExpanded(oldList.size() <= 2 || (oldList.get(2)).isExpanded());
        newList.add(artistSection);
        SearchSection fileSection = new SearchSection(R.string.folders);
        fileSection.setMusicSetList(MusicManager.getInstance().getMusicSetList(-6));
        fileSection.setExpanded(oldList.size() <= 3 || (oldList.get(3)).isExpanded());
        newList.add(fileSection);
        return newList;
    }

    @Override
    public void goBack() {
        KeyboardUtil.hideKeyboard(this.searchView.getEditText(), this.activity);
        super.goBack();
    }

    @Override
    protected void onDataLoaded(Object tag, Object result) {
        this.searchAdapter.setSections((List) result);
        this.updateEmptyState();
    }

    /**
     * The query is trimmed and lowercased before filtering, so "  Rock " filters as "rock".
     * Returning false leaves the event to the SearchView.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        this.searchAdapter.setQueryText(newText.trim().toLowerCase());
        this.updateEmptyState();
        return false;
    }

    /**
     * Filtering already follows each text change, so submitting only hides the keyboard.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        KeyboardUtil.hideKeyboard(this.searchView.getEditText(), this.activity);
        return false;
    }

    /**
     * In the SearchView, the view tagged "editTextBackground" has its background tinted with the
     * text color; returning true marks that view as handled. Adapter colors and the toolbar are
     * updated only once those views exist.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeManager.getInstance().apply(this.searchView, new ViewThemeCallback() {
            @Override
            public boolean bindTaggedView(Theme theme, Object tag, View view) {
                if ("editTextBackground".equals(tag)) {
                    view.getBackground().setColorFilter(new LightingColorFilter(theme.getTextColor(), 1));
                    return true;
                }
                return false;
            }
        });
        if (this.searchAdapter != null) {
            this.searchAdapter.themeColor = theme.getThemeColor();
            this.searchAdapter.textColor = theme.getTextColor();
            this.searchAdapter.extraTextColor = theme.getExtraTextColor();
            this.searchAdapter.notifyDataSetChanged();
        }
        if (this.toolbar != null) {
            this.toolbar.setBackgroundColor(theme.getToolbarColor());
        }
    }

    /**
     * A playlist change rebuilds all sections through reload.
     */
    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof PlaylistChangedEvent) {
            this.reload();
        }
    }

    /**
     * The keyboard is hidden first. A tap on a track plays it with a queue from collectMusic:
     * every track when the queue type setting is 1, otherwise only the tracks matching the query.
     * A tap on a set opens ActivityPlayListMusic when the set id is -6, otherwise
     * ActivityAlbumMusic. A tap on either kind's menu button opens that kind's menu dialog.
     */
    @Override
    public void onItemClick(View view, ListItem listItem) {
        KeyboardUtil.hideKeyboard(this.searchView.getEditText(), this.activity);
        boolean isMusic = listItem.isMusic();
        BaseDialog dialog;
        if (isMusic) {
            Music item = ((MusicItem) listItem).getMusic();
            if (view.getId() != R.id.music_item_menu) {
                int queueType = SettingsManager.getInstance().getQueueType();
                List<Music> musicList = collectMusic(this.searchAdapter, queueType == 1);
                MusicPlayer.getInstance().playMusic(musicList, item, 2);
                return;
            }
            dialog = MusicMenuDialog2.newInstance(item, this.musicSet);
        } else {
            MusicSet musicSet = ((MusicSetItem) listItem).getMusicSet();
            if (view.getId() != R.id.music_item_menu) {
                if (musicSet.getId() == -6) {
                    ActivityPlayListMusic.start(activity, musicSet, false);
                    return;
                }
                ActivityAlbumMusic.start(this.activity, musicSet, false);
                return;
            }
            dialog = MusicSetMenuDialog.newInstance(musicSet);
        }
        dialog.show(getHostFragmentManager(), null);
    }

    /**
     * Reads only section 0, the tracks section. It returns null when there are no sections, when
     * the chosen items are empty, or when the first item is not a MusicItem. Otherwise each item
     * is mapped to its Music.
     */
    private List<Music> collectMusic(MusicListAdapter adapter, boolean allItems) {
        List<SearchSection> sectionList = adapter.getSections();
        if (CollectionUtils.size(sectionList) == 0) {
            return null;
        }
        SearchSection musicSection = sectionList.get(0);
        List<ListItem> items;
        if (allItems) {
            items = musicSection.getItems();
        } else {
            items = musicSection.getFilteredItems();
        }
        if (CollectionUtils.size(items) == 0) {
            return null;
        }
        if (!(items.get(0) instanceof MusicItem)) {
            return null;
        }
        return CollectionUtils.map(items, SearchFragment::toMusic);
    }

    private static Music toMusic(ListItem listItem) {
        return ((MusicItem) listItem).getMusic();
    }

    /**
     * The empty view follows the adapter's item count, so a query that matches nothing shows it.
     */
    private void updateEmptyState() {
        if (this.searchAdapter != null) {
            if (this.searchAdapter.getItemCount() > 0) {
                this.emptyView.hideEmpty();
            } else {
                this.emptyView.showEmpty();
            }
        }
    }
}
