/*
 * Shows the player's current queue as a list where a tap plays a row, the row's menu button opens
 * a song dialog, and the drag handle reorders songs. The toolbar offers clearing the queue or
 * adding it to a playlist. QueueAdapter holds the list returned by
 * MusicPlayer.getMusicQueue(false). A drag swaps entries in both that list and the player, and
 * when the drag ends the player's index is recomputed, the queue saved and an event posted. The
 * title shows the current position over the count. Inside MusicPlayActivity rows use the fixed
 * playingStyle colors, elsewhere the app theme.
 */
package app.album;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.CommonDialog;
import app.dialog.MusicMenuDialog;
import app.theme.ColorTheme;

import base.BaseFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import widget.EmptyViewController;

import helper.ToolbarHelper;

import app.theme.ThemeManager;
import theme.Theme;

import app.binding.DialogData;

import appbar.AppBarUtil;

import java.util.Collections;
import java.util.List;

import music.mp3.audioplayer.R;

import player.MusicFormatter;
import player.QualityChecker;
import player.MusicPlayer;

import event.MusicListChangedEvent;

import util.PermissionUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import drag.ItemMoveListener;
import drag.ItemStateListener;
import drag.ItemTouchCallback;

public class QueueFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private EmptyViewController emptyView;
    private WrapContentLinearLayoutManager layoutManager;
    private RecyclerLocationView locationView;
    private QueueAdapter adapter;
    private Toolbar toolbar;
    /**
     * Cleared when a drag starts and set by onItemMove. onItemClear posts MusicListChangedEvent
     * only when it is true, so a drag that moves nothing sends no event.
     */
    private boolean queueChanged;

    public static QueueFragment newInstance() {
        return new QueueFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_queue;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
        StatusBarUtil.adjustStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        this.toolbar.setTitle(R.string.playing_queue);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QueueFragment.this.goBack();
            }
        });
        ToolbarHelper.applyStyle(toolbar);
        this.toolbar.inflateMenu(R.menu.menu_fragment_queue);
        this.toolbar.setOnMenuItemClickListener(this);
        this.appBarLayout = view.findViewById(R.id.appbar);
        this.coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        this.recyclerView = view.findViewById(R.id.recyclerview);
        this.emptyView = new EmptyViewController(this.recyclerView, view.findViewById(R.id.layout_list_empty));
        this.layoutManager = new WrapContentLinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
        this.layoutManager.setAutoMeasureEnabled(false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Content changes do not resize the RecyclerView itself, so adapter updates can skip a
        // full relayout of the view.
        this.recyclerView.setHasFixedSize(true);
        this.adapter = new QueueAdapter(layoutInflater);
        this.recyclerView.setAdapter(this.adapter);
        this.locationView = view.findViewById(R.id.recyclerview_location);
        this.locationView.attach(this.recyclerView);
        // Long-press dragging is off, so a drag can only begin through startDrag in
        // QueueViewHolder.onTouch, which the drag handle triggers.
        ItemTouchCallback callback = new ItemTouchCallback(null);
        callback.setLongPressDragEnabled(false);
        this.itemTouchHelper = new ItemTouchHelper(callback);
        this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
        // The order matters. updateTitle runs here before the adapter has a list, so the title
        // first reads "(0/0)". refresh then loads the queue and sets the real count, and only
        // after that can the scroll reach the current row.
        onPlayPositionChanged();
        refresh();
        this.scrollToPlayingPosition();
        // This is paired with setQueueShown(false) in onDestroyView, so the host activity knows
        // whether the queue view exists.
        if (this.activity instanceof MusicPlayActivity) {
            ((MusicPlayActivity) this.activity).setQueueShown(true);
        }
    }

    /**
     * Inside MusicPlayActivity, playingStyle takes its theme color from the new theme while its
     * other colors stay fixed. Otherwise the theme is used as given. In both cases the colors are
     * copied into the adapter and every row is rebound. If the adapter does not exist yet, the
     * method returns before that rebind.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        this.playingStyle.setThemeColor(theme.getThemeColor());
        if (this.activity instanceof MusicPlayActivity) {
            this.emptyView.applyTheme(this.playingStyle);
            ThemeManager.getInstance().applyTheme(this.rootView, this.playingStyle, this);
            if (this.adapter == null) {
                return;
            }
            this.adapter.themeColor = this.playingStyle.getThemeColor();
            this.adapter.textColor = this.playingStyle.getTextColor();
            this.adapter.textColorExtra = this.playingStyle.getExtraTextColor();
        } else {
            this.emptyView.applyTheme(theme);
            super.onThemeChanged(theme);
            if (this.adapter == null) {
                return;
            }
            this.adapter.themeColor = theme.getThemeColor();
            this.adapter.textColor = theme.getTextColor();
            this.adapter.textColorExtra = theme.getExtraTextColor();
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * This collapses the app bar so it cannot cover the target row, puts the current queue index
     * at the top of the list with offset 0, and shows a toast. It does nothing if the views are
     * gone or the layout manager is not a LinearLayoutManager.
     */
    public void locatePlayingMusic() {
        if (this.recyclerView != null) {
            this.recyclerView.stopScroll();
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                AppBarLayout appBarLayout = AppBarUtil.findAppBarLayout(this.recyclerView);
                if (appBarLayout != null) {
                    appBarLayout.setExpanded(false, true);
                }
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(MusicPlayer.getInstance().getCurrentIndex(), 0);
                ToastUtil.show(this.activity, R.string.local_succeed);
            }
        }
    }

    /**
     * The location view is detached from the RecyclerView before the base class tears the view
     * down.
     */
    @Override
    public void onDestroyView() {
        if (this.locationView != null) {
            this.locationView.detach(this.recyclerView);
        }
        if (this.activity instanceof MusicPlayActivity) {
            ((MusicPlayActivity) this.activity).setQueueShown(false);
        }
        super.onDestroyView();
    }

    /**
     * Offset 0 aligns the playing row with the top edge. stackFromEnd is turned off so the list
     * fills from the top.
     */
    private void scrollToPlayingPosition() {
        this.layoutManager.scrollToPositionWithOffset(MusicPlayer.getInstance().getCurrentIndex(), 0);
        this.layoutManager.setStackFromEnd(false);
    }

    /**
     * This moves the location marker to the current index and builds the title as current index +
     * 1 over the item count. Example: 12 songs with index 4 gives "(5/12)". An empty list gives
     * "(0/0)" whatever the player's index is.
     */
    private void updateTitle() {
        this.locationView.setPosition(MusicPlayer.getInstance().getCurrentIndex());
        int itemCount = this.adapter.getItemCount();
        this.toolbar.setTitle(this.activity.getString(R.string.playing_queue) + " (" + (itemCount == 0 ? 0 : MusicPlayer.getInstance().getCurrentIndex() + 1) + "/" + itemCount + ")");
    }

    /**
     * A null song is ignored. Otherwise every row is rebound so the play-state indicator moves to
     * the new current row.
     */
    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            this.adapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    /**
     * This replaces the adapter's list with the player's queue. An empty queue expands the app
     * bar, shows the empty view and turns off app bar scrolling. A non-empty queue hides the empty
     * view and allows scrolling.
     */
    @Override
    public void refresh() {
        this.adapter.setMusicList(MusicPlayer.getInstance().getMusicQueue(false));
        this.locationView.setAllowShown(this.adapter.getItemCount() > 0);
        boolean empty = this.adapter.getItemCount() == 0;
        if (empty) {
            this.appBarLayout.setExpanded(true, true);
            this.emptyView.showEmpty();
        } else {
            this.emptyView.hideEmpty();
        }
        AppBarUtil.setScrollEnabled(this.coordinatorLayout, !empty);
        this.updateTitle();
    }

    /**
     * Both actions need PermissionUtil.isGranted() and a non-empty queue; an empty queue gets a
     * toast instead. Clear opens a CommonDialog, and add-to-list opens playlist selection with the
     * current queue. Every path returns true, so any menu click counts as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.menu_add_to_list) {
            if (itemId != R.id.menu_clear) {
                return true;
            }
            if (!PermissionUtil.isGranted()) {
                return true;
            }
            if (this.adapter.getItemCount() == 0) {
                ToastUtil.show(this.activity, R.string.no_music_enqueue);
                return true;
            }
            CommonDialog.newInstanceWithData(4, new DialogData().setMusicSet(new MusicSet(-9))).show(this.activity.getSupportFragmentManager(), null);
            return true;
        } else if (!PermissionUtil.isGranted()) {
            return true;
        } else {
            if (this.adapter.getItemCount() == 0) {
                ToastUtil.show(this.activity, R.string.no_music_enqueue);
                return true;
            }
            ActivityPlaylistSelect.start(this.activity, MusicPlayer.getInstance().getMusicQueue(false), 0);
            return true;
        }
    }

    @Override
    public void onPlayPositionChanged() {
        this.updateTitle();
    }

    @Override
    public void onPlayListChanged() {
        refresh();
    }

    /**
     * This is created in initViews and used by QueueViewHolder.onTouch to start a drag on the
     * handle.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Colors used while the fragment sits in MusicPlayActivity. The toolbar and divider colors are
     * fixed and extra text is white. The theme color is overwritten in onThemeChanged.
     */
    private final ColorTheme playingStyle = new ColorTheme(0, false, 0, 0) {
        @Override
        public int getToolbarColor() {
            return 855638016;
        }

        @Override
        public int getDividerColor() {
            return 452984831;
        }

        @Override
        public int getExtraTextColor() {
            return Color.WHITE;
        }
    };

    /**
     * Backs the list with the list object passed to setMusicList. The three public color fields
     * are read by QueueViewHolder.bind on every bind.
     */
    private class QueueAdapter extends RecyclerView.Adapter<QueueViewHolder> implements ItemMoveListener {
        private List<Music> musicList;
        private int viewType;
        private LayoutInflater inflater;
        public int themeColor;
        public int textColor;
        public int textColorExtra;

        QueueAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
            // One type is chosen per adapter from the orientation at creation: 1 in landscape, 2
            // otherwise. It is returned for every position.
            this.viewType = ScreenUtil.isLandscape(QueueFragment.this.activity) ? 1 : 2;
            QueueFragment.this.activity.getResources().getColor(R.color.color_theme);
            this.textColor = QueueFragment.this.activity.getResources().getColor(R.color.item_text_color);
            this.textColorExtra = QueueFragment.this.activity.getResources().getColor(R.color.item_text_extra_color);
        }

        /**
         * The list is stored as given. Null is accepted, and getItemCount then reports 0.
         */
        public void setMusicList(List<Music> list) {
            this.musicList = list;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(QueueViewHolder holder, int position) {
            if (QueueFragment.this.activity instanceof MusicPlayActivity) {
                ThemeManager.getInstance().applyTheme(holder.itemView, playingStyle, null);
            } else {
                ThemeManager.getInstance().applyTheme(holder.itemView);
            }
            holder.bind(this.musicList.get(position), position);
        }

        @Override
        public QueueViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new QueueViewHolder(this.inflater.inflate(R.layout.fragment_queue_item, viewGroup, false));
        }

        @Override
        public int getItemViewType(int position) {
            return this.viewType;
        }

        @Override
        public int getItemCount() {
            return this.musicList != null ? this.musicList.size() : 0;
        }

        /**
         * Indices outside 0 to count - 1 are ignored. With 5 items, a move from 2 to 5 does
         * nothing. Otherwise the same two positions are exchanged in the adapter list and in the
         * player's queue, and the drag is marked as having changed the queue.
         */
        @Override
        public void onItemMove(int from, int to) {
            if (this.musicList == null || from <= -1 || from >= getItemCount() || to <= -1 || to >= getItemCount()) {
                return;
            }
            Collections.swap(this.musicList, from, to);
            MusicPlayer.getInstance().swapMusic(from, to);
            QueueFragment.this.queueChanged = true;
        }
    }

    private class QueueViewHolder extends RecyclerView.ViewHolder implements ItemStateListener, View.OnClickListener, View.OnTouchListener {
        Music music;
        /**
         * Calling notifyDataSetChanged while RecyclerView is computing a layout is not allowed. So
         * if a layout is in progress, the task removes any pending copy of itself and retries 100
         * ms later, keeping at most one retry queued.
         */
        private Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                if (!QueueFragment.this.recyclerView.isComputingLayout()) {
                    QueueFragment.this.adapter.notifyDataSetChanged();
                } else {
                    QueueFragment.this.recyclerView.removeCallbacks(this);
                    QueueFragment.this.recyclerView.postDelayed(this, 100);
                }
            }
        };
        ImageView qualityFlag;
        ImageView dragHandle;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;
        TextView durationView;
        PlayStateView playStateView;

        QueueViewHolder(View view) {
            super(view);
            this.dragHandle = view.findViewById(R.id.music_item_drag);
            this.menuButton = view.findViewById(R.id.music_item_menu);
            this.titleView = view.findViewById(R.id.music_item_title);
            this.artistView = view.findViewById(R.id.music_item_artist);
            this.durationView = view.findViewById(R.id.music_item_duration);
            this.qualityFlag = view.findViewById(R.id.music_item_quality_flag);
            this.playStateView = view.findViewById(R.id.music_item_state);
            this.itemView.setOnClickListener(this);
            this.menuButton.setOnClickListener(this);
            this.dragHandle.setOnTouchListener(this);
        }

        /**
         * Runs when a drag ends. It restores full opacity and has the player recompute its playing
         * index, since the current song may have moved. It refreshes the title and the music state
         * if the current song is unavailable, then saves the queue and rebinds the list.
         */
        @Override
        public void onItemClear() {
            this.itemView.setAlpha(1.0F);
            MusicPlayer.getInstance().updatePlayingIndex();
            QueueFragment.this.updateTitle();
            if (!MusicPlayer.getInstance().getCurrentMusic().isAvailable()) {
                QueueFragment.this.activity.refreshMusicState();
            }
            MusicPlayer.getInstance().saveQueue();
            this.refreshTask.run();
            if (QueueFragment.this.queueChanged) {
                QueueFragment.this.queueChanged = false;
                MusicPlayer.getInstance().postEvent(new MusicListChangedEvent(0));
            }
        }

        /**
         * Dims the picked-up row to 0.6 alpha while it is dragged. onItemClear restores it.
         */
        @Override
        public void onItemSelected() {
            QueueFragment.this.queueChanged = false;
            this.itemView.setAlpha(0.6F);
        }

        /**
         * For the current index, the duration is hidden and the play-state view shown. Other rows
         * show the duration and hide the play-state view. The quality icon appears only when
         * QualityChecker is enabled and getQualityIcon returns a non-zero resource.
         */
        public void bind(Music music, int position) {
            this.music = music;
            this.titleView.setText(music.getTitle());
            int currentIndex = MusicPlayer.getInstance().getCurrentIndex();
            if (position == currentIndex) {
                this.titleView.setTextColor(QueueFragment.this.adapter.textColor);
                this.artistView.setTextColor(QueueFragment.this.adapter.textColorExtra);
                this.durationView.setVisibility(View.GONE);
                this.playStateView.setVisibility(true);
            } else {
                this.titleView.setTextColor(QueueFragment.this.adapter.textColor);
                this.artistView.setTextColor(QueueFragment.this.adapter.textColorExtra);
                this.durationView.setVisibility(View.VISIBLE);
                this.playStateView.setVisibility(false);
            }
            this.artistView.setText(music.getArtist());
            this.durationView.setText(MusicFormatter.formatDuration(music.getDuration()));
            int flag = MusicFormatter.getQualityIcon(music);
            boolean showFlag = QualityChecker.isEnabled() && flag != 0;
            ViewUtil.setGone(this.qualityFlag, !showFlag);
            if (showFlag) {
                this.qualityFlag.setImageResource(flag);
            }
        }

        /**
         * The menu button opens the song's menu dialog. A tap anywhere else on the row plays the
         * song at the row's current adapter position.
         */
        @Override
        public void onClick(View v) {
            if (v == this.menuButton) {
                MusicMenuDialog.newInstance(this.music).show(QueueFragment.this.getHostFragmentManager(), null);
            } else {
                MusicPlayer.getInstance().playAt(null, getAdapterPosition());
            }
        }

        /**
         * A drag starts only on ACTION_DOWN, and only while no layout pass or item animation is
         * running. The down event is then consumed. Any other touch returns false and is left to
         * the normal handlers.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (QueueFragment.this.recyclerView.isComputingLayout() || QueueFragment.this.recyclerView.getItemAnimator().isRunning() || event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (!QueueFragment.this.recyclerView.getItemAnimator().isRunning()) {
                QueueFragment.this.itemTouchHelper.startDrag(this);
            }
            return true;
        }
    }
}
