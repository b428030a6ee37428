/*
 * Lists four built-in music sets followed by user playlists, and lets the user open, reorder and
 * create them. Loading goes through the loadData and onDataLoaded pair. An "updatePlayCount" load,
 * scheduled 500 ms after each track change, refreshes only the most-played and recently-played
 * sets at indexes 2 and 3; any other load rebuilds the whole list. Dragging a row at position 4 or
 * later swaps entries in the adapter's list, renumbers each set's sort value and saves the order
 * in the background. The scroll position is stored in ArgumentStore when a set is opened and
 * applied after each data load.
 */
package app.album;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.MusicSetMenuDialog;
import app.dialog.NewPlaylistDialog;

import base.BaseFragment;

import com.prisario.music.activity.ActivityPlayListMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.HeaderAdapter;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import helper.MusicSetFactory;
import helper.SettingsManager;

import theme.Theme;
import app.theme.ThemeManager;

import image.MusicIconRes;
import image.MusicImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import data.BackgroundTask;
import data.MusicManager;

import music.mp3.audioplayer.R;

import drag.ItemMoveListener;
import drag.ItemStateListener;
import drag.ItemTouchCallback;

import event.PlaylistChangedEvent;

import util.ArgumentStore;
import util.BackgroundExecutor;

public class PlaylistFragment extends BaseFragment {

    private MusicRecyclerView recyclerView;

    private PlaylistAdapter adapter;
    private LinearLayoutManager layoutManager;

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // One row's height, used as extra bottom space under the last data item only.
        int itemHeight = (int) getResources().getDimension(R.dimen.music_list_item_height);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect,
                                       View view,
                                       RecyclerView parent,
                                       RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The adapter position is compared with getDataCount() - 1, so with 6 sets only
                // position 5 gets the extra space and all others get 0.
                if (parent.getChildAdapterPosition(view) == adapter.getDataCount() - 1) {
                    outRect.bottom = itemHeight;
                } else {
                    outRect.bottom = 0;
                }
            }
        });
        adapter = new PlaylistAdapter(inflater);
        recyclerView.setAdapter(adapter);
        // the four built-in sets at the top cannot be dragged
        new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.DragCheck() {
            @Override
            public boolean isDraggable(int position) {
                return position > 3;
            }
        })).attachToRecyclerView(recyclerView);
        // Starts the first full load.
        onMusicListChanged();
    }

    @Override
    public void onMusicListChanged() {
        reload();
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        // Both load paths return a List. The tag decides whether it holds the two-set play-count
        // refresh or the full set list.
        List list = (List) data;
        if (adapter != null) {
            if ("updatePlayCount".equals(tag)) {
                // Slots 2 and 3 are patched only when the adapter already reports more than 3
                // items; otherwise the result is dropped. list.get(0) and list.get(1) follow the
                // most-played, then recently-played order built in loadData.
                if (adapter.getItemCount() > 3) {
                    adapter.musicSets.set(2, (MusicSet) list.get(0));
                    adapter.musicSets.set(3, (MusicSet) list.get(1));
                    adapter.notifyItemChanged(2);
                    adapter.notifyItemChanged(3);
                }
            } else {
                adapter.setMusicSets(list);
            }
        }
        // Runs after either kind of load, so a position saved before opening a set is applied once
        // data returns.
        restoreScrollPosition();
    }

    @Override
    public void setupFloatingButton(CustomFloatingActionButton fabButton, RecyclerLocationView recyclerLocationView) {
        super.setupFloatingButton(fabButton, recyclerLocationView);
        if (fabButton == null) return;
        // When this screen's flag is off, the button is attached with no list and no action.
        if (SettingsManager.getInstance().isFloatButtonShown(1)) {
            fabButton.attach(recyclerView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewPlaylistDialog.newInstanceForTarget(0).show(getHostFragmentManager(), null);
                }
            });
            fabButton.setImageResource(R.drawable.ic_add);

        } else {
            fabButton.attach(null, null);
        }
    }

    @Override
    protected List<MusicSet> loadData(Object tag) {
        // This path builds only the most-played and recently-played sets, in that order, for
        // onDataLoaded to write into indexes 2 and 3.
        if ("updatePlayCount".equals(tag)) {
            List<MusicSet> list = new ArrayList<>(2);
            MusicSet mostPlayedSet = MusicSetFactory.getMostPlayedSet(activity);
            MusicManager.getInstance().loadMusicCount(mostPlayedSet);
            MusicSet recentlyPlayedSet = MusicSetFactory.getRecentlyPlayedSet(activity);
            MusicManager.getInstance().loadMusicCount(recentlyPlayedSet);
            list.add(mostPlayedSet);
            list.add(recentlyPlayedSet);
            return list;
        } else {
            MusicSet favoriteSet = MusicSetFactory.getFavoriteSet(activity);
            // The favorite count comes from queryMusicCount(1), while the other built-in sets use
            // loadMusicCount.
            favoriteSet.setSongCount(MusicManager.getInstance().queryMusicCount(1));
            MusicSet recentlyAddedSet = MusicSetFactory.getRecentlyAddedSet(activity);
            MusicManager.getInstance().loadMusicCount(recentlyAddedSet);
            MusicSet mostPlayedSet = MusicSetFactory.getMostPlayedSet(activity);
            MusicManager.getInstance().loadMusicCount(mostPlayedSet);
            MusicSet recentlyPlayedSet = MusicSetFactory.getRecentlyPlayedSet(activity);
            MusicManager.getInstance().loadMusicCount(recentlyPlayedSet);
            List playlists = MusicManager.getInstance().queryPlaylists(false);
            // Fixed order: favorite, recently added, most played, recently played, then playlists.
            // Indexes 0 to 3 of this order are relied on by the drag check, getItemViewType and
            // the play-count refresh.
            List<MusicSet> sets = new ArrayList<>(playlists.size() + 4);
            sets.add(favoriteSet);
            sets.add(recentlyAddedSet);
            sets.add(mostPlayedSet);
            sets.add(recentlyPlayedSet);
            sets.addAll(playlists);
            return sets;
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, not a copy. It is null before initViews and before the first
     * load completes.
     */
    public List<MusicSet> getMusicSets() {
        return adapter != null ? adapter.musicSets : null;
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof PlaylistChangedEvent) {
            reload();
        }
    }

    @Override
    public void onMusicChanged(final Music music) {
        super.onMusicChanged(music);
        BackgroundExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                startLoading("updatePlayCount");
            }
        }, 500);
    }

    private class PlaylistAdapter extends HeaderAdapter implements ItemMoveListener {

        private LayoutInflater inflater;
        private List<MusicSet> musicSets;

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void bindDataItem(HeaderHolder holder, int position) {
            ThemeManager.getInstance().applyTheme(holder.itemView);
            ((MusicSetHolder) holder).bindMusicSet(musicSets.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            // Built-in sets at positions 0 to 3 report view type 3; other positions use
            // HeaderAdapter's type.
            return position < 4 ? 3 : super.getItemViewType(position);
        }

        @Override
        public MusicSetHolder createDataHolder(ViewGroup parent, int viewType) {
            return new MusicSetHolder(inflater.inflate(R.layout.fragment_playlist_item, parent, false));
        }

        @Override
        public int getDataCount() {
            return musicSets != null ? musicSets.size() : 0;
        }

        public void setMusicSets(List<MusicSet> musicSets) {
            this.musicSets = musicSets;
            notifyDataSetChanged();
        }

        /**
         * Swaps the two entries, then renumbers every set's sort from 1 in list order, so the
         * built-in sets get sorts 1 to 4. For example, moving 5 to 4 gives those two sets sorts 5
         * and 6 by their new places. The copied list is shallow: the MusicSet objects are shared,
         * but later swaps cannot reorder the snapshot being saved.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (musicSets == null || fromPosition >= getItemCount() || toPosition >= getItemCount())
                return;
            Collections.swap(musicSets, fromPosition, toPosition);
            final List<MusicSet> copy = new ArrayList<>(musicSets);
            for (int i = 0, size = copy.size(); i < size; i++) {
                MusicSet set = copy.get(i);
                set.setSort(i + 1);
            }
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    MusicManager.getInstance().updatePlaylistSort(copy);
                }
            });
        }
    }

    private class MusicSetHolder extends HeaderAdapter.HeaderHolder implements View.OnClickListener, ItemStateListener {

        ImageView cover;
        ImageView menuButton;

        TextView titleView;
        TextView extraView;
        MusicSet musicSet;

        MusicSetHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.music_item_image);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            extraView = itemView.findViewById(R.id.music_item_extra);
            menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bindMusicSet(MusicSet musicSet) {
            this.musicSet = musicSet;
            // Ids above 1 load the set's own image, passing its icon; ids 1 and below show only
            // the icon as a placeholder.
            if (musicSet.getId() > 1) {
                MusicImageLoader.loadMusicSetImage(cover, musicSet, MusicIconRes.getMusicSetIcon(musicSet.getId()));
            } else {
                MusicImageLoader.loadPlaceholder(cover, MusicIconRes.getMusicSetIcon(musicSet.getId()));
            }
            titleView.setText(musicSet.getName());
            extraView.setText(MusicSetFactory.formatSongCount(musicSet.getSongCount()));
        }

        @Override
        public void onClick(View v) {
            // The menu button opens the set's menu dialog. Any other click on the row saves the
            // scroll position first, then opens the set's track list.
            if (v == menuButton) {
                MusicSetMenuDialog.newInstance(musicSet).show(getHostFragmentManager(), null);
            } else {
                saveScrollPosition();
                ActivityPlayListMusic.start(activity, musicSet, false);
            }
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is dragged; onItemClear restores full opacity.
            itemView.setAlpha(0.6F);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0F);
        }
    }

    /**
     * Records the first visible row's adapter position and its top pixel offset. At the very top
     * (position 0, offset 0) nothing is written.
     */
    private void saveScrollPosition() {
        View view = layoutManager.getChildAt(0);
        if (view != null) {
            int top = view.getTop();
            int position = layoutManager.getPosition(view);
            if (top != 0 || position != 0) {
                ArgumentStore.put("FragmentPlaylist_lastOffset", top);
                ArgumentStore.put("FragmentPlaylist_lastPosition", position);
            }
        }
    }

    /**
     * Both values must be present. The list is scrolled so the saved row sits at the stored
     * offset; for example, position 7 with top -40 puts row 7 40 px above the list's top edge.
     */
    protected void restoreScrollPosition() {
        Object lastPosition = ArgumentStore.get("FragmentPlaylist_lastPosition", true);
        Object lastOffset = ArgumentStore.get("FragmentPlaylist_lastOffset", true);
        if (lastPosition != null && lastOffset != null) {
            layoutManager.scrollToPositionWithOffset((Integer) lastPosition, (Integer) lastOffset);
        }

    }
}
