/*
 * Lets the user choose playlists to which a list of songs is added. The songs travel through
 * ArgumentStore under "key_music_items": a static starter stores them, initViews takes them out,
 * and onSaveInstanceState puts them back so a recreated screen finds them again. Playlists come
 * from loadData, which queries MusicManager, and onDataLoaded hands them to the adapter. The add
 * button calls submitSelection, which checks the songs and the chosen playlists before it runs
 * AddToPlaylistTask in the background.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import util.StatusBarUtil;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import data.BackgroundTask;
import data.MusicManager;
import util.ArgumentStore;
import helper.ToolbarHelper;
import app.theme.ThemeManager;
import theme.Theme;
import music.mp3.audioplayer.R;

public class ActivityAddToPlayList extends BaseActivity {

	PlaylistSelectAdapter adapter;
	View addButton;
	List selectedMusics = new ArrayList<>();

	public static void startWithMusics(Context context, List list) {
		// A new list is stored, so later changes to the caller's list don't change what this
		// screen reads.
		ArgumentStore.put("key_music_items", new ArrayList<>(list));
		AndroidUtil.start(context, ActivityAddToPlayList.class);
	}

	/**
	 * Runs from the add button. It shows a toast and stops if there are no songs or no playlist is
	 * selected, and only then starts the background task with a copy of the selected sets.
	 */
	static void submitSelection(ActivityAddToPlayList activity) {
		if (activity.selectedMusics == null || activity.selectedMusics.isEmpty()) {
			ToastUtil.showText(activity, activity.getResources().getString(R.string.select_musics_empty));
			return;
		}
		ArrayList playlistList = new ArrayList<>(activity.adapter.getSelectedSets());
		if (playlistList.isEmpty()) {
			ToastUtil.showText(activity, activity.getResources().getString(R.string.select_playlist_empty));
			return;
		}
		BackgroundTask.execute(new AddToPlaylistTask(activity, playlistList));
	}

	public static void startWithMusic(Context context, Music music) {
		ArrayList musics = new ArrayList<>(1);
		musics.add(music);
		ArgumentStore.put("key_music_items", musics);
		AndroidUtil.start(context, ActivityAddToPlayList.class);
	}

	@Override
	protected void initViews(View view, Bundle savedInstanceState) {
		// If nothing was stored, selectedMusics stays empty and submitSelection later shows the
		// select_musics_empty toast.
		List cachedMusics = (List) ArgumentStore.get("key_music_items", true);
		if (cachedMusics != null) {
			selectedMusics.addAll(cachedMusics);
		}

		StatusBarUtil.adjustStatusBarSpace(view.findViewById(R.id.status_bar_space));
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setTitle(R.string.add_to_list);
		toolbar.setNavigationOnClickListener(new AddToPlaylistNavigationListener(this));
		ToolbarHelper.applyStyle(toolbar);
		MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		linearLayoutManager.setAutoMeasureEnabled(false);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter = new PlaylistSelectAdapter(this, this));
		addButton = view.findViewById(R.id.add_to_list);
		addButton.setOnClickListener(new AddToPlaylistClickListener(this));

		reload();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_to_playlist;
	}

	@Override
	protected Object loadData(Object tag) {
		return MusicManager.getInstance().queryPlaylists(true);
	}

	@Override
	protected void onDataLoaded(Object tag, Object data) {
		// Skips the update when the adapter has not been created yet.
		if (adapter != null) {
			adapter.setData((List) data);
		}
	}

	@Override
	public void onThemeChanged(Theme theme) {
		super.onThemeChanged(theme);
		ThemeManager.getInstance().apply(rootView, new AddToPlaylistThemeCallback(this));
	}

	public void selectPlaylist(MusicSet musicSet) {
		adapter.select(musicSet);
	}

	@Override
	public void refreshSort() {
		// Sort changes just reload the playlists; no sort value is used here.
		reload();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ArgumentStore.put("key_music_items", selectedMusics);
	}
}
