/*
 * Gathers candidate lyric files for the song passed in the intent and shows them in a ListView.
 * startLyricList puts the Music under KEY_MUSIC, parseIntent reads it back, and initViews wires
 * the toolbar, list and browse button before calling startLoading. loadData builds a LoadResult,
 * and onDataLoaded copies it into the adapter, which holds the shared list state: the rows, the
 * path in use and the theme colours. reloadLyric patches that state after a rename or delete, and
 * every change ends in updateList.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.dialog.LyricFileDialog;
import app.lyric.LyricUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import music.mp3.audioplayer.R;

import theme.Theme;

import util.StatusBarUtil;

/**
 * Lists the lyric files that may belong to a song: the one it uses now, the .lrc files whose
 * names match it and the files in the app's lyric folder. Choosing one makes it the song's lyric;
 * a long press offers rename and delete; the button opens the file browser for any other file.
 */
public class ActivityLyricList extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Shared by startLyricList and openBrowser, so both screens read the same Music extra.
     */
    private static final String KEY_MUSIC = "KEY_MUSIC";

    private Music music;
    private ListView listView;
    private TextView emptyView;
    /**
     * Created with the activity and never replaced, so onDataLoaded, reloadLyric and
     * onThemeChanged all change the contents of this one adapter.
     */
    private final LyricListAdapter adapter = new LyricListAdapter();

    public static void startLyricList(Activity activity, Music music) {
        Intent intent = new Intent(activity, ActivityLyricList.class);
        intent.putExtra(KEY_MUSIC, music);
        activity.startActivity(intent);
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra(KEY_MUSIC);
        // True only when no Music arrived under KEY_MUSIC; initViews, loadData and onItemClick use
        // music without a null check.
        return music == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.lyric_list_title);
        toolbar.setSubtitle(music.getTitle());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        listView = rootView.findViewById(R.id.lyric_list_view);
        emptyView = rootView.findViewById(R.id.lyric_list_empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        rootView.findViewById(R.id.lyric_list_browse).setOnClickListener(v -> openBrowser());
        // Runs after the adapter and both views are set, because onDataLoaded ends in updateList,
        // which needs listView and emptyView.
        startLoading();
    }

    private void openBrowser() {
        Intent intent = new Intent(this, ActivityLrcBrowse.class);
        intent.putExtra(KEY_MUSIC, music);
        startActivity(intent);
    }

    @Override
    protected Object loadData(Object tag) {
        LoadResult result = new LoadResult();
        // Read first so the path in use becomes the first row.
        result.currentPath = LyricUtils.findLyricPath(music);
        // A LinkedHashSet keeps the insertion order (current file, then name matches, then folder
        // files) and lists a file only once when two sources return the same File.
        Set<File> files = new LinkedHashSet<>();
        if (result.currentPath != null) {
            files.add(new File(result.currentPath).getAbsoluteFile());
        }
        // These Files are added as findLyricFiles returns them, without getAbsoluteFile.
        files.addAll(LyricUtils.findLyricFiles(music, music.getTitle()));
        // listFiles returns null when the folder does not exist or cannot be read, and then only
        // the first two sources count.
        File[] folderFiles = LyricUtils.getLyricFolder().listFiles();
        if (folderFiles != null) {
            // File compares by pathname, so the folder's files follow in path order.
            Arrays.sort(folderFiles);
            for (File file : folderFiles) {
                // Skips subfolders and any file that isLyricFile rejects.
                if (file.isFile() && LyricUtils.isLyricFile(file)) {
                    files.add(file.getAbsoluteFile());
                }
            }
        }
        for (File file : files) {
            result.files.add(new LyricFile(file.getPath(), false, 0));
        }
        return result;
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        LoadResult result = (LoadResult) data;
        adapter.currentPath = result.currentPath;
        // Cleared and refilled in place because adapter.files is final.
        adapter.files.clear();
        adapter.files.addAll(result.files);
        updateList();
    }

    private void updateList() {
        adapter.notifyDataSetChanged();
        boolean empty = adapter.files.isEmpty();
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * A listed file was renamed (newPath set) or deleted (newPath null).
     */
    public void reloadLyric(String oldPath, String newPath) {
        for (int i = 0; i < adapter.files.size(); i++) {
            // Exact string match on the path; only the first matching row is changed, which is why
            // the loop breaks.
            if (adapter.files.get(i).getPath().equals(oldPath)) {
                if (newPath == null) {
                    adapter.files.remove(i);
                } else {
                    adapter.files.set(i, new LyricFile(newPath, false, 0));
                }
                break;
            }
        }
        // Keeps the marker in step: after a rename the new path is marked, and after a delete
        // currentPath becomes null, so no row is marked. oldPath must be non-null.
        if (oldPath.equals(adapter.currentPath)) {
            adapter.currentPath = newPath;
        }
        updateList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saves the chosen path as the song's lyric and closes the list right away.
        LyricUtils.setLyricPath(music, adapter.files.get(position).getPath());
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        LyricFileDialog.newInstance(adapter.files.get(position)).show(getSupportFragmentManager(), null);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        StatusBarUtil.setLightStatusBar(this, theme.isLightStatusBar());
        // The colours are only stored here; getView applies them on every bind, so notifying is
        // enough to recolour the visible rows.
        adapter.textColor = theme.getTextColor();
        adapter.extraTextColor = theme.getExtraTextColor();
        adapter.notifyDataSetChanged();
    }

    /**
     * Carries the results of loadData to onDataLoaded.
     */
    private static class LoadResult {
        final List<LyricFile> files = new ArrayList<>();
        String currentPath;
    }

    /**
     * Rows of file name over folder; the file in use is marked.
     */
    private class LyricListAdapter extends BaseAdapter {
        final List<LyricFile> files = new ArrayList<>();
        String currentPath;
        /**
         * Defaults used until onThemeChanged supplies the theme's colours.
         */
        int textColor = Color.BLACK;
        int extraTextColor = 0xFF757575;

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public LyricFile getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; simple_list_item_2 supplies the text1 and
            // text2 views used below.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            LyricFile file = files.get(position);
            TextView title = view.findViewById(android.R.id.text1);
            TextView folder = view.findViewById(android.R.id.text2);
            title.setText(file.getName());
            title.setTextColor(textColor);
            String detail = file.getDirectory();
            // For the row whose path equals currentPath, the second line becomes the
            // lyric_list_current string, then " · ", then the directory.
            if (file.getPath().equals(currentPath)) {
                detail = getString(R.string.lyric_list_current) + " · " + detail;
            }
            folder.setText(detail);
            folder.setTextColor(extraTextColor);
            return view;
        }
    }
}
