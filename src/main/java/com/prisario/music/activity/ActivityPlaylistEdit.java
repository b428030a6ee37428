/*
 * Lets the user pick several playlists and then play, enqueue, add, delete or open a menu for the
 * songs in them. `start` filters the playlists and hands them over through `ArgumentStore`, and
 * `initViews` reads them back into `setList`. The adapter shares `setList` and `selectedSets`, so
 * every change to those lists is followed by an adapter notify and `updateSelectState`. The bottom
 * buttons send song collection to `MusicSetLoadTask`, which calls back into `handleMenuAction`.
 * After "add", `onActivityResult` clears the selection and reloads, and `loadData`/`onDataLoaded`
 * refresh song counts.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PlaylistEditAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import data.BackgroundTask;

import data.MusicManager;

import dialog.ActivityRefresher;
import dialog.DialogUtil;

import widget.EmptyViewController;

import event.MusicSetUpdatedEvent;
import event.PlaylistChangedEvent;

import helper.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import popup.MusicPopupMenu;

import theme.Theme;

import style.ThemeStyleHelper;

import drag.ItemTouchCallback;

import util.ArgumentStore;
import util.DrawableUtil;
import util.BackgroundExecutor;
import util.StatusBarUtil;
import util.TintUtil;
import util.ToastUtil;
import util.ViewUtil;

public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener {

    /**
     * Playlists shown in the list. This same instance is handed to the adapter, so it is cleared
     * and refilled rather than replaced.
     */
    private final ArrayList<MusicSet> setList = new ArrayList<>();
    /**
     * Currently checked playlists. It is shared with the adapter the same way, and select-all,
     * delete and clear all change it in place.
     */
    private final ArrayList<MusicSet> selectedSets = new ArrayList<>();
    private PlaylistEditAdapter adapter;
    private EmptyViewController emptyLayout;
    private Toolbar toolbar;
    private ImageView selectAllView;
    private MusicRecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Asks for confirmation and deletes the checked playlists. The message is singular when one is
     * checked, for example "delete X", and plural with the count otherwise.
     */
    private void showDeleteDialog() {
        if (selectedSets.isEmpty()) {
            ToastUtil.show(this, R.string.playlist_is_empty);
            return;
        }
        DialogUtil.DialogBuilder builder = DialogFactory.createBuilder(this);
        builder.title = getString(R.string.delete_playlist);
        builder.message = selectedSets.size() == 1 ? getString(R.string.delete_playlist_x, selectedSets.get(0).getName())
                : getString(R.string.delete_x_playlists, selectedSets.size());
        builder.positiveText = getString(R.string.ok);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoading();
                // Snapshot of the selection taken before the background work starts, so the
                // removal and the later `removeAll` act on the same sets even if `selectedSets`
                // changes meanwhile.
                final List<MusicSet> selected = new ArrayList<>(selectedSets);
                BackgroundTask.execute(new Runnable() {

                    @Override
                    public void run() {
                        MusicManager.getInstance().removeMusicSets(selected);
                        // Runs only after `removeMusicSets` has returned, so the list is pruned
                        // and other screens are told only once the sets are gone.
                        BackgroundExecutor.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                clearPlaylistCache();
                                selectedSets.clear();
                                setList.removeAll(selected);
                                adapter.notifyDataSetChanged();
                                updateSelectState();
                                updateEmptyState();
                                MusicPlayer.getInstance().postEvent(new PlaylistChangedEvent());
                            }
                        });
                    }
                });
            }
        };
        DialogUtil.show(this, builder);
    }

    /**
     * Gets its id from the button that started `collectSelectedMusics`. "add" opens the playlist
     * picker with request code 1 and keeps the selection until `onActivityResult`. "enqueue" and
     * "play" act at once and then clear the selection. Any other id does nothing.
     */
    final void handleMenuAction(int id, List<Music> musics) {
        if (id != R.id.main_info_add) {
            if (id != R.id.main_info_enqueue) {
                if (id != R.id.main_info_play) {
                    return;
                }
                ToastUtil.showText(this, getString(R.string.edit_play_tips, musics.size()));
                MusicPlayer.getInstance().playListAt(musics, 0, 5);
            } else {
                ToastUtil.showText(this, getString(R.string.enqueue_msg_count, musics.size()));
                MusicPlayer.getInstance().addToQueue(musics);
            }
            clearSelection();
            return;
        }
        ActivityPlaylistSelect.start(this, musics, 1);
    }

    /**
     * `includeAll` is true only for the "add" button. The selection is copied so the task works on
     * a fixed list.
     */
    private void collectSelectedMusics(View v, boolean includeAll) {
        BackgroundTask.getExecutor().execute(new MusicSetLoadTask(this, new ArrayList<>(selectedSets), includeAll, v));
    }

    /**
     * Only sets whose id is above 1 are passed on, so for ids 1, 2 and 5 the screen gets 2 and 5.
     * When nothing is left, only a toast is shown and no screen opens.
     */
    public static void start(Context context, List<MusicSet> musicSets) {
        List<MusicSet> playlists = new ArrayList<>();
        for (MusicSet musicSet : musicSets) {
            if (musicSet.getId() > 1)
                playlists.add(musicSet);
        }
        if (playlists.isEmpty()) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;

        }
        // Drop any selection left over from an earlier launch
        ArgumentStore.get("ActivityPlaylistEdit_SetList_Selected", true);
        ArgumentStore.put("ActivityPlaylistEdit_SetList", playlists);
        context.startActivity(new Intent(context, ActivityPlaylistEdit.class));
    }

    private void showLoading() {
        DialogUtil.showLoadingDialog(this, getString(R.string.common_loading));
    }

    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyLayout.showEmpty();
        } else {
            emptyLayout.hideEmpty();
        }
    }

    private void clearPlaylistCache() {
        ActivityRefresher.refreshAll();
    }

    /**
     * Select-all looks checked only when the selection is non-empty and matches the item count.
     * With 3 rows and 3 checked it is on, and with 0 rows and 0 checked it stays off. The title
     * uses the singular string only for a count of exactly 1.
     */
    public void updateSelectState() {
        int selectCount = selectedSets.size();
        selectAllView.setSelected(!selectedSets.isEmpty() && selectCount == adapter.getItemCount());
        toolbar.setTitle(selectCount == 1 ? getString(R.string.playlist_selected, selectCount) : getString(R.string.playlists_selected, selectCount));
    }

    /**
     * Resets both the select-all control and the rows, used after play or enqueue and after a
     * successful add.
     */
    public void clearSelection() {
        selectAllView.setSelected(false);
        selectedSets.clear();
        updateSelectState();
        adapter.notifyDataSetChanged();
    }

    /**
     * Styles the views tagged for this screen. Each known key returns true, so the base class is
     * not consulted for it even when nothing was changed.
     */
    @Override
    public boolean bindTaggedView(Theme theme, Object key, View view) {
        if ("selectAll".equals(key)) {
            int primaryColor;
            int accentColor;
            // When the theme style differs from its base style, the two tint colours are swapped
            // to primary and base style.
            if (theme.getStyle() == theme.getBaseStyle()) {
                accentColor = theme.getAccentColor();
                primaryColor = theme.getPrimaryColor();
            } else {
                accentColor = theme.getPrimaryColor();
                primaryColor = theme.getBaseStyle();
            }
            ImageViewCompat.setImageTintList((ImageView) view, TintUtil.createColorStateList(accentColor, primaryColor));
            return true;
        } else if ("bottomDivider".equals(key)) {
            // The divider colour is set only for a light theme with dividers enabled. Otherwise
            // the view keeps its layout background.
            if (theme.isLightTheme() && theme.isBottomDividerEnabled()) {
                view.setBackgroundColor(0x1A000000);
            }
            return true;
        } else if ("bottomMenuItem".equals(key)) {
            ViewUtil.setBackground(view, DrawableUtil.createRectDrawable(0, theme.getIconColor()));
            return true;
        } else if ("bottomMenuText".equals(key)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(TintUtil.createStateTint(theme.getPrimaryColor(), theme.getPrimaryColor(), theme.getAccentColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, TintUtil.createStateTint(theme.getPrimaryColor(), theme.getPrimaryColor(), theme.getAccentColor()));
            }
            return true;
        } else {
            return super.bindTaggedView(theme, key, view);
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Clearing first keeps a recreated activity from adding the stored sets twice. A missing
        // store entry leaves both lists empty.
        setList.clear();
        selectedSets.clear();
        List<MusicSet> storedSets = (List) ArgumentStore.get("ActivityPlaylistEdit_SetList", true);
        if (storedSets != null) {
            setList.addAll(storedSets);
        }
        List<MusicSet> storedSelection = (List) ArgumentStore.get("ActivityPlaylistEdit_SetList_Selected", true);
        if (storedSelection != null) {
            selectedSets.addAll(storedSelection);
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
        View controlBar = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        // The select-all control fills the toolbar height at its end.
        ActionBar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(controlBar, lp);
        selectAllView = controlBar.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Long-press dragging is turned off. The helper is passed to the adapter so that rows can
        // still start a drag through it.
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(null);
        itemTouchCallback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The adapter receives the live lists, not copies, which is why the click and delete paths
        // notify it after editing them.
        adapter = new PlaylistEditAdapter(this, recyclerView, itemTouchHelper, setList, selectedSets);
        recyclerView.setAdapter(adapter);
        emptyLayout = new EmptyViewController(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyLayout.setEmptyText(getString(R.string.playlist_is_empty));
        updateEmptyState();
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        // Must run after `adapter` and `selectAllView` exist, because it reads both.
        updateSelectState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }

    @Override
    protected Object loadData(Object target) {
        List<MusicSet> tempSetList = MusicManager.getInstance().queryPlaylists(false);
        HashMap<Integer, MusicSet> idSetMap = new HashMap<>();
        for (MusicSet musicSet : tempSetList) {
            idSetMap.put(musicSet.getId(), musicSet);
        }
        return idSetMap;
    }

    @Override
    protected void onDataLoaded(Object target, Object data) {
        HashMap<Integer, MusicSet> idSetMap = (HashMap) data;
        for (MusicSet musicSet : setList) {
            MusicSet temp = idSetMap.get(musicSet.getId());
            if (temp != null) {
                musicSet.setSongCount(temp.getSongCount());
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return ThemeStyleHelper.getStyle(this, theme);
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if ((event instanceof MusicSetUpdatedEvent)) {
            MusicSet musicSet = ((MusicSetUpdatedEvent) event).getNewSet();
            for (MusicSet item : setList) {
                if (item.getId() == musicSet.getId()) {
                    item.setName(musicSet.getName());
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one from handleMenuAction, and RESULT_OK is what
        // ActivityPlaylistSelect sets after adding songs.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
            reload();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.main_info_add:
            collectSelectedMusics(v, true);
            return;
        case R.id.main_info_delete:
            showDeleteDialog();
            return;
        case R.id.main_info_enqueue:
        case R.id.main_info_play:
            collectSelectedMusics(v, false);
            return;
        case R.id.main_info_more:
            if (selectedSets.isEmpty()) {
                ToastUtil.show(this, R.string.playlist_is_empty);
                return;
            }
            MusicPopupMenu musicMenu = new MusicPopupMenu(this, new ArrayList<>(selectedSets));
            musicMenu.show(v);
            return;
        case R.id.main_info_selectall:
            // Toggles the control first, then rebuilds the selection from its new state: all of
            // `setList` when on, none when off.
            v.setSelected(!v.isSelected());
            selectedSets.clear();
            if (v.isSelected()) {
                selectedSets.addAll(setList);
            }
            adapter.notifyDataSetChanged();
            updateSelectState();
            return;
        default:
            return;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArgumentStore.put("ActivityPlaylistEdit_SetList", setList);
        ArgumentStore.put("ActivityPlaylistEdit_SetList_Selected", selectedSets);
    }
}
