/*
 * Browses folders to choose a lyric file for the song passed as the "KEY_MUSIC" extra.
 * LyricFileBrowser holds the current directory, and every move (entering a folder, going back,
 * jumping to root or reloading) ends in refreshView, which shows the path and lists the files.
 * Entering a folder stores the list's scroll position under the parent depth, and going back
 * restores that position and removes it. Picking a file sets it as the song's lyric path and
 * finishes each registered player observer that is this activity or ActivityLyricList.
 * Long-pressing a file opens LyricFileDialog.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import app.base.MusicObserver;
import com.prisario.music.activity.helper.LyricFileBrowser;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import player.MusicPlayer;
import util.AppLog;
import util.StatusBarUtil;

import java.util.Iterator;

import app.lyric.LyricUtils;
import app.dialog.LyricFileDialog;
import app.theme.ThemeManager;
import theme.Theme;
import music.mp3.audioplayer.R;

public class ActivityLrcBrowse extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

	private LyricFileBrowser browser;
	private TextView dirText;
	private ListView listView;
	private LyricFileAdapter lyricAdapter;
	private Music music;
	/**
	 * Maps a folder depth to the ScrollPosition saved when the user left that folder for a child.
	 */
	private SparseArray scrollPositions = new SparseArray<>();

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		LyricFile lyricFile = lyricAdapter.getLyricFile(position);
		// Directories return false, so the long press is not consumed and no dialog opens.
		if (lyricFile.isDirectory()) {
			return false;
		}
		LyricFileDialog dialog = new LyricFileDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("LyricFile", lyricFile);
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), null);
		return true;
	}

	private void refreshView() {
		dirText.setText(browser.getCurrentDir().getPath());
		lyricAdapter.setFiles(browser.getFiles());
	}

	public void goToRoot() {
		browser.toRoot();
		refreshView();
	}

	/**
	 * Re-lists the current folder, e.g. after a file in it was renamed or deleted.
	 */
	@Override
	public void reload() {
		refreshView();
	}

	@Override
	public void onBackPressed() {
		// When the browser can move up, this refreshes and restores the position saved for the new
		// depth. Otherwise the default back handling runs.
		if (browser.back(browser.getCurrentDir())) {
			refreshView();
			int depth = browser.getCurrentDir().getDepth();
			if (AppLog.DEBUG) {
				Log.e("ActivityBrowser", "back depth : " + depth);
			}
			// Opening a folder at depth 3 from a list at depth 2 stored its position under key 2,
			// so going back reads key 2 and deletes it.
			ScrollPosition position = (ScrollPosition) scrollPositions.get(depth, null);
			scrollPositions.delete(depth);
			if (position != null) {
				listView.setSelectionFromTop(position.firstVisible, position.top);
			}
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LyricFile lyricFile = lyricAdapter.getLyricFile(position);
		if (lyricFile.isDirectory()) {
			// If the browser refuses to enter the folder, the list and the saved positions stay as
			// they were.
			if (browser.enter(lyricFile)) {
				if (AppLog.DEBUG) {
					Log.e("ActivityBrowser", "forward depth : " + lyricFile.getDepth());
				}
				ScrollPosition scrollPosition = new ScrollPosition();
				scrollPosition.firstVisible = listView.getFirstVisiblePosition();
				View topChild = listView.getChildAt(0);
				// An empty list has no first child, so its offset is taken as 0.
				scrollPosition.top = topChild != null ? topChild.getTop() : 0;
				scrollPositions.put(lyricFile.getDepth() - 1, scrollPosition);
				refreshView();
				return;
			}
			return;
		}
		// Stores the chosen path for the song, then closes the browsing and lyric list screens
		// found among the player's observers.
		LyricUtils.setLyricPath(music, lyricFile.getPath());
		Iterator<MusicObserver> iterator = MusicPlayer.getInstance().getObservers().iterator();
		while (iterator.hasNext()) {
			MusicObserver observer = iterator.next();
			if (observer instanceof ActivityLrcBrowse) {
				((ActivityLrcBrowse) observer).finish();
			} else if (observer instanceof ActivityLyricList) {
				((ActivityLyricList) observer).finish();
			}
		}
	}

	@Override
	protected void initViews(View view, Bundle savedInstanceState) {
		StatusBarUtil.adjustStatusBarSpace(view.findViewById(R.id.status_bar_space));

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setTitle(R.string.file_choose);
		toolbar.setNavigationOnClickListener(new LrcBrowseNavigationListener(this));

		browser = new LyricFileBrowser(getApplicationContext());
		dirText = findViewById(R.id.lrc_browser_dir);
		listView = findViewById(R.id.lrc_browser_list);

		// The adapter starts with no files; refreshView fills it from the browser's current
		// folder.
		lyricAdapter = new LyricFileAdapter(this, null);
		listView.setAdapter(lyricAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		refreshView();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_lrc_browser;
	}

	@Override
	protected boolean parseIntent(Bundle savedInstanceState) {
		if (getIntent() != null) {
			music = getIntent().getParcelableExtra("KEY_MUSIC");
		}
		// A missing song returns true without calling the base implementation.
		if (music == null) {
			return true;
		}
		return super.parseIntent(savedInstanceState);
	}

	@Override
	public void onThemeChanged(Theme theme) {
		StatusBarUtil.setLightStatusBar(this, theme.isLightStatusBar());
		ThemeManager.getInstance().apply(rootView, new LrcBrowseThemeCallback(this));
	}
}
