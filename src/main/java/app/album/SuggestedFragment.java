/*
 * Builds a suggestions list of song groups: recently added, most played, recently played and
 * favorites, each added only if it has songs. A discover group is added when none of those had
 * songs or the suggestion manager says to always show it. Data flows from reload through loadData
 * to onDataLoaded, which fills SuggestedAdapter or shows an empty view with a rescan button. After
 * the first song-change callback, each later change posts a reload 500 ms later under a task key
 * that onDestroyView cancels.
 */
package app.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SuggestedAdapter;

import base.BaseFragment;

import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.AndroidUtil;

import widget.EmptyViewController;

import helper.MusicSetFactory;
import helper.SuggestionManager;

import theme.Theme;

import task.DelayedTaskManager;

import java.util.ArrayList;
import java.util.List;

import data.MusicManager;

import music.mp3.audioplayer.R;

public class SuggestedFragment extends BaseFragment {
    private SuggestedAdapter adapter;
    /**
     * This skips the first onMusicChanged after initViews, because initViews has already started a
     * load.
     */
    private boolean firstLoad = true;
    private EmptyViewController emptyView;

    public static SuggestedFragment newInstance() {
        return new SuggestedFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_suggested;
    }

    @Override
    public void refresh() {
        this.reload();
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        this.adapter = new SuggestedAdapter(this.activity);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(this.adapter);
        this.emptyView = new EmptyViewController(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        // The empty view shows its loading state until onDataLoaded clears it.
        this.emptyView.setLoading(true);
        this.emptyView.setButtonVisible(true);
        this.emptyView.setButtonText(this.activity.getString(R.string.rescan_library));
        this.emptyView.setIconVisible(true);
        // The empty view's button opens the music scan screen.
        this.emptyView.setOnButtonClickListener(this::onScanClick);
        firstLoad = true;
        refresh();
    }

    private void onScanClick(View view) {
        AndroidUtil.start(activity, ScanMusicActivity.class);
    }

    @Override
    protected Object loadData(Object tag) {
        List<SuggestedAdapter.SuggestedSection> data = new ArrayList<>();
        MusicSet musicSet = MusicSetFactory.getRecentlyAddedSet(this.activity);
        List<Music> musicList = MusicManager.getInstance().getMusicList(musicSet);
        if (!musicList.isEmpty()) {
            data.add(new SuggestedAdapter.SuggestedSection(musicSet, musicList));
        }
        musicSet = MusicSetFactory.getMostPlayedSet(this.activity);
        musicList = MusicManager.getInstance().getMusicList(musicSet);
        if (!musicList.isEmpty()) {
            data.add(new SuggestedAdapter.SuggestedSection(musicSet, musicList));
        }
        musicSet = MusicSetFactory.getRecentlyPlayedSet(this.activity);
        musicList = MusicManager.getInstance().getMusicList(musicSet);
        if (!musicList.isEmpty()) {
            data.add(new SuggestedAdapter.SuggestedSection(musicSet, musicList));
        }
        musicSet = MusicSetFactory.getFavoriteSet(this.activity);
        musicList = MusicManager.getInstance().getMusicList(musicSet);
        if (!musicList.isEmpty()) {
            data.add(new SuggestedAdapter.SuggestedSection(musicSet, musicList));
        }
        // The discover group is built only here, so the list has at most five groups. Example: if
        // the four earlier groups are all empty and suggestions return songs, the list holds only
        // the discover group.
        if (data.isEmpty() || SuggestionManager.getInstance().isAlwaysShown()) {
            musicSet = MusicSetFactory.getDiscoverSet(this.activity);
            musicList = SuggestionManager.getInstance().getSuggestedMusic();
            if (!musicList.isEmpty()) {
                data.add(new SuggestedAdapter.SuggestedSection(musicSet, musicList));
            }
        }
        return data;
    }

    @Override
    protected void onDataLoaded(Object tag, Object result) {
        List<SuggestedAdapter.SuggestedSection> sectionList = (List<SuggestedAdapter.SuggestedSection>) result;
        // Loading is cleared and the empty view then follows the adapter's item count. With no
        // adapter, nothing is updated.
        if (this.adapter != null) {
            this.emptyView.setLoading(false);
            this.adapter.setSections(sectionList);
            if (this.adapter.getItemCount() == 0) {
                this.emptyView.showEmpty();
            } else {
                this.emptyView.hideEmpty();
            }
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (this.adapter != null) {
            adapter.refreshTheme();
        }
    }

    @Override
    public void onDestroyView() {
        // This cancels a pending reload posted by onMusicChanged so it cannot run after the view
        // is destroyed.
        DelayedTaskManager.cancel("FragmentSuggestedTask");
        super.onDestroyView();
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        if (firstLoad) {
            firstLoad = false;
            return;
        }
        // The reload is posted under the same key that onDestroyView cancels.
        DelayedTaskManager.postDelayed("FragmentSuggestedTask", () -> {
            this.reload();
        }, 500);
    }
}
