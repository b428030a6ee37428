/*
 * Builds a horizontally scrolling strip of artist entries that another list can show as its header
 * view. The constructor inflates the layout and connects a horizontal LinearLayoutManager to an
 * ArtistAdapter. setMusicSets passes the data to the adapter and then scrolls back to a saved
 * spot. Clicking an entry saves the first visible child's position and left offset in
 * ArgumentStore before opening the album screen, so a later setMusicSets call can restore the
 * strip.
 */
package com.prisario.music.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import helper.MusicSetFactory;
import app.theme.ThemeManager;
import image.MusicIconRes;
import image.MusicImageLoader;
import util.ArgumentStore;

import java.util.List;

import music.mp3.audioplayer.R;

public class ArtistHeader {

	private ArtistAdapter adapter;
	private BaseActivity activity;
	private View headerView;
	private LinearLayoutManager layoutManager;

	public ArtistHeader(BaseActivity activity) {
		this.activity = activity;
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated with a null parent, so no layout params are created from the XML root here; the
		// list that receives getHeaderView supplies them.
		headerView = inflater.inflate(R.layout.layout_artist_header, null);
		RecyclerView recyclerView = headerView.findViewById(R.id.recyclerview);
		recyclerView.addItemDecoration(new SpaceItemDecoration(4));
		// The strip must stay horizontal and not reversed, because savePosition uses the child's
		// left edge as the scroll offset.
		layoutManager = new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		adapter = new ArtistAdapter(inflater);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * The position and offset are written together. If either is missing, the strip keeps its
	 * current scroll. The casts expect the Integer values that savePosition stores.
	 */
	private void restorePosition() {
		Object position = ArgumentStore.get("FragmentArtistMusic_lastPosition", true);
		Object top = ArgumentStore.get("FragmentArtistMusic_lastOffset", true);
		if (position != null && top != null) {
			layoutManager.scrollToPositionWithOffset((int) position, (int) top);
		}
	}

	private void savePosition() {
		// Child 0 of the layout manager is the first laid-out item. Its getLeft is negative when
		// it is partly scrolled off. Example: item 3 shifted 20 px past the left edge saves
		// position 3 and offset -20.
		View firstChild = layoutManager.getChildAt(0);
		if (firstChild != null) {
			int firstVisibleOffset = firstChild.getLeft();
			int firstVisiblePosition = layoutManager.getPosition(firstChild);
			// A strip resting exactly at position 0 with offset 0 writes nothing, so any values
			// saved earlier stay in the store.
			if (firstVisibleOffset != 0 || firstVisiblePosition != 0) {
				ArgumentStore.put("FragmentArtistMusic_lastOffset", firstVisibleOffset);
				ArgumentStore.put("FragmentArtistMusic_lastPosition", firstVisiblePosition);
			}
		}
	}

	public View getHeaderView() {
		return headerView;
	}

	public void setMusicSets(List<MusicSet> musicSets) {
		adapter.setData(musicSets);
		// Data is set first so the restored position is checked against the new items when the
		// next layout runs.
		restorePosition();
	}

	private class ArtistAdapter extends HeaderAdapter {
		private List<MusicSet> musicSets;
		private LayoutInflater inflater;

		ArtistAdapter(LayoutInflater layoutInflater) {
			this.inflater = layoutInflater;
		}

		@Override
		public int getDataCount() {
			return musicSets != null ? musicSets.size() : 0;
		}

		@Override
		public void bindDataItem(HeaderHolder holder, int position) {
			((ArtistItemHolder) holder).bind(musicSets.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public ArtistItemHolder createDataHolder(ViewGroup viewGroup, int viewType) {
			return new ArtistItemHolder(inflater.inflate(R.layout.fragment_artist_grid_item, viewGroup, false));
		}

		public void setData(List<MusicSet> musicSets) {
			this.musicSets = musicSets;
			notifyDataSetChanged();
		}
	}

	private class ArtistItemHolder extends HeaderAdapter.HeaderHolder implements View.OnClickListener {
		ImageView imageView;
		TextView titleView;
		TextView extraView;

		MusicSet musicSet;

		ArtistItemHolder(View view) {
			super(view);
			imageView = view.findViewById(R.id.music_item_image);
			titleView = view.findViewById(R.id.music_item_title);
			extraView = view.findViewById(R.id.music_item_extra);
			itemView.setOnClickListener(this);
			// The theme's item background is read only when the holder is created. Holders that
			// already exist keep the old color.
			imageView.setBackgroundColor(ThemeManager.getInstance().getCurrentTheme().getItemBackgroundColor());
		}

		public void bind(MusicSet set) {
			this.musicSet = set;
			// The fallback icon is chosen from the set's id, and the loader receives it together
			// with the set.
			MusicImageLoader.loadMusicSetImage(imageView, set, MusicIconRes.getMusicSetIconResId(set.getId(), true));
			titleView.setText(set.getName());
			extraView.setText(MusicSetFactory.formatSongCount(set.getSongCount()));
		}

		@Override
		public void onClick(View v) {
			// Saves before the new screen starts, so the strip's position is already stored when
			// this header is filled again.
			savePosition();
			ActivityAlbumMusic.start(activity, musicSet, false);
		}
	}
}
