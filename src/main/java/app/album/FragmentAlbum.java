/*
 * Lists the music sets for one set id in a RecyclerView that switches between a list and a grid,
 * with native ad rows mixed in by AdWrapper. initViews reads the id and builds the adapter and
 * layout manager. reload then starts loadData, whose result reaches onDataLoaded, which fills the
 * adapter, the empty view and the index bar. Change events reload the data, and a SetEvent for
 * this id swaps the layout manager. The scroll position is saved through ArgumentStore when a row
 * opens another screen, and restored after each load and on resume.
 */
package app.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;
import app.dialog.MusicSetMenuDialog;
import event.MusicChangedEvent;
import event.MusicListChangedEvent;
import helper.AdWrapper;
import helper.MusicSetFactory;
import helper.GuardUtil;
import helper.SettingsManager;
import menu.PopupMenuEvents;
import data.MusicManager;
import theme.Theme;
import app.theme.ThemeManager;
import util.ArgumentStore;
import util.CollectionUtils;
import util.DensityUtil;
import util.FileUtil;
import util.ViewUtil;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityPlayListMusic;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.HeaderAdapter;
import com.prisario.music.view.SpaceItemDecoration;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import image.MusicIconRes;
import image.MusicImageLoader;

import widget.EmptyViewController;

import java.io.File;
import java.util.List;

import music.mp3.audioplayer.R;

public class FragmentAlbum extends BaseFragment {
    private MusicRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MusicSetAdapter adapter;
    /**
     * Read from the arguments in initViews, with -5 when none were given. It selects the data, the
     * view mode setting and the row layouts.
     */
    public int setId;
    private EmptyViewController emptyHelper;
    private IndexBarController indexHelper;
    /**
     * Shared by the adapter and the grid span lookup. It decides which adapter positions are ad
     * rows and maps the other positions back to data indexes.
     */
    private AdWrapper adWrapper;

    /**
     * Stores the id under "setId"; initViews reads it back with -5 as the fallback.
     */
    public static FragmentAlbum newInstance(int setId) {
        Bundle args = new Bundle();
        args.putInt("setId", setId);
        FragmentAlbum fragment = new FragmentAlbum();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void reload() {
        startLoading();
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            setId = bundle.getInt("setId", -5);
        } else {
            setId = -5;
        }
        // Created before the adapter and the layout manager because both ask it about ad
        // positions. It starts disabled.
        adWrapper = new AdWrapper(activity, false);
        adWrapper.setEnabled(false);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        // The adapter must exist before updateLayoutManager runs, because that method sets its
        // grid mode.
        adapter = new MusicSetAdapter(inflater);
        adapter.setHasStableIds(true);
        updateLayoutManager();
        recyclerView.setAdapter(adapter);
        emptyHelper = new EmptyViewController(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        // The loading state stays until onDataLoaded clears it. The empty view's button opens the
        // scan screen.
        emptyHelper.setLoading(true);
        emptyHelper.setButtonVisible(true);
        emptyHelper.setIconVisible(true);
        emptyHelper.setEmptyText(activity.getString(R.string.rescan_library));
        emptyHelper.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtil.start(activity, ScanMusicActivity.class);
            }
        });

        indexHelper = new IndexBarController(recyclerView, rootView.findViewById(R.id.recyclerview_index));
        indexHelper.bindAdWrapper(adWrapper);

        // Runs last so every view and helper that onDataLoaded touches already exists.
        reload();
    }

    @Override
    protected void onDataLoaded(Object tag, Object result) {
        if (adapter != null) {
            emptyHelper.setLoading(false);
            // The loaded list itself is changed. For set -6 the folder and hidden entries are
            // appended after the loaded sets when their settings are on, and both settings default
            // to true. So these entries sit at the end and are also passed to the index bar.
            List<MusicSet> items = (List<MusicSet>) result;
            if (setId == -6) {
                if (SettingsManager.getInstance().getBoolean("show_directory", true)) {
                    items.add(MusicSetFactory.createFolderSet(activity));
                }
                if (SettingsManager.getInstance().getBoolean("show_hidden_folders", true)) {
                    items.add(MusicSetFactory.createHiddenSet(activity));
                }
            }
            adapter.setItems(items);

            // The count includes ad rows, so the empty view shows only when the total is zero;
            // MainActivity is then asked to refresh its tabs.
            if (adapter.getItemCount() == 0) {
                emptyHelper.showEmpty();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).refreshTabs();
                }
            } else {
                emptyHelper.hideEmpty();
            }
            indexHelper.setData(setId, items);
        }
        // Restoring after each load puts the list back where the last row click left it.
        restoreScrollPosition();
    }

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // Only grid mode depends on the device size. Spacing and span count (3 on tablets, 2
        // otherwise) are recomputed when the page becomes visible.
        if (adapter != null && adapter.gridMode) {
            updateItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager)
                        .setSpanCount(isTablet ? 3 : 2);
            }
        }
    }

    @Override
    public void setupFloatingButton(CustomFloatingActionButton fabButton, RecyclerLocationView locationView) {
        super.setupFloatingButton(fabButton, locationView);
        if (fabButton != null) {
            // The button follows the list only when the per-set setting allows it; otherwise it is
            // attached to no list.
            if (SettingsManager.getInstance().isFloatButtonShown(setId)) {
                fabButton.attach(recyclerView, null);
            } else {
                fabButton.attach(null, null);
            }
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) {
            // Rebinding every row reapplies the theme, because onBindViewHolder calls applyTheme
            // on each bind.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected List<MusicSet> loadData(Object tag) {
        return MusicManager.getInstance().getMusicSetList(setId);
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        // Any change to the music list or to a song reloads all sets.
        if (event instanceof MusicListChangedEvent
                || event instanceof MusicChangedEvent) {
            startLoading();
        } else if (event instanceof PopupMenuEvents.SetEvent) {
            // This local setId shadows the field. Only an event for this page's set rebuilds the
            // layout.
            int setId = ((PopupMenuEvents.SetEvent) event).getSetId();
            if (setId == this.setId) {
                updateLayoutManager();
            }
        }
    }

    public void updateLayoutManager() {
        // Returns early when called before initViews has found the list.
        if (recyclerView == null) return;

        RecyclerView.LayoutManager newManager;
        // the folder list is always shown as a list; view mode 1 means grid
        int viewMode = setId == -6 ? 0 : SettingsManager.getInstance().getSetViewMode(setId);

        // In grid mode an ad row takes the full span count, so it fills a row alone, while each
        // set takes one span. On a phone with 2 spans, two sets share a row and an ad row sits by
        // itself.
        if (viewMode == 1) {
            final GridLayoutManager gridManager =
                    new GridLayoutManager(activity, isTablet ? 3 : 2);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adWrapper.isAdPosition(position) ? gridManager.getSpanCount() : 1;
                }
            });
            newManager = gridManager;
            adapter.setGridMode(true);
        } else {
            newManager = new LinearLayoutManager(activity,
                    LinearLayoutManager.VERTICAL, false);
            adapter.setGridMode(false);
        }

        // GridLayoutManager extends LinearLayoutManager, so this cast holds in both branches and
        // restoreScrollPosition can scroll either kind.
        layoutManager = (LinearLayoutManager) newManager;
        recyclerView.setLayoutManager(layoutManager);
        // Decoration and padding depend on the manager type, so they are rebuilt after each swap.
        updateItemDecoration();
    }

    @Override
    public void onDestroyView() {
        // Both helpers are released before the base class tears down the view.
        adWrapper.release();
        indexHelper.release();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the position saved when a row opened another screen.
        restoreScrollPosition();
    }

    private void updateItemDecoration() {
        // The current decoration is kept in the list's tag so each call can remove the previous
        // one. Without this, repeated calls from visibility changes and layout swaps would stack
        // the spacing.
        RecyclerView.ItemDecoration oldDecoration =
                (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.id_recycler_divider);
        if (oldDecoration != null) {
            recyclerView.removeItemDecoration(oldDecoration);
            oldDecoration = null;
        }

        if (layoutManager instanceof GridLayoutManager) {
            int hSpacing, vSpacing;
            // Tablets use 16 dp horizontal and 8 dp vertical spacing, and other devices use 2 dp
            // each way. The same values also pad the list itself.
            if (isTablet) {
                hSpacing = DensityUtil.dpToPx(activity, 16.0f);
                vSpacing = DensityUtil.dpToPx(activity, 8.0f);
            } else {
                hSpacing = DensityUtil.dpToPx(activity, 2.0f);
                vSpacing = DensityUtil.dpToPx(activity, 2.0f);
            }
            oldDecoration = new SpaceItemDecoration(hSpacing, vSpacing);
            recyclerView.setPadding(hSpacing, vSpacing, hSpacing, vSpacing);
            recyclerView.addItemDecoration(oldDecoration);
        } else {
            // List mode has no decoration and no padding. The tag is set to null, so the next call
            // has nothing to remove.
            recyclerView.setPadding(0, 0, 0, 0);
        }
        recyclerView.setTag(R.id.id_recycler_divider, oldDecoration);
    }

    /**
     * Records the adapter position and top offset of the first child the layout manager holds.
     */
    private void saveScrollPosition() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        View topView = manager.getChildAt(0); // 获取可视的第一个view
        if (topView != null) {
            int topViewTop = topView.getTop(); // 获取第一个view的顶部在顶部内边距内的偏移量。正值表示view部分可见，负值表示已经滚动了view的一小部分。
            int topPosition = manager.getPosition(topView); // 获取第一个view在适配器中的位置。
            // A list resting exactly at the top, at position 0 with offset 0, stores nothing.
            if (topViewTop != 0 || topPosition != 0) {
                ArgumentStore.put("FragmentAlbum_lastOffset", topViewTop);
                ArgumentStore.put("FragmentAlbum_lastPosition", topPosition);
            }
        }
    }

    private void restoreScrollPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        Object lastPosition = ArgumentStore.get("FragmentAlbum_lastPosition", true);
        Object lastOffset = ArgumentStore.get("FragmentAlbum_lastOffset", true);
        // Both values must be present before anything scrolls. scrollToPositionWithOffset places
        // that row's top at the saved offset. For example, position 12 with offset -40 shows row
        // 12 with 40 px of it above the top.
        if (lastPosition != null && lastOffset != null) {
            int position = (int) (lastPosition);
            int offset = (int) (lastOffset);
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
            }
        }
    }

    /**
     * Holds the MusicSet list and places ad rows among the items through AdWrapper, so adapter
     * positions and data indexes differ whenever ads are present.
     */
    private class MusicSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private List<MusicSet> items;
        /**
         * Set by updateLayoutManager; it chooses the row layout and the view type.
         */
        private boolean gridMode;

        MusicSetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Keeps the given list object itself and redraws every row.
         */
        void setItems(List<MusicSet> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        void setGridMode(boolean grid) {
            this.gridMode = grid;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Ad rows get an ad view from AdWrapper. Other rows pick a layout by mode: the grid
            // item first, then the folder item for set -6, else the list item. Set -6 never
            // reaches the grid branch, because updateLayoutManager forces list mode for it.
            if (viewType == 5000) {
                return new AdWrapper.AdViewHolder(
                        adWrapper.createAdView(R.layout.layout_native_banner_item));
            } else {
                int layoutId;
                if (gridMode) {
                    layoutId = R.layout.fragment_album_grid_item;
                } else if (setId == -6) {
                    layoutId = R.layout.fragment_album_folder_item;
                } else {
                    layoutId = R.layout.fragment_album_list_item;
                }
                return new MusicSetHolder(inflater.inflate(layoutId, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 5000) {
                ((AdWrapper.AdViewHolder) holder)
                        .bind(ThemeManager.getInstance().getCurrentTheme());
            } else {
                ThemeManager.getInstance().applyTheme(holder.itemView);
                // Maps the adapter position, which counts ad rows, to the index in items.
                int realPosition = adWrapper.getDataIndex(position);
                ((MusicSetHolder) holder).bind(items.get(realPosition));
            }
        }

        @Override
        public int getItemCount() {
            // The data size, adjusted by AdWrapper to include ad rows.
            return adWrapper.getAdjustedCount(CollectionUtils.size(items));
        }

        @Override
        public int getItemViewType(int position) {
            // 5000 marks a native ad row
            if (adWrapper.isAdPosition(position)) {
                return 5000;
            } else {
                // Grid rows use type 2, so holders inflated from the list layouts are not reused
                // for grid rows after a mode switch.
                return gridMode ? 2 : super.getItemViewType(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // The id is the adapter position, ad rows included.
            return position;
        }
    }

    /**
     * Binds one MusicSet row and handles taps on the row, taps on its menu button, and long
     * presses.
     */
    private class MusicSetHolder extends HeaderAdapter.HeaderHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumImage;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;
        TextView descriptionView;
        MusicSet musicSet;

        MusicSetHolder(View itemView) {
            super(itemView);
            // findViewById returns null when the inflated layout lacks the view, which is why
            // descriptionView is checked before each use.
            albumImage = itemView.findViewById(R.id.music_item_album);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            descriptionView = itemView.findViewById(R.id.music_item_des);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            menuButton.setOnClickListener(this);
        }

        public void bind(MusicSet item) {
            musicSet = item;
            // Items with id -6 get a folder icon chosen by whether their name is a hidden folder;
            // other items get the icon for their set id.
            MusicImageLoader.loadMusicSetImage(albumImage, item,
                    item.getId() == -6
                            ? MusicIconRes.getFolderIconByFlag(FileUtil.isHiddenFolder(item.getName()))
                            : MusicIconRes.getMusicSetIcon(item.getId()));
            // For id -6 the name is a path, and the title shows only its last segment. For
            // example, a name ending in /Music/Rock shows Rock.
            titleView.setText(item.getId() == -6 ?
                    new File(item.getName()).getName() : item.getName());
            // The artist line and the menu button are hidden for the two ids that open the
            // directory and hidden-folders screens.
            boolean folderScreenEntry = item.getId() == -14
                    || item.getId() == -16;
            ViewUtil.setGone(artistView, folderScreenEntry);
            ViewUtil.setGone(menuButton, folderScreenEntry);
            // The description line is hidden by default and shown only for id -6 rows.
            if(descriptionView != null){
                descriptionView.setVisibility(View.GONE);
            }
            // An id -6 row puts the full name on the artist line and the song count in the
            // description, then returns. An id -4 row keeps the title set above and shows the song
            // count. Any other row sets the title to the name and the artist line to the song
            // count.
            if (item.getId() != -4) {
                if (item.getId() == -6) {
                    // 文件夹列表
                    artistView.setText(item.getName());
                    if (descriptionView != null) {
                        descriptionView.setText(MusicSetFactory.formatSongCount(item.getSongCount()));
                        descriptionView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                titleView.setText(item.getName());
            }
            artistView.setText(MusicSetFactory.formatSongCount(item.getSongCount()));
        }

        @Override
        public void onClick(View v) {
            // The menu button opens the set's menu dialog; any other tap opens the set.
            if(v == menuButton){
                MusicSetMenuDialog.newInstance(musicSet).show(getHostFragmentManager(), null);
            }else{
                // Saved before leaving so onResume can return the list to this spot.
                saveScrollPosition();
                // Ids -16 and -14 open their screens directly. All other ids open only through
                // GuardUtil.checkThen: -6 items open as a playlist, and the rest open as an album
                // screen with the album flag from MusicSetFactory.
                if(musicSet.getId() == -16){
                    ActivityMusicDirectory.start(activity);
                } else if(musicSet.getId() == -14){
                    ActivityHiddenFolders.launch(activity);
                } else {
                    GuardUtil.checkThen(activity, true, new Runnable() {
                        @Override
                        public void run() {
                            if(musicSet.getId() == -6){
                                ActivityPlayListMusic.start(activity, musicSet, true);
                            }else{
                                ActivityAlbumMusic.start(activity, musicSet, MusicSetFactory.isAlbumSet(musicSet));
                            }
                        }
                    });
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Ids -14 and -16 have no edit screen, and returning false leaves their long press
            // unconsumed. The edit screen receives the adapter's current list and this page's set
            // id.
            if (musicSet.getId() != -14 && musicSet.getId() != -16) {
                ActivityMusicSetEdit.start(activity, setId, adapter.items, musicSet);
                return true;
            }
            return false;
        }
    }
}
