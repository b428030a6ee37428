/*
 * A multi-select editing screen for a list of music sets. The static start method filters the
 * incoming list and parks it in ArgumentStore, then launches the activity, and initViews reads the
 * list back together with any saved selection. setList and selectedList are handed to the adapter,
 * and the select-all toggle, the toolbar title and the bottom-menu actions all read or rewrite
 * these same two lists. A bottom-menu click copies the selection and runs MusicLoadTask on a
 * background executor. That task posts ResultDispatchTask to the UI thread, which calls
 * handleMenuAction with the clicked button's id. onSaveInstanceState stores both lists in
 * ArgumentStore under the keys initViews reads.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.MusicSetEditAdapter;
import app.dialog.CommonDialog;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import widget.EmptyViewController;

import data.BackgroundTask;

import helper.DownloadUtils;
import helper.SettingsManager;

import theme.Theme;
import app.binding.DialogData;

import java.util.ArrayList;
import java.util.List;

import style.ThemeStyleHelper;

import music.mp3.audioplayer.R;

import player.MusicPlayer;
import com.prisario.music.view.SpaceItemDecoration;

import util.ArgumentStore;
import util.CollectionUtils;
import util.DensityUtil;
import util.DrawableUtil;
import util.PermissionUtil;
import util.StatusBarUtil;
import util.TintUtil;
import util.ToastUtil;
import util.ViewUtil;

public class ActivityMusicSetEdit extends BaseActivity implements View.OnClickListener {
    private RecyclerView.ItemDecoration itemDecoration;
    private Toolbar toolbar;
    private LinearLayoutManager layoutManager;
    private EmptyViewController emptyStateView;
    private IndexBarController indexController;
    private MusicSetEditAdapter adapter;
    private ImageView selectAllView;
    private MusicRecyclerView recyclerView;
    /**
     * Overwritten from the intent extra in initViews, with -5 as the fallback there too; -6 forces
     * the list layout in updateLayoutManager and triggers the extra filtering in start.
     */
    private int setId = -5;
    /**
     * All sets shown on screen; removeSelected shrinks it, and initViews and onSaveInstanceState
     * move it through ArgumentStore.
     */
    private final ArrayList<MusicSet> setList = new ArrayList<>();
    /**
     * The subset of setList currently ticked; it is passed to the adapter, compared against the
     * item count for the select-all state and copied for each bottom-menu action.
     */
    private final ArrayList<MusicSet> selectedList = new ArrayList<>();

    /**
     * Shows a toast and returns without launching when CollectionUtils.size reports zero sets; the
     * set argument, if not null, starts out selected and scrolled into view.
     */
    public static void start(Context context, int setId, List<MusicSet> musicSets, MusicSet set) {
        if (CollectionUtils.size(musicSets) == 0) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;
        }
        // Works on a copy so that the removals below leave the caller's list untouched.
        ArrayList<MusicSet> localList = new ArrayList<>(musicSets);
        if (setId == -6) {
            // Removes entries equal to new MusicSet(-14) and new MusicSet(-16), then checks the
            // size again because the list may have held only those.
            localList.remove(new MusicSet(-14));
            localList.remove(new MusicSet(-16));
            if (CollectionUtils.size(localList) == 0) {
                ToastUtil.show(context, R.string.playlist_is_empty);
                return;
            }
        }
        // Drop any stale selection before handing over the new list
        ArgumentStore.get("ActivityMusicSetEdit_SetList_Selected", true);
        // The list goes through ArgumentStore, not the intent; initViews reads it back under the
        // same key.
        ArgumentStore.put("ActivityMusicSetEdit_SetList", localList);
        Intent intent = new Intent(context, ActivityMusicSetEdit.class);
        intent.putExtra("ActivityMusicSetEdit_SetId", setId);
        intent.putExtra("ActivityMusicSetEdit_Set", set);
        context.startActivity(intent);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Both lists are cleared before refilling so that a repeated call never doubles their
        // entries.
        setList.clear();
        selectedList.clear();

        // Reads the list stored by start or by onSaveInstanceState; if nothing is found, setList
        // stays empty and the empty view appears.
        List<MusicSet> storedSets = (List<MusicSet>) ArgumentStore.get("ActivityMusicSetEdit_SetList", true);
        if (storedSets != null) {
            setList.addAll(storedSets);
        }

        List<MusicSet> selectedSets = (List<MusicSet>) ArgumentStore.get("ActivityMusicSetEdit_SetList_Selected", true);
        if (selectedSets != null) {
            selectedList.addAll(selectedSets);
        }

        int musicSetIndex = -1;
        Intent intent = getIntent();
        if (intent != null) {
            MusicSet musicSet = intent.getParcelableExtra("ActivityMusicSetEdit_Set");
            if (musicSet != null) {
                // The contains check stops the launching set from appearing twice when a restored
                // selection already holds it.
                if (!selectedList.contains(musicSet)) {
                    selectedList.add(musicSet);
                }
                // The position is kept because layoutManager does not exist yet; it is -1 when the
                // set is absent from setList, and then no scrolling happens.
                musicSetIndex = setList.indexOf(musicSet);
                // Removing the extra means later reads of this intent in the same instance no
                // longer add the set to the selection.
                intent.removeExtra("ActivityMusicSetEdit_Set");
            }
            setId = intent.getIntExtra("ActivityMusicSetEdit_SetId", -5);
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
        // The select-all control is inflated without a parent and then added to the toolbar at the
        // end, centred vertically, with toolbar layout params.
        View selectedAllContentView = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectedAllContentView, lp);

        selectAllView = selectedAllContentView.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        adapter = new MusicSetEditAdapter(this, setList, selectedList);
        // Must run after the adapter is built, because it calls adapter.setGridMode, and before
        // scrollToPosition, because it assigns layoutManager.
        updateLayoutManager();
        recyclerView.setAdapter(adapter);
        if (musicSetIndex != -1) {
            layoutManager.scrollToPosition(musicSetIndex);
        }
        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        indexController = new IndexBarController(recyclerView, indexBar);
        // The index controller and empty-view controller must exist before updateEmptyState, which
        // uses both.
        emptyStateView = new EmptyViewController(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyStateView.setEmptyText(getString(R.string.music_empty));
        updateEmptyState();
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_share).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);

        updateSelectionTitle();
    }

    /**
     * Shows the empty view when the adapter has no items and hides it otherwise; it also pushes
     * setId and the current setList to the index bar, so it is called again after removeSelected
     * shrinks the list.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyStateView.showEmpty();
        } else {
            emptyStateView.hideEmpty();
        }
        indexController.setData(setId, setList);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_set_edit;
    }

    /**
     * Only grid mode depends on screen size. The old decoration is removed before a new one is
     * added so that spacing does not stack, and the column count is set to 3 on large screens and
     * 2 otherwise.
     */
    @Override
    protected void onDisplayModeChanged(boolean largeScreen) {
        super.onDisplayModeChanged(largeScreen);
        if (adapter != null && adapter.gridMode) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            setupItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(this.largeScreen ? 3 : 2);
            }
        }
    }

    /**
     * Large screens get 16 dp side padding and 8 dp spacing, others get 2 dp for both. The padding
     * goes on the RecyclerView itself, with the spacing as top and bottom padding. Callers remove
     * any earlier decoration first, because this only adds.
     */
    private void setupItemDecoration() {
        int padding;
        int space;
        if (largeScreen) {
            padding = DensityUtil.dpToPx(this, 16);
            space = DensityUtil.dpToPx(this, 8);
        } else {
            padding = DensityUtil.dpToPx(this, 2);
            space = DensityUtil.dpToPx(this, 2);
        }
        itemDecoration = new SpaceItemDecoration(padding, space);
        recyclerView.setPadding(padding, space, padding, space);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return ThemeStyleHelper.getStyle(this, theme);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one passed to ActivityPlaylistSelect.start for "add".
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The selected sets were handed to the playlist picker, so the selection is dropped
            // once the add succeeds.
            clearSelection();
        }
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        return bindEditTaggedView(theme, tag, view) || super.bindTaggedView(theme, tag, view);
    }

    /**
     * Styles this layout's own tags; ActivityEdit, which shares the layout, uses it too.
     *
     * @return false for a tag it does not handle
     */
    static boolean bindEditTaggedView(Theme theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            int newTintColor;
            int fallbackTint;
            // When the title bar and the background share a colour, the accent and icon colours
            // build the tint; otherwise the icon and background colours are used, in that order.
            if (theme.getTitleBarColor() == theme.getBackgroundColor()) {
                newTintColor = theme.getAccentColor();
                fallbackTint = theme.getIconColor();
            } else {
                newTintColor = theme.getIconColor();
                fallbackTint = theme.getBackgroundColor();
            }
            ColorStateList stateList = TintUtil.createColorStateList(newTintColor, fallbackTint);
            ImageViewCompat.setImageTintList((ImageView) view, stateList);
            return true;
        } else if ("bottomDivider".equals(tag)) {
            // The divider is recoloured to black at alpha 26 of 255 only on light, plain
            // backgrounds, yet the tag still counts as handled either way.
            if (theme.isLightTheme() && theme.isPlainBackground()) {
                view.setBackgroundColor(Color.argb(26, 0, 0, 0));
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtil.setBackground(view, DrawableUtil.createRectDrawable(0, theme.getPressedColor()));
            return true;
        } else if ("bottomMenuText".equals(tag)) {
            // The same state tint goes to text colour for a TextView and to image tint for an
            // ImageView; any other view is left as it is but still reported as handled.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(TintUtil.createStateTint(theme.getIconColor(), theme.getIconColor(), theme.getAccentColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, TintUtil.createStateTint(theme.getIconColor(), theme.getIconColor(), theme.getAccentColor()));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Add, delete and share load music with includeAll true; play and enqueue pass false. The
        // flag is handed on to MusicFormatter.collectMusics.
        switch (v.getId()) {
            case R.id.main_info_add:
            case R.id.main_info_delete:
                loadSelectedMusic(v, true);
                break;
            case R.id.main_info_enqueue:
            case R.id.main_info_play:
                loadSelectedMusic(v, false);
                break;
            case R.id.main_info_selectall:
                // Flipping the toggle replaces the whole selection with either every set or none,
                // so any partial selection is discarded.
                v.setSelected(!v.isSelected());
                selectedList.clear();
                if (v.isSelected()) {
                    selectedList.addAll(setList);
                }
                adapter.notifyDataSetChanged();
                updateSelectionTitle();
                break;
            case R.id.main_info_share:
                loadSelectedMusic(v, true);
                break;
        }
    }

    /**
     * Returns silently when permission is missing. The selection is copied so the background task
     * never reads selectedList while the UI thread changes it, and the anchor view's id later
     * chooses the action in handleMenuAction.
     */
    private void loadSelectedMusic(View anchorView, boolean includeAll) {
        if (!PermissionUtil.isGranted()) {
            return;
        }
        List<MusicSet> selectedSnapshot = new ArrayList<>(selectedList);
        BackgroundTask.getExecutor().execute(new MusicLoadTask(this, selectedSnapshot, includeAll, anchorView));
    }

    /**
     * Runs on the UI thread via ResultDispatchTask, with the id of the clicked bottom-menu button;
     * musics is never empty here, because MusicLoadTask stops on an empty result.
     */
    final void handleMenuAction(int actionId, List<Music> musics) {
        switch (actionId) {
            case R.id.main_info_add:
                // Request code 1 is the one onActivityResult checks to clear the selection after a
                // successful add.
                ActivityPlaylistSelect.start(this, musics, 1);
                break;
            case R.id.main_info_delete:
                // The delete dialog receives the music list; this method leaves the selection as
                // it is.
                CommonDialog.newInstanceWithData(1, new DialogData().setMusics(musics)).show(getSupportFragmentManager(), null);
                break;
            case R.id.main_info_enqueue:
                ToastUtil.showText(this, getString(R.string.enqueue_msg_count, musics.size()));
                MusicPlayer.getInstance().addToQueue(musics);
                clearSelection();
                break;
            case R.id.main_info_play:
                ToastUtil.showText(this, getString(R.string.edit_play_tips, musics.size()));
                MusicPlayer.getInstance().playListAt(musics, 0, 5);
                clearSelection();
                break;
            case R.id.main_info_share:
                // A single track goes through shareMusic. get(0) is safe because an empty list
                // never reaches this method.
                if (musics.size() > 1) {
                    DownloadUtils.shareMusics(this, musics);
                } else {
                    DownloadUtils.shareMusic(this, musics.get(0));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // indexController is still null if the activity is destroyed before initViews has run.
        if (indexController != null) {
            indexController.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists go to ArgumentStore, not the bundle, under the same keys initViews reads on
        // recreation.
        ArgumentStore.put("ActivityMusicSetEdit_SetList", setList);
        ArgumentStore.put("ActivityMusicSetEdit_SetList_Selected", selectedList);
    }

    /**
     * Removes every set equal to a selected one, then clearSelection refreshes the adapter and
     * title, and updateEmptyState refreshes the empty view and index bar for the shorter list.
     */
    public void removeSelected() {
        setList.removeAll(selectedList);
        clearSelection();
        updateEmptyState();
    }

    public void updateSelectionTitle() {
        int count = selectedList.size();
        // Select-all shows as on only when the selection is non-empty and matches the item count:
        // 3 of 3 turns it on, 2 of 3 does not, and 0 of 0 stays off.
        selectAllView.setSelected(!selectedList.isEmpty() && count == adapter.getItemCount());
        // Exactly one selected item uses the singular string; 0 and every count above 1 use the
        // plural one.
        toolbar.setTitle(count == 1 ? getString(R.string.item_selected, count) : getString(R.string.items_selected, count));
    }

    public void clearSelection() {
        selectAllView.setSelected(false);
        selectedList.clear();
        updateSelectionTitle();
        adapter.notifyDataSetChanged();
    }


    /**
     * Does nothing before recyclerView is assigned. setId -6 always gets the list layout, and any
     * other set uses its saved view mode. Mode 1 builds a 2- or 3-column grid with spacing, and
     * anything else builds a vertical list with the padding reset to zero.
     */
    public void updateLayoutManager() {
        if (recyclerView != null) {
            int displayType = setId == -6 ? 0 : SettingsManager.getInstance().getSetViewMode(setId);
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration = null;
            }
            if (displayType == 1) {
                setupItemDecoration();
                layoutManager = new GridLayoutManager(this, largeScreen ? 3 : 2);
                adapter.setGridMode(true);
            } else {
                recyclerView.setPadding(0, 0, 0, 0);
                layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                adapter.setGridMode(false);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
    }
}
