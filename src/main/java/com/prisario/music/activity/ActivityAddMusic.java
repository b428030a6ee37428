/*
 * Lets the user pick songs to add to the music set passed in the intent. initViews wires up the
 * toolbar menu, the search box, the sort spinner, the select-all toggle and the list, and then
 * calls refreshSort, which starts AddMusicLoadTask in the background. The chosen songs live in
 * selectedMusics. The adapter and the listener classes built with this activity reach it through
 * package-visible fields, while updateSelection keeps the select-all state and the title count in
 * step. The selection survives recreation through ArgumentStore rather than the Bundle.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import widget.EmptyViewController;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.recycle.MusicRecyclerView;
import util.StatusBarUtil;
import com.lb.library.cache.CacheUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import data.BackgroundTask;
import util.ArgumentStore;
import util.MusicUtils;
import app.theme.ThemeManager;
import theme.Theme;
import music.mp3.audioplayer.R;

public class ActivityAddMusic extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {

	Toolbar toolbar;

	private EditText searchEdit;
	private ImageView searchClearButton;
	private ImageView selectAllView;

	CustomSpinner sortSpinner;

	MusicSet musicSet;
	EmptyViewController stateHelper;
	IndexBarController indexHelper;
	AddMusicAdapter adapter;

	/**
	 * Holds Music entries that have been picked; contains and removeAll on it depend on Music
	 * equality.
	 */
	final ArrayList selectedMusics = new ArrayList<>();
	/**
	 * Songs that select-all never adds; updateSelection counts them as covered when it decides
	 * whether everything is selected.
	 */
	final ArrayList disabledMusics = new ArrayList<>();

	/**
	 * Puts the set under "KEY_MUSIC_SET", the key parseIntent reads back.
	 */
	public static void start(Context context, MusicSet musicSet) {
		Intent intent = new Intent(context, ActivityAddMusic.class);
		intent.putExtra("KEY_MUSIC_SET", musicSet);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		CacheUtil.clear();
		// indexHelper is assigned only in initViews, so it can still be null here.
		if (indexHelper != null) {
			indexHelper.release();
		}
		super.onDestroy();
	}

	@Override
	protected void initViews(View view, Bundle savedInstanceState) {
		StatusBarUtil.adjustStatusBarSpace(view.findViewById(R.id.status_bar_space));

		toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setTitle(R.string.add_songs);
		toolbar.setNavigationOnClickListener(new AddMusicNavigationListener(this));

		toolbar.inflateMenu(R.menu.menu_activity_add_music);
		toolbar.setOnMenuItemClickListener(new AddMusicMenuListener(this));

		searchEdit = view.findViewById(R.id.search_edit_text);
		searchEdit.addTextChangedListener(this);
		searchClearButton = view.findViewById(R.id.search_close_btn);
		searchClearButton.setOnClickListener(this);

		sortSpinner = view.findViewById(R.id.main_info_spinner);
		sortSpinner.setEntriesResourceId(R.array.search_set_array);
		sortSpinner.setOnItemClickListener(this);

		selectAllView = findViewById(R.id.main_info_checkbox);
		selectAllView.setOnClickListener(this);

		// The selection is restored from ArgumentStore under the same key onSaveInstanceState
		// writes, not from the Bundle. After the process was killed the cache holds nothing.
		if (savedInstanceState != null) {
			selectedMusics.clear();
			ArrayList saved = (ArrayList) ArgumentStore.get("KEY_SELECT_MUSIC", true);
			if (saved != null) {
				selectedMusics.addAll(saved);
			}
		}

		MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter = new AddMusicAdapter(this, getLayoutInflater()));
		stateHelper = new EmptyViewController(recyclerView, view.findViewById(R.id.layout_list_empty));
		RecyclerIndexBar indexBar = view.findViewById(R.id.recyclerview_index);
		indexHelper = new IndexBarController(recyclerView, indexBar);

		refreshSort();
		updateSelection();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_music;
	}

	@Override
	protected boolean parseIntent(Bundle savedInstanceState) {
		if (getIntent() != null) {
			musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
		}
		// A missing extra leaves musicSet null, and the method returns true without calling the
		// base implementation.
		if (musicSet == null) {
			return true;
		}
		return super.parseIntent(savedInstanceState);
	}

	@Override
	public void onThemeChanged(Theme theme) {
		StatusBarUtil.setLightStatusBar(this, theme.isLightStatusBar());
		ThemeManager.getInstance().apply(rootView, new AddMusicThemeCallback(this, theme));
	}

	@Override
	public void afterTextChanged(Editable s) {
		String keyword;
		// Empty input becomes "", which hides the clear button and passes an empty keyword to the
		// adapter filter. Other input is lowercased before filtering.
		if (MusicUtils.isEmptyText(s)) {
			keyword = "";
		} else {
			keyword = s.toString().toLowerCase();
		}
		searchClearButton.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
		adapter.filter(keyword);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_info_checkbox:
				// The view's selected flag is flipped first, so v.isSelected() below reads the new
				// state. Listed and disabled songs are then removed, and they are added back,
				// minus the disabled ones, only when the toggle is now on. With listed songs A, B,
				// C, B disabled and the selection {D}, switching on gives {D, A, C} and switching
				// off gives {D}. Selected songs outside the current list are kept either way.
				selectAllView.setSelected(!selectAllView.isSelected());
				selectedMusics.removeAll(adapter.musics);
				selectedMusics.removeAll(disabledMusics);
				if (v.isSelected()) {
					selectedMusics.addAll(adapter.musics);
					selectedMusics.removeAll(disabledMusics);
				}
				adapter.notifyDataSetChanged();
				updateSelection();
				break;
			case R.id.search_close_btn:
				searchEdit.setText("");
				break;
			default:
				break;
		}
	}

	@Override
	public void refreshSort() {
		boolean showSortItem;
		int sortId;
		MenuItem menuItem;
		// Spinner position 0 shows the sort menu item and passes -1 to the load task. Every other
		// position hides the item and passes -2.
		if (sortSpinner.getSelectedPosition() == 0) {
			showSortItem = true;
			sortId = -1;
			menuItem = toolbar.getMenu().findItem(R.id.menu_sort_by);
		} else {
			sortId = -2;
			showSortItem = false;
			menuItem = toolbar.getMenu().findItem(R.id.menu_sort_by);
		}
		menuItem.setVisible(showSortItem);
		BackgroundTask.execute(new AddMusicLoadTask(this, sortId));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any spinner pick reloads the list with the sort choice for that position.
		refreshSort();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved into ArgumentStore so initViews can restore the selection after recreation.
		ArgumentStore.put("KEY_SELECT_MUSIC", selectedMusics);
	}

	final void updateSelection() {
		// "select all" is checked only when every listed song is already selected or disabled
		boolean allSelected = false;
		List<Music> musicList = adapter.musics;
		// An empty selection or an empty list leaves select-all unchecked. Otherwise a single
		// listed song that is neither selected nor disabled unchecks it.
		if (!selectedMusics.isEmpty() && !musicList.isEmpty()) {
			Iterator<Music> iterator = musicList.iterator();
			allSelected = true;
			while (iterator.hasNext()) {
				Music music = iterator.next();
				if (!selectedMusics.contains(music) && !disabledMusics.contains(music)) {
					allSelected = false;
					break;
				}
			}
		}
		selectAllView.setSelected(allSelected);
		int count = selectedMusics.size();
		// Counts 0 and 1 use the select_music string, and 2 or more use select_musics, both
		// formatted with the count.
		if (count < 2) {
			toolbar.setTitle(getString(R.string.select_music, count));
		} else {
			toolbar.setTitle(getString(R.string.select_musics, count));
		}
	}
}
