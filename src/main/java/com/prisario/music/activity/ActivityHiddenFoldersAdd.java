/*
 * Lets the user choose which library folders are hidden, listing the hidden folders first and then
 * the rest, each with a check mark. initViews sets up the toolbar's save item, the list and the
 * empty view, then startLoading; loadData fetches two lists and onDataLoaded builds folders,
 * hiddenFolders and checkedFolders from them. Taps on a row toggle that folder in checkedFolders,
 * which FolderAdapter and FolderHolder read to draw the rows. hideCheckedFolders compares
 * checkedFolders with hiddenFolders, writes the differences on a BackgroundTask, then notifies the
 * player and any hidden-folders screen and closes.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.MusicObserver;
import app.theme.ThemeManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import data.BackgroundTask;
import data.MusicManager;

import image.MusicIconRes;
import image.MusicImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import style.ThemeStyleHelper;

import theme.Theme;

import util.BackgroundExecutor;
import util.FileUtil;
import util.StatusBarUtil;

import widget.EmptyViewController;

/**
 * The library's folders with check marks, the hidden ones first and checked. Saving hides the
 * newly checked folders (their songs leave the library and the queue) and shows the unchecked
 * hidden ones again; then the lists and the hidden-folders screen load again.
 */
public class ActivityHiddenFoldersAdd extends BaseActivity {
    /**
     * Backs the adapter: hidden folders first, then the rest.
     */
    private final List<MusicSet> folders = new ArrayList<>();
    /**
     * The user's current checks; starts as the hidden folders on the first load.
     */
    private final List<MusicSet> checkedFolders = new ArrayList<>();
    /**
     * The folders hidden when the list was loaded; hideCheckedFolders diffs the checks against it.
     */
    private final List<MusicSet> hiddenFolders = new ArrayList<>();
    /**
     * Keeps a later load from resetting the user's checks to the hidden folders.
     */
    private boolean loaded;
    private FolderAdapter adapter;
    private EmptyViewController emptyView;
    /**
     * Set when a save starts and never cleared; the screen finishes at the end of the save.
     */
    private boolean saving;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFoldersAdd.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_folder_list;
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return ThemeStyleHelper.getStyle(this, theme);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hide_folders_title);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_hidden_folders_add);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_save) {
                    hideCheckedFolders();
                }
                // Every menu click is reported as handled, whatever its item.
                return true;
            }
        });
        MusicRecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new FolderAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewController(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyImage(R.drawable.folder_empty_image);
        emptyView.setEmptyText(getString(R.string.no_music_folders));
        // The empty view shows loading until onDataLoaded.
        emptyView.setLoading(true);
        startLoading();
    }

    @Override
    protected Object loadData(Object tag) {
        List<List<MusicSet>> lists = new ArrayList<>(2);
        // The first list is taken as the hidden folders and the second as the rest; onDataLoaded
        // depends on this order.
        lists.add(MusicManager.getInstance().getMusicSetList(-18));
        lists.add(MusicManager.getInstance().getMusicSetList(-6));
        return lists;
    }

    @Override
    protected void onDataLoaded(Object tag, Object result) {
        emptyView.setLoading(false);
        List<List<MusicSet>> lists = (List<List<MusicSet>>) result;
        hiddenFolders.clear();
        hiddenFolders.addAll(lists.get(0));
        folders.clear();
        folders.addAll(hiddenFolders);
        folders.addAll(lists.get(1));
        // Only the first load pre-checks the hidden folders; later loads keep the user's checks.
        if (!loaded) {
            loaded = true;
            checkedFolders.addAll(hiddenFolders);
        }
        // Drops checks on folders that are no longer listed, as retainAll matches by equals.
        checkedFolders.retainAll(folders);
        adapter.notifyDataSetChanged();
        if (folders.isEmpty()) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
    }

    /**
     * With nothing changed the screen just closes.
     */
    private void hideCheckedFolders() {
        if (saving) {
            return;
        }
        // Checked but not hidden yet: these get hidden. With hidden {A} and checked {A, B}, this
        // gives [B].
        final List<MusicSet> hidden = new ArrayList<>(checkedFolders);
        hidden.removeAll(hiddenFolders);
        // Hidden but unchecked: these are shown again. Unchecking A in the example gives [A].
        final List<MusicSet> shown = new ArrayList<>(hiddenFolders);
        shown.removeAll(checkedFolders);
        if (hidden.isEmpty() && shown.isEmpty()) {
            finish();
            return;
        }
        saving = true;
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                // Like "hide folder" in the folder menu: the set is marked hidden, then the
                // player drops the folder's songs by its path.
                for (MusicSet set : hidden) {
                    MusicManager.getInstance().setSetHidden(set, true);
                    MusicPlayer.getInstance().removeFolder(set.getName());
                }
                for (MusicSet set : shown) {
                    // Only the hidden mark is cleared here; nothing is added back to the player.
                    MusicManager.getInstance().setSetHidden(set, false);
                }
                // Runs after every set above has been written.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer player = MusicPlayer.getInstance();
                        player.notifyMusicSetsChanged();
                        // The hidden-folders screen that opened this one lists them again.
                        for (MusicObserver observer : new ArrayList<>(player.getObservers())) {
                            if (observer instanceof ActivityHiddenFolders) {
                                ((ActivityHiddenFolders) observer).reload();
                            }
                        }
                        finish();
                    }
                });
            }
        });
    }

    private class FolderAdapter extends RecyclerView.Adapter<FolderHolder> {
        private final LayoutInflater inflater;

        FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_set_check, parent, false);
            // Each new row gets the current theme before it is bound.
            ThemeManager.getInstance().applyTheme(view);
            return new FolderHolder(view);
        }

        @Override
        public void onBindViewHolder(FolderHolder holder, int position) {
            holder.bind(folders.get(position));
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }

    private class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView title;
        final TextView extra;
        final ImageView checkBox;
        MusicSet set;

        FolderHolder(View view) {
            super(view);
            image = view.findViewById(R.id.check_item_image);
            title = view.findViewById(R.id.check_item_title);
            extra = view.findViewById(R.id.check_item_extra);
            checkBox = view.findViewById(R.id.check_item_box);
            view.setOnClickListener(this);
        }

        void bind(MusicSet set) {
            this.set = set;
            // The icon is picked by FileUtil.isHiddenFolder on the folder's path.
            MusicImageLoader.loadPlaceholder(image, MusicIconRes.getFolderIconByFlag(FileUtil.isHiddenFolder(set.getName())));
            // Folder sets are named by their path: the folder's own name over the full path.
            title.setText(new File(set.getName()).getName());
            extra.setText(set.getName());
            // Read from checkedFolders on every bind, so recycled rows show the right state.
            checkBox.setSelected(checkedFolders.contains(set));
        }

        @Override
        public void onClick(View v) {
            // remove returns false when the folder wasn't checked, so the click adds it instead;
            // only this row's box is redrawn.
            if (!checkedFolders.remove(set)) {
                checkedFolders.add(set);
            }
            checkBox.setSelected(checkedFolders.contains(set));
        }
    }
}
