/*
 * Lists the player's current queue, with a title showing "position/count", a play-mode button,
 * save, clear and close. The list follows MusicPlayer. onPlayListChanged reloads the items,
 * onMusicChanged redraws rows so the highlight follows the playing track, and onThemeChanged
 * copies colours into the adapter. Rows are reordered only by touching their drag handle.
 * QueueAdapter.onItemMove swaps both its list and the player's queue and sets orderChanged. When
 * the drag ends, the row's onItemClear refreshes the list and posts a MusicListChangedEvent once,
 * if anything moved.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.album.QueueFragment;

import app.base.BaseDataDialog;
import app.base.MusicObserver;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;

import task.DelayedTaskManager;

import helper.ClickAnimator;

import theme.Theme;
import app.theme.ThemeManager;

import app.binding.DialogData;

import player.MusicFormatter;
import player.MusicPlayer;
import player.QualityChecker;

import drag.ItemMoveListener;
import drag.ItemStateListener;
import drag.ItemTouchCallback;

import app.playmode.PlayModeHelper;
import app.playmode.PlayingInfo;

import event.MusicListChangedEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import music.mp3.audioplayer.R;

import util.DensityUtil;
import util.ScreenUtil;
import util.ToastUtil;
import util.TintUtil;
import util.ViewUtil;

public class PlayQueueDialog extends BaseDataDialog implements View.OnClickListener {
	private ImageView modeView;
	private RecyclerView recyclerView;
	private QueueAdapter adapter;
	private LinearLayoutManager layoutManager;
	private TextView titleView;
	private ItemTouchHelper touchHelper;
	/**
	 * Shared by the adapter and the view holders. It is cleared when a drag starts, set by each
	 * swap, and cleared again after the event is posted, so each drag that moved a row posts
	 * exactly one event.
	 */
	private boolean orderChanged;

	public static PlayQueueDialog newInstance() {
		return new PlayQueueDialog();
	}

	private void updateTitle() {
		int musicCount = adapter.getItemCount();
		// The shown index is 1-based, and an empty queue reads "(0/0)". For example, current index
		// 2 in a queue of 10 reads "(3/10)".
		int playingIndex = musicCount == 0 ? 0 : MusicPlayer.getInstance().getCurrentIndex() + 1;
		String title = activity.getString(R.string.playing_queue) + " (" + playingIndex + "/" + musicCount + ")";
		titleView.setText(title);
	}

	@Override
	public void onMusicChanged(Music music) {
		// A null track skips the redraw, but the mode icon and title are still refreshed.
		if (adapter != null && music != null) {
			adapter.notifyDataSetChanged();
		}
		updateModeView();
	}

	@Override
	public void onPlayListChanged() {
		if (adapter != null) {
			adapter.setItems(MusicPlayer.getInstance().getMusicQueue(false));
		}
		updateModeView();
	}

	@Override
	public void onThemeChanged(Theme theme) {
		super.onThemeChanged(theme);
		if (adapter != null) {
			// These adapter fields are what bind reads, so the colours must be copied before
			// notifyDataSetChanged redraws the rows.
			adapter.accentColor = theme.getAccentColor();
			adapter.textColor = theme.getTextColor();
			adapter.extraTextColor = theme.getExtraTextColor();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.current_list_mode:
			MusicPlayer.getInstance().setPlayMode(PlayModeHelper.getNextMode());
			break;
		case R.id.current_list_save:
			if (adapter.getItemCount() > 0) {
				// The adapter's current list is handed to playlist selection; an empty queue only
				// gets a toast.
				ActivityPlaylistSelect.start(activity, adapter.items, 0);
			} else {
				ToastUtil.show(activity, R.string.list_is_empty);
			}
			break;
		case R.id.current_list_delete:
			if (adapter.getItemCount() > 0) {
				// Clearing is handed to CommonDialog with these arguments; this dialog removes
				// nothing itself.
				DialogData data = new DialogData().setMusicSet(new MusicSet(-9));
				CommonDialog.newInstanceWithData(4, data).show(activity.getSupportFragmentManager(), null);
			} else {
				ToastUtil.show(activity, R.string.list_is_empty);
			}
			break;
		case R.id.current_list_close:
			dismiss();
			break;
		}
	}

	@Override
	protected float[] getCornerRadii() {
		// Eight values, two per corner. Only the first four are set to 16dp and the rest stay 0,
		// so two corners are rounded and two are square.
		float[] radii = new float[8];
		Arrays.fill(radii, 0, 4, DensityUtil.dpToPx(activity, 16));
		return radii;
	}

	@Override
	public void updateModeView() {
		PlayingInfo<Music> playingInfo = MusicPlayer.getInstance().getPlayMode();
		modeView.setImageResource(PlayModeHelper.getModeIcon(playingInfo));
		updateTitle();
	}

	@Override
	protected int calculateDialogHeight(Configuration newConfig) {
		// The height is 60% of the width in landscape or the height otherwise; for example, a
		// 2000px portrait height gives 1200px.
		int max = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? ScreenUtil.getScreenWidth(activity) : ScreenUtil.getScreenHeight(activity);
		return (int) (max * 0.6f);
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_queue, container, false);
		titleView = view.findViewById(R.id.current_list_title);
		modeView = view.findViewById(R.id.current_list_mode);
		modeView.setOnClickListener(this);
		view.findViewById(R.id.current_list_save).setOnClickListener(this);
		view.findViewById(R.id.current_list_delete).setOnClickListener(this);
		view.findViewById(R.id.current_list_close).setOnClickListener(this);
		recyclerView = view.findViewById(R.id.current_list_listview);
		layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		adapter = new QueueAdapter();
		recyclerView.setAdapter(adapter);
		ItemTouchCallback callback = new ItemTouchCallback(null);
		// Long-press dragging is off, so a drag can start only from the handle through
		// SongViewHolder.onTouch.
		callback.setLongPressDragEnabled(false);
		touchHelper = new ItemTouchHelper(callback);
		touchHelper.attachToRecyclerView(recyclerView);
		// Loads the queue before the title is computed, then scrolls so the playing track is in
		// view.
		onPlayListChanged();
		updateModeView();
		layoutManager.scrollToPosition(MusicPlayer.getInstance().getCurrentIndex());
		return view;
	}

	private class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemStateListener, View.OnTouchListener {
		TextView titleView;
		TextView artistView;
		PlayStateView stateView;
		ImageView favoriteButton;
		ImageView removeButton;
		ImageView dragHandle;
		ImageView qualityFlag;
		Music music;
		private int position;

		SongViewHolder(View itemView) {
			super(itemView);
			dragHandle = itemView.findViewById(R.id.music_item_drag);
			favoriteButton = itemView.findViewById(R.id.music_item_favorite);
			removeButton = itemView.findViewById(R.id.music_item_remove);
			titleView = itemView.findViewById(R.id.music_item_title);
			artistView = itemView.findViewById(R.id.music_item_artist);
			stateView = itemView.findViewById(R.id.music_item_state);
			qualityFlag = itemView.findViewById(R.id.music_item_quality_flag);
			itemView.setOnClickListener(this);
			favoriteButton.setOnClickListener(this);
			removeButton.setOnClickListener(this);
			dragHandle.setOnTouchListener(this);

			// The favorite icon is tinted from the theme's text colour and a fixed red; bind
			// switches its selected state.
			ImageViewCompat.setImageTintList(favoriteButton, TintUtil.createColorStateList(ThemeManager.getInstance().getCurrentTheme().getTextColor(), 0xFFFF5A5A));
		}

		@Override
		public void onItemClear() {
			// Full refresh after a drag: each holder's stored position is stale after the swaps
			// until it is bound again.
			itemView.setAlpha(1);
			refreshRunnable.run();
			if (orderChanged) {
				orderChanged = false;
				MusicPlayer.getInstance().postEvent(new MusicListChangedEvent(0));
			}
		}

		@Override
		public void onItemSelected() {
			// Resets the flag so that onItemClear reports only moves made during this drag.
			orderChanged = false;
			itemView.setAlpha(0.6f);
		}

		public void bind(Music music, int position) {
			this.music = music;
			// The stored position is what playAt uses on a tap, which is why the list must be
			// rebound after reordering.
			this.position = position;
			titleView.setText(music.getTitle());
			artistView.setText(music.getArtist());
			favoriteButton.setSelected(music.isFavorite());
			int currentIndex = MusicPlayer.getInstance().getCurrentIndex();
			// Only the playing row takes the accent colour and shows the state indicator and the
			// favorite button. Other rows use INVISIBLE rather than GONE, so every row keeps the
			// same layout.
			if (position == currentIndex) {
				titleView.setTextColor(adapter.accentColor);
				artistView.setTextColor(adapter.accentColor);

				stateView.setVisibility(true);
				favoriteButton.setVisibility(View.VISIBLE);
			} else {
				titleView.setTextColor(adapter.textColor);
				artistView.setTextColor(adapter.extraTextColor);

				stateView.setVisibility(false);
				favoriteButton.setVisibility(View.INVISIBLE);
			}
			int flagIcon = MusicFormatter.getQualityIcon(music);
			// The flag is shown only when quality checking is enabled and the formatter returned a
			// non-zero icon.
			boolean visible = QualityChecker.isEnabled() && flagIcon != 0;
			ViewUtil.setGone(qualityFlag, !visible);
			if (visible) {
				qualityFlag.setImageResource(flagIcon);
			}
		}

		@Override
		public void onClick(View v) {
			if (v == removeButton) {
				MusicPlayer.getInstance().removeFromQueue(music);
			} else if (favoriteButton == v) {
				if (MusicPlayer.getInstance().toggleFavorite(music)) {
					ClickAnimator.getInstance().animate(v);
				}
			} else {
				// Taps anywhere else on the row play the track at its bound position.
				MusicPlayer.getInstance().playAt(null, position);
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A drag starts only on ACTION_DOWN, and only while the RecyclerView is neither
			// computing layout nor running an item animation; returning true consumes the touch.
			if (!recyclerView.isComputingLayout() && !recyclerView.getItemAnimator().isRunning() && event.getAction() == MotionEvent.ACTION_DOWN) {
				touchHelper.startDrag(this);
				return true;
			}
			return false;
		}
	}

	/**
	 * RecyclerView throws if notified during layout computation, so in that case this runnable
	 * reposts itself 100ms later. It removes any pending copy first, so at most one repost waits.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (!recyclerView.isComputingLayout()) {
				adapter.notifyDataSetChanged();
			} else {
				recyclerView.removeCallbacks(this);
				recyclerView.postDelayed(this, 100);
			}
		}
	};

	private class QueueAdapter extends RecyclerView.Adapter<SongViewHolder> implements ItemMoveListener {
		private List<Music> items;
		private LayoutInflater inflater;
		private int dragPosition = -1;
		public int accentColor;
		public int textColor;
		public int extraTextColor;

		QueueAdapter() {
			inflater = LayoutInflater.from(activity);
			accentColor = activity.getResources().getColor(R.color.color_theme);
			textColor = activity.getResources().getColor(R.color.item_text_color);
			extraTextColor = activity.getResources().getColor(R.color.item_text_extra_color);
		}

		@Override
		public void onItemMove(int fromPosition, int toPosition) {
			// Moves are ignored when there are no items or either index is outside 0..count-1.
			if (items == null || fromPosition >= getItemCount() || toPosition >= getItemCount() || fromPosition <= -1 || toPosition <= -1) {
				return;
			}
			if (dragPosition == fromPosition) {
				dragPosition = toPosition;
			} else if (dragPosition == toPosition) {
				dragPosition = fromPosition;
			}
			// Swaps the adapter's list and the player's queue with the same indices, which keeps
			// their order in step.
			Collections.swap(items, fromPosition, toPosition);
			MusicPlayer.getInstance().swapMusic(fromPosition, toPosition);
			updateTitle();
			// 通知播放列表改变了
			DelayedTaskManager.postDelayed("onMusicListChanged", new Runnable() {
				@Override
				public void run() {
					for (MusicObserver musicObserver : MusicPlayer.getInstance().getObservers()) {
						if (musicObserver instanceof QueueFragment) {
							musicObserver.onPlayListChanged();
						}
					}
				}
			}, 500);
			orderChanged = true;
		}

		@Override
		public void onBindViewHolder(SongViewHolder holder, int position) {
			// Each bound row is registered with ThemeManager for this dialog, so tagged views in
			// it receive theme binding.
			ThemeManager.getInstance().register(holder.itemView, PlayQueueDialog.this);
			holder.bind(items.get(position), position);
		}

		@Override
		public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new SongViewHolder(inflater.inflate(R.layout.dialog_queue_list_item, parent, false));
		}

		void setItems(List<Music> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			// Returns 0 until setItems has run.
			return items != null ? items.size() : 0;
		}
	}
}
