/*
 * Lets the user pick one or more playlists and adds a given list of songs to all of them. Callers
 * pass the songs through `ArgumentStore` via `start`, and `initViews` takes them back out, closing
 * the screen if none are found. Loading goes through `reload`, `loadData` and `onDataLoaded` into
 * the adapter, and the adapter's select-count callback enables the add button. Adding runs in the
 * background, then sets RESULT_OK and finishes on the UI thread.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PlaylistSelectAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import data.BackgroundTask;
import data.MusicManager;

import app.theme.DividerKeys;

import java.util.ArrayList;
import java.util.List;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import theme.Theme;
import app.theme.ThemeManager;

import util.ArgumentStore;
import util.DensityUtil;
import util.DrawableUtil;
import util.BackgroundExecutor;
import util.StatusBarUtil;
import util.TintUtil;
import util.ToastUtil;
import util.ViewUtil;

public class ActivityPlaylistSelect extends BaseActivity implements PlaylistSelectAdapter.OnSelectChangeListener {
    private PlaylistSelectAdapter adapter;
    private List<Music> musicList;
    private View addButton;
    private RecyclerView recyclerView;

    /**
     * Checks the songs first and then the chosen playlists, each with its own toast. Only when
     * both are non-empty does the background add start.
     */
    private void addSelectedToPlaylists() {
        if (musicList == null || musicList.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        // Copies the adapter's selection so the background task works on a fixed list.
        final List<MusicSet> setList = new ArrayList<>(adapter.getSelectedSets());
        if (setList.isEmpty()) {
            ToastUtil.show(this, R.string.select_playlist_empty);
        } else {
            BackgroundTask.execute(new Runnable() {

                @Override
                public void run() {
                    // `added` is kept for the toast after the screen closes.
                    final boolean added = MusicManager.getInstance().addMusicsToSets(musicList, setList);
                    // Matched through `equals` against a new `MusicSet(1)`. When that set is a
                    // target, each song's set id is updated and the player is given the changed
                    // songs.
                    if (setList.contains(new MusicSet(1))) {
                        for (Music music : musicList) {
                            music.setMusicSetId(1);
                        }
                        MusicPlayer.getInstance().updateMusics(musicList);
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // RESULT_OK is returned even when added is false. The caller then clears
                            // its selection and reloads, while the toast tells which case
                            // happened.
                            setResult(Activity.RESULT_OK, new Intent());
                            finish();
                            MusicPlayer.getInstance().reloadQueue();
                            ToastUtil.show(ActivityPlaylistSelect.this, added ? R.string.succeed : R.string.list_contains_music);
                        }
                    });
                }
            });
        }
    }

    /**
     * Request code 0 means no result is expected.
     */
    public static void startForSingleMusic(Activity activity, Music music) {
        ArrayList<Music> musicList = new ArrayList<>(1);
        musicList.add(music);
        start(activity, musicList, 0);
    }

    /**
     * The song list is loaded in the background, and the screen is started from a second runnable
     * once that list is ready.
     */
    public static void startForPlaylist(final Activity activity, final MusicSet playlist) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Music> musicList = MusicManager.getInstance().getMusicList(playlist);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        start(activity, musicList, 0);
                    }
                });
            }
        });
    }

    /**
     * The songs travel through `ArgumentStore` rather than the intent. A non-zero request code
     * asks for a result, as `ActivityPlaylistEdit` does with 1.
     */
    public static void start(Activity activity, List<Music> musicList, int requestCode) {
        Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
        ArgumentStore.put("ActivityPlaylistSelect", musicList);
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_add;
    }

    /**
     * Adds one playlist row to the adapter directly, without a reload.
     */
    public void addPlaylistItem(MusicSet playlist) {
        this.adapter.addItem(playlist);
    }

    @Override
    public void onMusicListChanged() {
        reload();
    }

    @Override
    protected Object loadData(Object tag) {
        return MusicManager.getInstance().queryPlaylists(true);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeManager.getInstance().addDividerView(recyclerView, DividerKeys.RECYCLER, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object key, View view) {
        // The pressed state is added first, so while pressed the base-style fill wins over the
        // selected fill. The initial state is set to selected.
        if ("themeStrokeButton".equals(key)) {
            int radius = DensityUtil.dpToPx(view.getContext(), 4.0f);
            // Filled with the theme colour, under the white text of the selected state.
            Drawable normal = DrawableUtil.createRoundDrawable(theme.getThemeColor(), theme.getStrokeColor(), radius);
            StateListDrawable selectedState = new StateListDrawable();
            selectedState.addState(TintUtil.STATE_PRESSED, DrawableUtil.createRoundDrawable(theme.getBaseStyle(), theme.getStrokeColor(), radius));
            selectedState.addState(TintUtil.STATE_SELECTED, normal);
            selectedState.setState(TintUtil.STATE_SELECTED);
            ViewUtil.setBackground(view, selectedState);
            ((TextView) view).setTextColor(TintUtil.createColorStateList(theme.getThemeColor(), Color.WHITE));
            return true;
        }
        return super.bindTaggedView(theme, key, view);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Without songs the screen backs out at once and leaves `adapter` and `addButton` unset.
        // `onDataLoaded` checks for that.
        this.musicList = (List) ArgumentStore.get("ActivityPlaylistSelect", true);
        if (this.musicList == null) {
            onBackPressed();
            return;
        }
        StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_to_list);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.recyclerView = rootView.findViewById(R.id.recyclerview);
        this.adapter = new PlaylistSelectAdapter(getLayoutInflater());
        this.adapter.setSelectChangeListener(this);
        this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        this.recyclerView.setAdapter(adapter);
        addButton = rootView.findViewById(R.id.add_to_list);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSelectedToPlaylists();
            }
        });
        onMusicListChanged();
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        if (adapter != null) {
            adapter.setList((List<MusicSet>) data);
        }
    }

    @Override
    public void onSelectCountChanged(int count) {
        // The add button shows its selected style only while at least one playlist is checked.
        addButton.setSelected(count > 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the songs again under the key `initViews` reads, so a recreated screen still has
        // them.
        super.onSaveInstanceState(outState);
        ArgumentStore.put("ActivityPlaylistSelect", musicList);
    }

}
