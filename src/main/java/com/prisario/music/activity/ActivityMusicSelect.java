/*
 * Shows a searchable, checkable list of songs and adds the checked ones to the target set passed
 * in the intent. The songs come from a source set that the spinner chooses: all songs, recently
 * played, most played or recently added. Loading and saving both go through startLoading. A
 * MusicSet parameter makes loadData fetch the songs to list, and onDataLoaded hands them to the
 * adapter. A List parameter makes loadData write the songs, and onDataLoaded then closes the
 * screen. The row holders, the adapter and the activity all share selectedMusics and lockedMusics,
 * and every check mark is redrawn from these two collections.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import data.MusicManager;

import dialog.DialogUtil;

import helper.DownloadUtils;
import helper.MusicSetFactory;
import helper.ToolbarHelper;

import image.MusicImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import music.mp3.audioplayer.R;

import player.MusicFormatter;
import player.MusicPlayer;
import player.QualityChecker;

import popup.SortPopupMenu;

import dialog.ActivityRefresher;

import app.theme.DividerKeys;

import theme.SkinColors;
import theme.Theme;
import app.theme.ThemeManager;

import util.ArgumentStore;
import util.CollectionUtils;
import util.DensityUtil;
import util.DrawableUtil;
import app.util.EditTextUtils;
import util.KeyboardUtil;
import util.MusicUtils;
import util.StatusBarUtil;
import util.TintUtil;
import util.ViewUtil;

import widget.EmptyViewController;

public class ActivityMusicSelect extends BaseActivity implements OnClickListener, TextWatcher, OnItemClickListener {
    /**
     * Holds the songs the user has ticked, in the order they were ticked; adding the same song
     * twice keeps one entry. Save copies this set in that order. It survives recreation through
     * ArgumentStore under KEY_SELECT_MUSIC.
     */
    private final LinkedHashSet<Music> selectedMusics = new LinkedHashSet<>();
    /**
     * Holds the songs that getDisabledMusics reports for the target set. Each source load replaces
     * the contents. These rows are drawn checked but disabled, and select-all strips them from
     * selectedMusics.
     */
    private final ArrayList<Music> lockedMusics = new ArrayList<>();

    /**
     * The target set read from the intent; loadData adds songs to it and asks for its disabled
     * songs.
     */
    private MusicSet musicSet;
    /**
     * The source set whose songs are listed. parseIntent starts it at all songs, and onItemClick
     * changes it.
     */
    private MusicSet currentMusicSet;
    private MusicSelectAdapter adapter;

    private ImageView selectAllView;
    private ImageView searchClearView;
    private EditText searchEdit;
    private CustomSpinner sortSpinner;
    private MusicRecyclerView recyclerView;
    private EmptyViewController emptyViewController;
    private IndexBarController indexBarController;
    private Toolbar toolbar;

    /**
     * One song row. The menu button serves only as the check mark: tapping the row flips its
     * selected state and mirrors that state into selectedMusics.
     */
    private class MusicViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
        Music music;
        ImageView imageView;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;
        ImageView qualityView;

        MusicViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.music_item_image);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            qualityView = view.findViewById(R.id.music_item_quality_flag);
            view.setOnClickListener(this);
            // With the button not clickable, taps fall through to the row listener set just above.
            menuButton.setClickable(false);
        }

        public void bind(Music item, int position) {
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            MusicImageLoader.loadMusicImageWithBackground(imageView, item, 1);
            // adapter.keyword is already lowercase, because afterTextChanged lowercases it before
            // filtering.
            titleView.setText(DownloadUtils.highlightKeyword(item.getTitle(), adapter.keyword, theme.getAccentColor()));
            artistView.setText(DownloadUtils.highlightKeyword(item.getArtist(), adapter.keyword, theme.getAccentColor()));

            int qualityIcon = MusicFormatter.getQualityIcon(item);
            // The flag shows only when the checker is enabled and the formatter returns a non-zero
            // resource id; 0 means the song has no icon.
            boolean visible = QualityChecker.isEnabled() && qualityIcon != 0;
            ViewUtil.setGone(qualityView, !visible);
            if (visible) {
                qualityView.setImageResource(qualityIcon);
            }

            // The holder keeps the bound song so that onClick toggles the right song after the row
            // has been recycled.
            music = item;
            // Check state comes from the two collections and not from the old view state.
            // Rebinding after select-all or a reload therefore redraws every mark correctly.
            // Locked rows are disabled, shown checked and faded to alpha 0.2.
            if (lockedMusics.contains(item)) {
                itemView.setEnabled(false);
                menuButton.setSelected(true);
                menuButton.setAlpha(0.2f);
            } else {
                itemView.setEnabled(true);
                menuButton.setSelected(selectedMusics.contains(item));
                menuButton.setAlpha(1f);
            }
            ThemeManager.getInstance().applyTheme(itemView, theme, ActivityMusicSelect.this);
        }

        @Override
        public void onClick(View v) {
            if (!menuButton.isEnabled()) {
                return;
            }
            // The check is flipped first and then read back, so selectedMusics always matches what
            // is shown. updateTitle then refreshes the count and the select-all icon.
            menuButton.setSelected(!menuButton.isSelected());
            if (menuButton.isSelected()) {
                selectedMusics.add(music);
            } else {
                selectedMusics.remove(music);
            }
            updateTitle();
        }
    }

    /**
     * Keeps the full song list and a filtered view of it. filter is the only place that rebuilds
     * the view, and it also refreshes the title, the empty view and the index bar.
     */
    private class MusicSelectAdapter extends RecyclerView.Adapter<MusicViewHolder> {
        private String keyword = "";
        private LayoutInflater inflater;
        /**
         * This list is final and is refilled in place, so isAllSelected and select-all always read
         * the current search result.
         */
        private final List<Music> filteredMusics;
        private List<Music> allMusics;

        public MusicSelectAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.filteredMusics = new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(MusicViewHolder holder, int position) {
            holder.bind(filteredMusics.get(position), position);
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicViewHolder(inflater.inflate(R.layout.activity_music_select_item, parent, false));
        }

        /**
         * Reapplies the current keyword, so switching the source set keeps the search text in
         * effect.
         */
        public void setData(List<Music> list) {
            this.allMusics = list;
            filter(this.keyword);
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(this.filteredMusics);
        }

        /**
         * Keeps a song when its lowercased title or artist contains the keyword. For example, the
         * keyword "ab" matches the title "Abba" because "abba" contains it. A song whose title and
         * artist are both null never matches. The keyword must already be lowercase, because only
         * the song fields are lowercased here.
         */
        public void filter(String keyword) {
            this.keyword = keyword;
            this.filteredMusics.clear();
            List<Music> list = allMusics;
            if (list != null) {
                for (Music music : list) {
                    if ((music.getTitle() != null && music.getTitle().toLowerCase().contains(keyword)) ||
                            (music.getArtist() != null && music.getArtist().toLowerCase().contains(keyword))) {
                        filteredMusics.add(music);
                    }
                }
            }
            notifyDataSetChanged();
            updateTitle();
            if (getItemCount() == 0) {
                emptyViewController.showEmpty();
            } else {
                emptyViewController.hideEmpty();
            }
            // The index bar is given the filtered list, so its sections follow the search.
            indexBarController.setData(currentMusicSet, filteredMusics);
        }
    }

    /**
     * Result of a source load: the songs to list and the songs locked for the target set.
     */
    private class MusicSelectData {
        List<Music> musics;
        List<Music> disabledMusics;
    }

    /**
     * Returns true only when something is selected, the filtered list is not empty, and each
     * visible song is selected or locked. For example, with visible A, B and C and C locked, the
     * selection {A, B} gives true and {A} gives false. When every visible song is locked and
     * nothing is selected, the result is false.
     */
    private boolean isAllSelected() {
        List<Music> list = adapter.filteredMusics;
        if (selectedMusics.isEmpty() || list.isEmpty()) {
            return false;
        } else {
            for (Music music : list) {
                if (!selectedMusics.contains(music) && !lockedMusics.contains(music)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * The count picks the string: 1 uses select_music, and any other count, including 0, uses
     * select_musics.
     */
    private void updateTitle() {
        selectAllView.setSelected(isAllSelected());
        int size = selectedMusics.size();
        toolbar.setTitle(size == 1 ? getString(R.string.select_music, size) : getString(R.string.select_musics, size));
        ToolbarHelper.applyStyle(toolbar);
    }

    /**
     * musicSet is the set songs will be added to; parseIntent reads it back under the same key.
     */
    public static void start(Context c, MusicSet musicSet) {
        Intent intent = new Intent(c, ActivityMusicSelect.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        c.startActivity(intent);
    }

    @Override
    public void onMusicListChanged() {
        // Reloads the current source so that list changes appear, but only while the activity is
        // alive. initViews also calls this for the first load.
        if (!isDestroyed()) {
            startLoading(currentMusicSet);
        }
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object value, View view) {
        // Themes views by their tag value. Returning true marks the tag as handled, and unknown
        // tags go to the base class.
        if ("selectAll".equals(value)) {
            int skinColor;
            int tintColor;
            // When the color mode equals the accent color, the background and text colors are
            // used. Otherwise the skin color is paired with the accent tint.
            if (theme.getColorMode() == theme.getAccentColor()) {
                skinColor = theme.getBackgroundColor();
                tintColor = theme.getTextColor();
            } else {
                skinColor = SkinColors.getSkinColor(theme.isDark());
                tintColor = theme.getAccentColor();
            }
            androidx.core.widget.ImageViewCompat.setImageTintList(((ImageView) view), TintUtil.createColorStateList(skinColor, tintColor));
            return true;
        } else if ("editTextBackground".equals(value)) {
            // The rounded background has an 8dp radius converted to pixels, and its color depends
            // on whether the theme is dark.
            ViewUtil.setBackground(view, DrawableUtil.createRoundDrawable(DensityUtil.dpToPx(view.getContext(), 8.0f), theme.isDark() ? 335544320 : 352321535));
            return true;
        } else if ("titleColor".equals(value)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                ((TextView) view).setHintTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList(((ImageView) view), ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        } else if ("selectBox".equals(value)) {
            if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList(((ImageView) view), SkinColors.getSelectBoxTint(theme));
            }
            return true;
        } else {
            return super.bindTaggedView(theme, value, view);
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_songs);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_music_select);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_sort:
                        // The popup is anchored to the menu item's view in the toolbar; if that
                        // view is not found, nothing is shown.
                        View v = toolbar.findViewById(item.getItemId());
                        if (v != null) {
                            new SortPopupMenu(ActivityMusicSelect.this, MusicSetFactory.getAllMusicSet(ActivityMusicSelect.this), false, true).show(v);
                        }
                        break;
                    case R.id.menu_save:
                        DialogUtil.showLoadingDialog(ActivityMusicSelect.this, getString(R.string.common_waiting));
                        // A List here sends loadData to the save branch; a MusicSet sends
                        // it to the loading branch. The copy freezes the selection at this moment.
                        startLoading(new ArrayList<>(selectedMusics));
                        break;
                    default:
                }
                return true;
            }
        });

        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MusicSelectAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        emptyViewController = new EmptyViewController(recyclerView, rootView.findViewById(R.id.layout_list_empty));

        selectAllView = rootView.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        // The selection is restored only when the activity is recreated, from what
        // onSaveInstanceState stored.
        if (savedInstanceState != null) {
            selectedMusics.clear();
            selectedMusics.addAll((Collection) ArgumentStore.get("KEY_SELECT_MUSIC", true));
        }
        searchClearView = findViewById(R.id.search_edit_clear);
        searchClearView.setOnClickListener(this);
        searchEdit = rootView.findViewById(R.id.search_edit_text);
        // Caps the search text at 120 characters.
        EditTextUtils.setMaxLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);
        sortSpinner = rootView.findViewById(R.id.main_info_spinner);
        sortSpinner.setEntriesResourceId(R.array.search_set_array);
        sortSpinner.setOnItemClickListener(this);

        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        indexBarController = new IndexBarController(recyclerView, indexBar);
        // Starts the first load, using the all-songs source set by parseIntent.
        onMusicListChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        // The source defaults to all songs until the spinner picks another set.
        currentMusicSet = MusicSetFactory.getAllMusicSet(this);
        if (getIntent() != null) {
            musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        if (musicSet == null) {
            return true;
        }
        return super.parseIntent(savedInstanceState);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty input becomes "", so every song with a non-null title or artist is listed again.
        String keyword = MusicUtils.isEmptyText(s) ? "" : s.toString().toLowerCase();
        adapter.filter(keyword);
        // The clear button is hidden while the field is empty.
        ViewUtil.setGone(searchClearView, TextUtils.isEmpty(s));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected Object loadData(Object param) {
        if (param instanceof MusicSet) {
            MusicSet sourceSet = (MusicSet) param;
            MusicSelectData musicData = new MusicSelectData();
            musicData.musics = MusicManager.getInstance().getMusicList(sourceSet.getId());
            // Locks come from the target set, not from the source being listed.
            musicData.disabledMusics = MusicManager.getInstance().getDisabledMusics(musicSet);
            return musicData;
        }
        if (param instanceof List) {
            List<Music> musics = (List) param;
            // An empty selection writes nothing and returns false; onDataLoaded then only closes
            // the screen.
            if (!musics.isEmpty()) {
                MusicManager.getInstance().addMusicsToSet(musics, musicSet);
                // When the target id is 1, each saved song has its set id set, and the player is
                // given the updated songs.
                if (musicSet.getId() == 1) {
                    for (Music music : musics) {
                        music.setMusicSetId(musicSet.getId());
                    }
                    MusicPlayer.getInstance().updateMusics(musics);
                }
                return true;
            }
            return false;
        }
        return super.loadData(param);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        if (param instanceof MusicSet) {
            MusicSelectData musicData = (MusicSelectData) result;
            // Locks are replaced before setData, so the rebinding that filter triggers already
            // sees the new locks.
            lockedMusics.clear();
            lockedMusics.addAll(musicData.disabledMusics);
            adapter.setData(musicData.musics);
            return;
        }
        if (param instanceof List) {
            // The save branch always closes the screen; the queue is reloaded only when loadData
            // returned Boolean true.
            onBackPressed();
            if ((result instanceof Boolean) && ((Boolean) result).booleanValue()) {
                MusicPlayer.getInstance().reloadQueue();
                return;
            }
            return;
        }
        super.onDataLoaded(param, result);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        emptyViewController.applyTheme(theme);
        // Rebinds the rows so they pick up the new theme, then adds the list divider again under
        // its tag.
        adapter.notifyDataSetChanged();
        ThemeManager.getInstance().addDividerView(recyclerView, DividerKeys.DEFAULT_DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_info_selectall:
                // The icon's new state decides the action. Selecting adds the visible songs and
                // then removes the locked ones, so locked songs never stay selected. Clearing
                // removes only the visible songs, so selections hidden by the search remain.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    selectedMusics.addAll(adapter.filteredMusics);
                    selectedMusics.removeAll(lockedMusics);
                } else {
                    selectedMusics.removeAll(adapter.filteredMusics);
                }
                adapter.notifyDataSetChanged();
                updateTitle();
                return;
            case R.id.search_edit_clear:
                // setText fires afterTextChanged, which filters again with an empty keyword.
                searchEdit.setText("");
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        ActivityRefresher.unregister();
        // The controller is created in initViews, so it is released only if it exists.
        if (indexBarController != null) {
            indexBarController.release();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Spinner position 1 is recently played, 2 is most played, 3 is recently added, and 0 or
        // any other value is all songs. The selection is kept across source changes.
        currentMusicSet = position == 1 ? MusicSetFactory.getRecentlyPlayedSet(this) : position == 2 ? MusicSetFactory.getMostPlayedSet(this) : position == 3 ? MusicSetFactory.getRecentlyAddedSet(this) : MusicSetFactory.getAllMusicSet(this);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_sort);
        if (item != null) {
            // Sorting is offered only for the all-songs source at position 0.
            item.setVisible(position == 0);
        }
        startLoading(currentMusicSet);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection goes to ArgumentStore instead of the bundle; initViews reads it back under
        // the same key when savedInstanceState is not null.
        ArgumentStore.put("KEY_SELECT_MUSIC", selectedMusics);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The keyboard is hidden whenever the window loses focus, for example when a dialog or
        // popup opens.
        if (!hasFocus) {
            KeyboardUtil.hideKeyboard(searchEdit, this);
        }
    }
}
