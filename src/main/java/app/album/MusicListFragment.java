/*
 * Shows the songs of one MusicSet, read from the fragment arguments, in a vertical RecyclerView.
 * initViews builds the layout helper, adapter, empty view, index bar and location view, and then
 * starts the first load. loadData fetches the songs (plus album sets when the id is -4), and
 * onDataLoaded pushes the result into the adapter, index bar and header. The adapter converts
 * between list positions and data positions through ListLayoutHelper, which can add header and
 * banner rows to the songs. Track changes move the highlighted row, and for sets with a positive
 * id rows can be dragged to swap songs.
 */
package app.album;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityThemeEdit;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.ArtistHeader;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import data.MusicManager;
import data.MusicOrderSaver;

import app.dialog.MusicMenuDialog2;

import drag.ItemMoveListener;
import drag.ItemStateListener;
import drag.ItemTouchCallback;

import widget.EmptyViewController;

import helper.GuardUtil;
import helper.ListLayoutHelper;
import helper.MusicSetFactory;
import helper.SettingsManager;

import image.MusicIconRes;
import image.MusicImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import music.mp3.audioplayer.R;

import player.MusicFormatter;
import player.MusicPlayer;
import player.QualityChecker;

import app.task.TaskQueue;

import theme.Theme;
import app.theme.ThemeManager;

import util.CollectionUtils;
import util.ToastUtil;
import util.ViewUtil;

public class MusicListFragment extends BaseFragment {
    private ListLayoutHelper layoutHelper;
    public MusicSet musicSet; // 音乐集合
    private MusicAdapter adapter;
    private MusicRecyclerView recyclerView;
    private EmptyViewController listEmptyHelper;
    private RecyclerLocationView locationView;
    private ArtistHeader sortHeader;
    private IndexBarController indexHelper;

    /**
     * Stores the set under the "set" key of the arguments, which getMusicSet reads back in
     * initViews; arguments are kept by the framework when the fragment is re-created.
     */
    public static MusicListFragment newInstance(MusicSet musicSet) {
        MusicListFragment musicListFragment = new MusicListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        musicListFragment.setArguments(bundle);
        return musicListFragment;
    }

    /**
     * One header row exists only when initViews created an ArtistHeader (set id -4); the count
     * goes to the layout helper so its position mapping accounts for that row.
     */
    private int getHeaderCount() {
        return sortHeader != null ? 1 : 0;
    }

    /**
     * Drag filter handed to ItemTouchCallback; it returns true for every position, so any row may
     * be dragged.
     */
    private static boolean acceptAll(int position) {
        return true;
    }

    /**
     * Falls back to the factory's default set when there are no arguments or nothing is stored
     * under "set", so a fragment made without newInstance still gets a set.
     */
    private MusicSet getMusicSet() {
        MusicSet musicSet = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            musicSet = bundle.getParcelable("set");
        }
        return musicSet == null ? MusicSetFactory.getDefaultMusicSet(activity) : musicSet;
    }

    @Override
    public void onMusicChanged(final Music music) {
        // For ids -2 and -11 the whole list is reloaded half a second after a track change; other
        // sets only move the highlight below.
        if (musicSet.getId() == -2 || musicSet.getId() == -11) {
            if (recyclerView != null) {
                // The reload is skipped while the RecyclerView has not been created yet.
                recyclerView.postDelayed(() -> reload(), 500);
            }
        }
        // The highlight update is handed to executeTask as a task named "updateSelection" instead
        // of running inline.
        executeTask(new TaskQueue.NamedTask("updateSelection") {
            @Override
            public void run() {
                adapter.selectMusic(music);
            }
        }, true);
    }

    @Override
    public void onMusicListChanged() {
        reload();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle bundle) {
        // Must come first: almost every later step here branches on the set's id.
        musicSet = getMusicSet();
        if (musicSet.getId() == -4)
            sortHeader = new ArtistHeader(activity);

        // The boolean passed to the helper is false for ids -1 and -2 and true for every other id.
        layoutHelper = new ListLayoutHelper(activity,
                musicSet.getId() != -1 && musicSet.getId() != -2);
        layoutHelper.setBannerEnabled(!(activity instanceof ActivityThemeEdit) && musicSet.getId() == -1);
        // The header count has to reach the helper before the adapter is attached, because
        // getItemCount and getItemViewType ask the helper.
        layoutHelper.setHeaderCount(getHeaderCount());

        recyclerView = view.findViewById(R.id.recyclerview);
        // A vertical list, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Fixed size lets RecyclerView skip a full relayout when the adapter's contents change.
        recyclerView.setHasFixedSize(true);

        adapter = new MusicAdapter(inflater);
        // Stable ids are used only for negative set ids, where getItemId returns the position
        // itself; positive, draggable sets keep the default ids.
        adapter.setHasStableIds(musicSet.getId() < 0);
        recyclerView.setAdapter(adapter);

        listEmptyHelper = new EmptyViewController(recyclerView,
                view.findViewById(R.id.layout_list_empty));
        // Stays loading until onDataLoaded.
        listEmptyHelper.setLoading(true);

        // Positive ids and ids -1 and -3 get a button on the empty view. For -1 and -3 it also
        // shows a hint, is relabelled to rescan and opens ScanMusicActivity; positive ids open
        // ActivityMusicSelect with this set.
        if (musicSet.getId() > 0
                || musicSet.getId() == -1
                || musicSet.getId() == -3) {
            if (musicSet.getId() == -1
                    || musicSet.getId() == -3) {
                listEmptyHelper.setShowHint(true);
                listEmptyHelper.setButtonText(activity.getString(R.string.rescan_library));
            }
            listEmptyHelper.setButtonVisible(true);
            listEmptyHelper.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (musicSet.getId() != -1
                            && musicSet.getId() != -3) {
                        ActivityMusicSelect.start(activity, musicSet);
                    } else {
                        AndroidUtil.start(activity, ScanMusicActivity.class);
                    }
                }
            });
        }

        // The index bar shares the same layout helper as the adapter, so both work with the same
        // row layout.
        indexHelper = new IndexBarController(recyclerView,
                view.findViewById(R.id.recyclerview_index));
        indexHelper.setLayoutHelper(layoutHelper);

        // The location view is looked up in the activity's layout, not this fragment's view, so it
        // can be null and can be attached to another list; selectMusic checks which list it is
        // attached to.
        locationView = activity.findViewById(R.id.recyclerview_location);
        updateLocationView();

        // 如果是自定义播放列表，可以拖动
        if (musicSet.getId() > 0) {
            // Drag support is attached only for positive set ids; the adapter implements
            // ItemMoveListener and saves the new order in onItemMove.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                    new ItemTouchCallback(MusicListFragment::acceptAll));
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
        // The first load starts only after every view and helper exists, because onDataLoaded
        // uses all of them.
        onMusicListChanged();
    }

    @Override
    protected void onDataLoaded(Object key, Object data) {
        // The data is the ListResult built by loadData, and the cast relies on that pairing.
        listEmptyHelper.setLoading(false);
        ListResult list = (ListResult) data;
        adapter.setMusics(list.musics);
        // The song count is refreshed from the loaded list, and onLongClick reads it to reject
        // empty sets.
        musicSet.setSongCount(list.count);
        // setMusics resets the selection to -1, so the current track has to be looked up again
        // after every load.
        adapter.selectMusic(MusicPlayer.getInstance().getCurrentMusic());
        // The index bar receives the same list instance the adapter now holds.
        indexHelper.setData(musicSet, adapter.musics);
        if (sortHeader != null) sortHeader.setMusicSets(list.sets);

        // The check uses the adapter's total count, which comes from the layout helper and can
        // include rows that are not songs.
        if (adapter.getItemCount() == 0) {
            listEmptyHelper.showEmpty();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).onMusicListEmpty();
            }
        } else {
            listEmptyHelper.hideEmpty();
        }
    }

    @Override
    public void setupFloatingButton(CustomFloatingActionButton button,
                                      RecyclerLocationView locationView) {
        super.setupFloatingButton(button, locationView);
        // This uses the field found in initViews; the parameter of the same name only goes to the
        // superclass.
        if (this.locationView != null) {
            this.locationView.setAllowShown(true);
        }

        if (button != null) {
            // Picks which floating-button setting to check. -5 maps to -5 when its path is empty
            // and to -4 otherwise; -4, -8 and -6 map to themselves; any other id below 1 except
            // -3, -2 and -11 maps to -1; all other ids keep 1. Example: id -5 with a path gives
            // -4.
            int targetKey = 1;
            if (musicSet.getId() == -5) {
                targetKey = TextUtils.isEmpty(musicSet.getPath()) ? -5 : -4;
            } else if (musicSet.getId() == -4) {
                targetKey = -4;
            } else if (musicSet.getId() == -8) {
                targetKey = -8;
            } else if (musicSet.getId() == -6) {
                targetKey = -6;
            } else if (musicSet.getId() != -3
                    && musicSet.getId() != -2
                    && musicSet.getId() != -11
                    && musicSet.getId() < 1) {
                targetKey = -1;
            }

            // When that setting is on, the button is bound to this list and set; otherwise it is
            // bound to null.
            if (SettingsManager.getInstance().isFloatButtonShown(targetKey)) {
                button.bindTarget(recyclerView, musicSet);
            } else {
                button.bindTarget(null, null);
            }
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // The adapter is null before initViews. The colors are copied into it so holders read them
        // on rebind, and notifyDataSetChanged rebinds every row.
        if (adapter != null) {
            adapter.primaryColor = theme.getPrimaryColor();
            adapter.titleColor = theme.getTitleColor();
            adapter.subtitleColor = theme.getExtraTextColor();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Attaches the activity's location view to this list and moves it to the highlighted row;
     * selectedPosition is already a list position, so it needs no conversion.
     */
    public void updateLocationView() {
        if (locationView != null) {
            locationView.attach(recyclerView);
            locationView.setPosition(adapter.selectedPosition);
        }
    }

    public void releaseLocationView() {
        if (locationView != null) {
            locationView.detach(recyclerView);
        }
    }

    @Override
    public void onDestroyView() {
        // The layout helper is released before the superclass tears down the view, and the index
        // bar after.
        layoutHelper.release();
        super.onDestroyView();
        if (locationView != null) {
            locationView.detach(recyclerView);
        }
        indexHelper.release();
        releaseLocationView();
    }

    @Override
    protected ListResult loadData(Object key) {
        ListResult listResult = new ListResult();
        List<Music> list = MusicManager.getInstance().getMusicList(musicSet);
        listResult.count = list.size();
        listResult.musics = list;

        // For id -4 the set's name is passed to getArtistAlbums and the result feeds the header.
        // For ids above 1 the playlist is synced after the song list has already been read.
        if (musicSet.getId() == -4) {
            String artist = musicSet.getName();
            listResult.sets = MusicManager.getInstance().getArtistAlbums(artist);
        } else if (musicSet.getId() > 1) {// 如果是播放列表，同步播放列表
            MusicManager.getInstance().syncPlaylist(musicSet);
        }
        return listResult;
    }

    /**
     * Carries data from loadData to onDataLoaded; sets stays null except for id -4.
     */
    private class ListResult {
        List<Music> musics;
        ArrayList<MusicSet> sets;
        int count;
    }

    /**
     * One song row. Row and menu-button clicks share onClick, which tells them apart by the view.
     * Long-press editing is wired only for negative set ids, and while a drag is held the row is
     * dimmed to 0.6 alpha and restored to 1.0 on release.
     */
    private class MusicItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemStateListener {
        Music music;
        ImageView coverImage;
        ImageView menuButton;
        TextView titleText;
        TextView artistText;
        TextView durationText;
        ImageView qualityFlag;
        PlayStateView playStateView;

        MusicItemHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.music_item_image);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleText = view.findViewById(R.id.music_item_title);
            artistText = view.findViewById(R.id.music_item_artist);
            durationText = view.findViewById(R.id.music_item_duration);
            qualityFlag = view.findViewById(R.id.music_item_quality_flag);
            playStateView = view.findViewById(R.id.music_item_state);
            itemView.setOnClickListener(this);
            if (musicSet.getId() < 0)
                itemView.setOnLongClickListener(this);
            menuButton.setOnClickListener(this);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.6f);
        }

        public void bind(Music item, boolean playing) {
            this.music = item;
            // The fallback icon is always the one for set id -1, whatever set this is.
            MusicImageLoader.loadMusicImageRes(coverImage, item, MusicIconRes.getMusicSetIcon(-1));

            titleText.setText(item.getTitle());
            // Rows of an id -4 set show the album on the second line; all other sets show the
            // artist.
            artistText.setText(musicSet.getId() == -4 ? item.getAlbum() : item.getArtist());
            durationText.setText(MusicFormatter.formatDuration(item.getDuration()));

            // 无损音质
            int qualityResId = MusicFormatter.getQualityIcon(item);
            // The flag shows only when QualityChecker is enabled and the formatter returned a
            // non-zero resource; 0 means there is no icon.
            boolean needShowFlag = (QualityChecker.isEnabled() && qualityResId != 0);
            ViewUtil.setGone(qualityFlag, !needShowFlag);
            if (needShowFlag) {
                qualityFlag.setImageResource(qualityResId);
            }

            updatePlayState(playing);
        }

        /**
         * A playing row swaps the duration text for the PlayStateView; a row that is not playing
         * shows the reverse.
         */
        public void updatePlayState(boolean playing) {
            if (playing) {
                titleText.setTextColor(adapter.titleColor);
                artistText.setTextColor(adapter.subtitleColor);
                playStateView.setVisibility(View.VISIBLE);
                durationText.setVisibility(View.GONE);
            } else {
                titleText.setTextColor(adapter.titleColor);
                artistText.setTextColor(adapter.subtitleColor);
                playStateView.setVisibility(View.GONE);
                durationText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            if (view == menuButton) {
                MusicMenuDialog2.newInstance(music, musicSet).show(getHostFragmentManager(), null);
            } else {
                // Plays from a copy of the adapter list, so later swaps or reloads do not change
                // the list handed to the player.
                List<Music> musics = new ArrayList<>(adapter.musics);
                // 如果默认开启播放界面，跳到播放界面
                if (SettingsManager.getInstance().isShowPlayPageOnPlay()) {
                    // The last argument is 1 in this branch, where the play page opens next, and 2
                    // in the other branch.
                    MusicPlayer.getInstance().playMusic(musicSet, musics, music, 1);

                    // 跳到播放界面
                    Runnable action = new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtil.start(activity, MusicPlayActivity.class);
                        }
                    };
                    // Opening the play page goes through GuardUtil.checkThen with the transition
                    // flag set to true.
                    GuardUtil.checkThen(activity, true, action);
                } else {
                    MusicPlayer.getInstance().playMusic(musicSet, musics, music, 2);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Uses the count stored by onDataLoaded; returning false leaves the long press
            // unconsumed.
            if (musicSet.getSongCount() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return false;
            }
            ActivityEdit.open(activity, musicSet, music);
            return true;
        }
    }

    /**
     * Holds the loaded songs and the highlighted row. List positions include header and banner
     * rows, musics is indexed by data positions, and ListLayoutHelper converts between the two.
     */
    private class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {
        private List<Music> musics;
        private MusicOrderSaver moveHelper; // 顺序改变之后，顺序保存
        private LayoutInflater inflater;
        /**
         * -1 means no row is highlighted; any other value is a list position.
         */
        private int selectedPosition = -1;
        public int primaryColor;
        public int titleColor;
        public int subtitleColor;

        MusicAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.moveHelper = new MusicOrderSaver();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Ignores the move when no list is loaded or when either position is outside 0 to
            // getItemCount()-1.
            if (musics != null && fromPosition > -1 && fromPosition < getItemCount()
                    && toPosition > -1 && toPosition < getItemCount()) {
                // The highlight follows the swap. With row 3 selected, a move 3→4 makes it 4, and
                // a move 4→3 also makes it 4, because the song at 3 went to 4.
                if (selectedPosition == fromPosition) { // 选中位置发生改变
                    selectedPosition = toPosition;
                } else if (selectedPosition == toPosition) {
                    selectedPosition = fromPosition;
                }
                // The songs at the two given positions are swapped, then a copy of the whole new
                // order is saved under this set's id.
                Collections.swap(musics, fromPosition, toPosition);
                ArrayList<Music> list = new ArrayList<>(musics);
                moveHelper.save(list, musicSet.getId());
            }
        }

        public void setMusics(List<Music> musics) {
            this.musics = musics;
            selectedPosition = -1;
            notifyDataSetChanged(); // 播放列表改变，要刷新列表
        }

        /**
         * Redraws only the old and new rows, each only when it lies within 0 to getItemCount()-1;
         * the same value returns early. Example: 2→5 notifies rows 2 and 5, and -1→5 notifies only
         * row 5.
         */
        void setSelectedPosition(int selectedPosition) {
            if (this.selectedPosition == selectedPosition)
                return;
            int predPosition = this.selectedPosition;
            this.selectedPosition = selectedPosition;
            if (predPosition >= 0 && predPosition < getItemCount()) {
                notifyItemChanged(predPosition);
            }
            if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
                notifyItemChanged(selectedPosition);
            }
        }

        void selectMusic(Music music) {
            // position is a data index, or -1 when the list is empty or the song is absent; it is
            // converted to a list position before it is stored.
            int position = CollectionUtils.size(musics) == 0 ? -1
                    : this.musics.indexOf(music);
            int listPosition = layoutHelper.toListPosition(position);
            setSelectedPosition(listPosition);

            // The location view is moved only while it is attached to this fragment's list.
            if (locationView != null
                    && recyclerView.equals(locationView.getRecyclerView())) {
                locationView.setPosition(listPosition);
            }
        }

        @Override
        public int getItemCount() {
            // The total row count comes from the layout helper, given the number of songs.
            return layoutHelper.getTotalCount(CollectionUtils.size(musics));
        }

        @Override
        public long getItemId(int position) {
            // With stable ids (negative set ids) the id is simply the position.
            return musicSet.getId() < 0 ? position : super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            // 1 is the header, 5000 the banner and 2 a song row; onCreateViewHolder and
            // onBindViewHolder branch on the same three values.
            if (layoutHelper.isHeader(position))
                return 1;
            else if (layoutHelper.isBanner(position))
                return 5000;
            else
                return 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Banner rows are bound with the current theme and skip the theme pass below.
            if (holder.getItemViewType() == 5000) {
                ((ListLayoutHelper.BannerHolder) holder).bind(ThemeManager.getInstance().getCurrentTheme());
                return;
            }

            // Header and song rows get the theme applied on every bind; header rows need nothing
            // more.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            if (holder.getItemViewType() == 1) {
                return;
            }

            // The list position is converted to a data index to read the song, while the highlight
            // check compares the raw list position with selectedPosition.
            Music song = this.musics.get(layoutHelper.toDataPosition(position));
            ((MusicItemHolder) holder).bind(song, position == this.selectedPosition);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header rows wrap the ArtistHeader's view, so they rely on sortHeader existing
            // whenever the helper reports a header position.
            if (viewType == 1)
                return new EmptyHolder(sortHeader.getHeaderView());
            if (viewType == 5000)
                return new ListLayoutHelper.BannerHolder(
                        layoutHelper.createBannerView(R.layout.layout_native_banner_item));
            return new MusicItemHolder(inflater.inflate(R.layout.fragment_music_item, parent, false));
        }

    }

    /**
     * Plain holder for the header view; binding only applies the theme to it.
     */
    private class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(View view) {
            super(view);
        }
    }
}
