/*
 * Keeps the loaded playlists in display order and the checked ones in a set in check order, and
 * hands that set to the screen through getSelectedSets. setData and select change the rows and
 * redraw all of them, while a row tap flips only its own entry and check mark. After each of these
 * changes the screen's add button is marked selected while the set is not empty.
 */
package com.prisario.music.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import app.theme.ThemeManager;
import helper.MusicSetFactory;
import image.MusicIconRes;
import image.MusicImageLoader;
import music.mp3.audioplayer.R;

/**
 * The playlists of the "add to list" screen, each with a check mark. The add button looks active
 * while at least one playlist is checked; checked playlists stay checked when the list is loaded
 * again.
 */
class PlaylistSelectAdapter extends RecyclerView.Adapter<PlaylistSelectAdapter.Holder> {
    /**
     * Used only for its layout inflater; owner supplies the add button and the theme callback.
     */
    private final ActivityAddToPlayList context;
    private final ActivityAddToPlayList owner;
    private final List<MusicSet> sets = new ArrayList<>();
    /**
     * Returned as is by getSelectedSets, so the caller sees later checks and unchecks; membership
     * relies on MusicSet equality.
     */
    private final LinkedHashSet<MusicSet> selectedSets = new LinkedHashSet<>();

    PlaylistSelectAdapter(ActivityAddToPlayList context, ActivityAddToPlayList owner) {
        this.context = context;
        this.owner = owner;
    }

    Collection<MusicSet> getSelectedSets() {
        return selectedSets;
    }

    /**
     * Shows the loaded playlists; checked playlists that are gone are unchecked.
     */
    void setData(List<MusicSet> list) {
        sets.clear();
        if (list != null) {
            sets.addAll(list);
        }
        // Example: with A and B checked, a reload giving A and C leaves only A checked, and the
        // add button stays active.
        selectedSets.retainAll(sets);
        notifyDataSetChanged();
        updateAddButton();
    }

    /**
     * Checks a playlist, adding it to the list first when it is not there yet (e.g. just made).
     */
    void select(MusicSet set) {
        // Avoids a second row for a playlist that is already shown.
        if (!sets.contains(set)) {
            sets.add(set);
        }
        selectedSets.add(set);
        notifyDataSetChanged();
        updateAddButton();
    }

    private void updateAddButton() {
        // Skipped while the screen has no add button.
        if (owner.addButton != null) {
            owner.addButton.setSelected(!selectedSets.isEmpty());
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = context.getLayoutInflater().inflate(R.layout.activity_add_to_playlist_item, parent, false);
        ThemeManager.getInstance().apply(view, new AddToPlaylistThemeCallback(owner));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(sets.get(position));
    }

    @Override
    public int getItemCount() {
        return sets.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final TextView title;
        private final TextView count;
        private final ImageView checkBox;
        private MusicSet set;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.playlist_item_image);
            title = view.findViewById(R.id.playlist_item_title);
            count = view.findViewById(R.id.playlist_item_count);
            checkBox = view.findViewById(R.id.playlist_item_check);
            view.setOnClickListener(this);
        }

        void bind(MusicSet set) {
            // Kept for onClick, which toggles the playlist this row shows now.
            this.set = set;
            MusicImageLoader.loadMusicSetImage(image, set, MusicIconRes.getMusicSetIcon(set.getId()));
            title.setText(set.getName());
            count.setText(MusicSetFactory.formatSongCount(set.getSongCount()));
            checkBox.setSelected(selectedSets.contains(set));
        }

        @Override
        public void onClick(View v) {
            // remove returns false when the playlist was not checked, so one tap checks it and the
            // next unchecks it.
            if (!selectedSets.remove(set)) {
                selectedSets.add(set);
            }
            // Only this row's check mark is updated; the other rows are left as they are.
            checkBox.setSelected(selectedSets.contains(set));
            updateAddButton();
        }
    }
}
