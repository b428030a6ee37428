/*
 * Shows a list built from two MusicManager queries under the hidden-folders title, with a toolbar
 * action that opens ActivityHiddenFoldersAdd. initViews sets up the list and the empty-state
 * controller and then calls reload. The base class loading path passes the ListParams returned by
 * loadData to onDataLoaded, which gives it to the adapter and shows or hides the empty view.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.adapter.CoverAdapter;
import app.adapter.MusicCoverAdapter;

import loader.ListParams;

import widget.EmptyViewController;

import data.MusicManager;

import music.mp3.audioplayer.R;

import util.StatusBarUtil;

public class ActivityHiddenFolders extends BaseActivity {
    private MusicRecyclerView recyclerView;
    private EmptyViewController emptyLayout;
    /**
     * Held through its CoverAdapter type because onDataLoaded only needs setData and getItemCount.
     */
    private CoverAdapter folderAdapter;


    public static void launch(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFolders.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the add item acts; any other item click is still consumed.
                if (item.getItemId() == R.id.menu_add) {
                    ActivityHiddenFoldersAdd.launch(ActivityHiddenFolders.this);
                }
                return true;
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        MusicCoverAdapter coverAdapter = new MusicCoverAdapter(this);
        folderAdapter = coverAdapter;
        recyclerView.setAdapter(coverAdapter);
        // The controller switches between the list and the empty layout; its image and text are
        // set before the first load so an empty result shows them right away.
        emptyLayout = new EmptyViewController(recyclerView, findViewById(R.id.layout_list_empty));
        emptyLayout.setLoading(false);
        emptyLayout.setEmptyImage(R.drawable.folder_empty_image);
        emptyLayout.setEmptyText(getString(R.string.no_hidden_folders));
        reload();
    }

    @Override
    protected Object loadData(Object tag) {
        ListParams listParams = new ListParams();
        // Both lists go into one ListParams, which becomes the result passed to onDataLoaded.
        listParams.setMusicList(MusicManager.getInstance().getMusicList(-14));
        listParams.setMusicSetList(MusicManager.getInstance().getMusicSetList(-18));
        return listParams;
    }

    @Override
    protected void onDataLoaded(Object tag, Object result) {
        ListParams listParams = (ListParams) result;
        folderAdapter.setData(listParams);
        // The count is read after setData, so it reflects the newly loaded lists.
        if (folderAdapter.getItemCount() == 0) {
            emptyLayout.showEmpty();
        } else {
            emptyLayout.hideEmpty();
        }
    }

    @Override
    public void reload() {
        // Reload reuses the base load path, which passes loadData output to
        // onDataLoaded.
        startLoading();
    }
}
