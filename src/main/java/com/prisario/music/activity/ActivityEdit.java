/*
 * Lets the user check songs of one MusicSet and act on them together. The songs are loaded through
 * startLoading, loadData and onDataLoaded, and they are loaded again whenever the music list
 * changes. Checked songs live in selectedMusics: the rows toggle them, the select-all button fills
 * or empties it, and every change ends in updateSelectionTitle. Each action takes getSelectedList,
 * so it follows list order rather than the order of checking. The selection survives recreation
 * through ArgumentStore, written in onSaveInstanceState and read back in initViews.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.DialogData;
import app.dialog.CommonDialog;
import app.theme.ThemeManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import data.MusicManager;

import helper.DownloadUtils;

import image.MusicIconRes;
import image.MusicImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import music.mp3.audioplayer.R;

import player.MusicFormatter;
import player.MusicPlayer;
import player.QualityChecker;

import style.ThemeStyleHelper;

import theme.Theme;

import util.ArgumentStore;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import widget.EmptyViewController;

/**
 * Multi-select editing of the songs of one set, opened by a long press on a song, which starts
 * checked. The bottom bar plays, queues, adds to playlists, shares or deletes the checked songs,
 * in the order of the list.
 */
public class ActivityEdit extends BaseActivity implements View.OnClickListener {
    private static final String KEY_SET = "ActivityEdit_Set";
    private static final String KEY_START = "ActivityEdit_Start";
    private static final String KEY_SELECTED = "ActivityEdit_Selected";
    /**
     * The loaded songs of the set in display order; the adapter and the index bar read from it.
     */
    private final List<Music> musics = new ArrayList<>();
    /**
     * The checked songs; contains, remove and retainAll compare them with the loaded songs by
     * equals and hashCode.
     */
    private final LinkedHashSet<Music> selectedMusics = new LinkedHashSet<>();
    private MusicSet musicSet;
    private Toolbar toolbar;
    private ImageView selectAllView;
    private MusicRecyclerView recyclerView;
    private EditAdapter adapter;
    private EmptyViewController emptyView;
    private IndexBarController indexController;

    public static void open(Context context, MusicSet set, Music start) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra(KEY_SET, set);
        intent.putExtra(KEY_START, start);
        context.startActivity(intent);
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        musicSet = getIntent().getParcelableExtra(KEY_SET);
        return musicSet == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_set_edit;
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return ThemeStyleHelper.getStyle(this, theme);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // After recreation the checked songs come back from the store; the start song is only
        // checked on the first load.
        if (savedInstanceState != null) {
            Collection<Music> saved = (Collection<Music>) ArgumentStore.get(KEY_SELECTED, true);
            if (saved != null) {
                selectedMusics.addAll(saved);
            }
            // Dropping the start song stops onDataLoaded from checking it again over the restored
            // selection, e.g. after the user unchecked it.
            getIntent().removeExtra(KEY_START);
        }
        StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View selectAllContent = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllContent, lp);
        selectAllView = selectAllContent.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new EditAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        indexController = new IndexBarController(recyclerView, indexBar);
        emptyView = new EmptyViewController(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.music_empty));
        // The loading state stays until onDataLoaded replaces it with the list or the empty text.
        emptyView.setLoading(true);

        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_share).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        updateSelectionTitle();
        startLoading();
    }

    @Override
    protected Object loadData(Object tag) {
        return MusicManager.getInstance().getMusicList(musicSet);
    }

    @Override
    protected void onDataLoaded(Object tag, Object result) {
        emptyView.setLoading(false);
        musics.clear();
        musics.addAll((List<Music>) result);
        // Songs that left the set, e.g. deleted from here, are no longer checked.
        selectedMusics.retainAll(musics);
        int startIndex = -1;
        Music start = getIntent().getParcelableExtra(KEY_START);
        if (start != null) {
            // The extra is removed before the lookup so that a later reload never checks the song
            // again; a start song that isn't in the loaded list is simply not checked.
            getIntent().removeExtra(KEY_START);
            startIndex = musics.indexOf(start);
            if (startIndex >= 0) {
                selectedMusics.add(musics.get(startIndex));
            }
        }
        adapter.notifyDataSetChanged();
        if (startIndex >= 0) {
            recyclerView.scrollToPosition(startIndex);
        }
        if (musics.isEmpty()) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
        indexController.setData(musicSet, musics);
        updateSelectionTitle();
    }

    @Override
    public void onMusicListChanged() {
        // A list change that arrives after the screen is destroyed starts no load.
        if (!isDestroyed()) {
            startLoading();
        }
    }

    /**
     * The checked songs in the order of the list.
     */
    private List<Music> getSelectedList() {
        // Walking musics rather than the set gives list order: checking C and then A in the list
        // A, B, C yields A, C.
        List<Music> list = new ArrayList<>();
        for (Music music : musics) {
            if (selectedMusics.contains(music)) {
                list.add(music);
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_info_selectall) {
            // The button flips first and its new state decides: on checks every loaded song, off
            // checks none. With an empty list, updateSelectionTitle turns the button off again,
            // since a count of 0 never shows as all.
            v.setSelected(!v.isSelected());
            selectedMusics.clear();
            if (v.isSelected()) {
                selectedMusics.addAll(musics);
            }
            adapter.notifyDataSetChanged();
            updateSelectionTitle();
            return;
        }
        List<Music> list = getSelectedList();
        // Every action below needs at least one checked song.
        if (list.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        if (id == R.id.main_info_play) {
            // Playing and queueing hand the songs over at once, so the selection is cleared right
            // after.
            ToastUtil.showText(this, getString(R.string.edit_play_tips, list.size()));
            MusicPlayer.getInstance().playListAt(list, 0, 5);
            clearSelection();
        } else if (id == R.id.main_info_enqueue) {
            ToastUtil.showText(this, getString(R.string.enqueue_msg_count, list.size()));
            MusicPlayer.getInstance().addToQueue(list);
            clearSelection();
        } else if (id == R.id.main_info_add) {
            // The selection is cleared when the playlists report back in onActivityResult.
            ActivityPlaylistSelect.start(this, list, 1);
        } else if (id == R.id.main_info_share) {
            // One song is shared through shareMusic, several through shareMusics.
            if (list.size() > 1) {
                DownloadUtils.shareMusics(this, list);
            } else {
                DownloadUtils.shareMusic(this, list.get(0));
            }
        } else if (id == R.id.main_info_delete) {
            // The deleted songs leave the list when the lists are reloaded afterwards.
            CommonDialog.newInstanceWithData(1, new DialogData().setMusics(list)).show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one passed to ActivityPlaylistSelect.start; only an OK result
        // clears the selection, so a cancelled choice keeps it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            clearSelection();
        }
    }

    /**
     * Select-all shows as on only when every song of a non-empty list is checked.
     */
    private void updateSelectionTitle() {
        int count = selectedMusics.size();
        selectAllView.setSelected(count > 0 && count == musics.size());
        // The count picks the text: 1 uses select_music, while 0 and 2 upward use select_musics.
        toolbar.setTitle(count == 1 ? getString(R.string.select_music, count) : getString(R.string.select_musics, count));
    }

    private void clearSelection() {
        selectedMusics.clear();
        adapter.notifyDataSetChanged();
        updateSelectionTitle();
    }

    /**
     * The same look as ActivityMusicSetEdit, whose layout this screen shares.
     */
    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        return ActivityMusicSetEdit.bindEditTaggedView(theme, tag, view) || super.bindTaggedView(theme, tag, view);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A new list is stored, so later changes to selectedMusics don't reach the saved one;
        // initViews reads it back only when the activity is recreated.
        ArgumentStore.put(KEY_SELECTED, new ArrayList<>(selectedMusics));
    }

    @Override
    protected void onDestroy() {
        // Guarded for the case where initViews never set the controller.
        if (indexController != null) {
            indexController.release();
        }
        super.onDestroy();
    }

    private class EditAdapter extends RecyclerView.Adapter<MusicHolder> {
        private final LayoutInflater inflater;

        EditAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The current theme is applied once when a row is created; bind only fills in the
            // song.
            View view = inflater.inflate(R.layout.activity_music_select_item, parent, false);
            ThemeManager.getInstance().applyTheme(view);
            return new MusicHolder(view);
        }

        @Override
        public void onBindViewHolder(MusicHolder holder, int position) {
            holder.bind(musics.get(position));
        }

        @Override
        public int getItemCount() {
            return musics.size();
        }
    }

    private class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imageView;
        final ImageView checkView;
        final TextView titleView;
        final TextView artistView;
        final ImageView qualityView;
        Music music;

        MusicHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.music_item_image);
            checkView = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            qualityView = view.findViewById(R.id.music_item_quality_flag);
            view.setOnClickListener(this);
        }

        void bind(Music music) {
            this.music = music;
            MusicImageLoader.loadMusicImageRes(imageView, music, MusicIconRes.getMusicSetIcon(-1));
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            int qualityRes = MusicFormatter.getQualityIcon(music);
            // The quality flag shows only when the checker is on and the song has a quality icon.
            // Otherwise the view is gone, so a recycled row never keeps an old flag.
            boolean showQuality = QualityChecker.isEnabled() && qualityRes != 0;
            ViewUtil.setGone(qualityView, !showQuality);
            if (showQuality) {
                qualityView.setImageResource(qualityRes);
            }
            // The check mark is set on every bind, because rows are recycled between songs.
            checkView.setSelected(selectedMusics.contains(music));
        }

        @Override
        public void onClick(View v) {
            // remove returns false when the song wasn't checked, so one call both tests and
            // unchecks, and add then checks it. The row's mark and the title count update at once,
            // without refreshing the whole list.
            if (!selectedMusics.remove(music)) {
                selectedMusics.add(music);
            }
            checkView.setSelected(selectedMusics.contains(music));
            updateSelectionTitle();
        }
    }
}
