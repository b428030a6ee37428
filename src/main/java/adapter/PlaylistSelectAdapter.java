/*
 * Position 0 is the new-playlist row and every playlist sits one position later, so getItemCount
 * adds one and onBindViewHolder subtracts it. The adapter owns both lists. setList replaces the
 * playlists and drops checks that no longer match, addItem adds one playlist and checks it, and
 * taps toggle checks. After each change the listener, if set, hears the number of checked
 * playlists; getSelectedSets hands out the live list itself.
 */
package adapter;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.dialog.NewPlaylistDialog;
import app.theme.ThemeManager;
import helper.MusicSetFactory;
import image.MusicIconRes;
import image.MusicImageLoader;
import music.mp3.audioplayer.R;
import util.ViewUtil;

/**
 * The playlists to add songs to, each with a check mark, under a first row that creates a new
 * playlist. A playlist made there comes back through addItem already checked. The checked
 * playlists stay checked when the list is loaded again.
 */
public class PlaylistSelectAdapter extends RecyclerView.Adapter<PlaylistSelectAdapter.Holder> {
    private final LayoutInflater inflater;
    private final List<MusicSet> sets = new ArrayList<>();
    /**
     * Checked playlists, compared by equals. They outlast setList calls and lose only the entries
     * missing from the new list.
     */
    private final List<MusicSet> selectedSets = new ArrayList<>();
    private OnSelectChangeListener selectChangeListener;

    public PlaylistSelectAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setSelectChangeListener(OnSelectChangeListener listener) {
        this.selectChangeListener = listener;
    }

    public List<MusicSet> getSelectedSets() {
        return selectedSets;
    }

    /**
     * Adds a playlist that was just created and checks it.
     */
    public void addItem(MusicSet set) {
        // Both checks use equals, so a playlist already shown or already checked is not added
        // twice; only the refresh and the count still happen.
        if (!sets.contains(set)) {
            sets.add(set);
        }
        if (!selectedSets.contains(set)) {
            selectedSets.add(set);
        }
        notifyDataSetChanged();
        dispatchSelectCount();
    }

    /**
     * Shows the loaded playlists; checked playlists that are gone are unchecked.
     */
    public void setList(List<MusicSet> list) {
        sets.clear();
        if (list != null) {
            sets.addAll(list);
        }
        // For example, with A and B checked and a new list of A and C, only A stays checked and
        // the count reported is 1.
        selectedSets.retainAll(sets);
        notifyDataSetChanged();
        dispatchSelectCount();
    }

    private void dispatchSelectCount() {
        if (selectChangeListener != null) {
            selectChangeListener.onSelectCountChanged(selectedSets.size());
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list still leaves the new-playlist row, so the count is never below 1.
        return sets.size() + 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_set_check, parent, false);
        ThemeManager.getInstance().applyTheme(view);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (position == 0) {
            holder.bindNewPlaylist();
        } else {
            holder.bind(sets.get(position - 1));
        }
    }

    /**
     * The activity the inflater belongs to, which shows the new-playlist dialog.
     */
    private FragmentActivity getActivity() {
        Context context = inflater.getContext();
        // Walks the base contexts outward until it meets a FragmentActivity or a context that
        // wraps nothing.
        while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (FragmentActivity) context;
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView title;
        final TextView extra;
        final ImageView checkBox;
        MusicSet set;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.check_item_image);
            title = view.findViewById(R.id.check_item_title);
            extra = view.findViewById(R.id.check_item_extra);
            checkBox = view.findViewById(R.id.check_item_box);
            view.setOnClickListener(this);
        }

        void bindNewPlaylist() {
            // A null set marks this holder as the new-playlist row for onClick.
            set = null;
            MusicImageLoader.loadPlaceholder(image, R.drawable.lay_ic_plus);
            title.setText(R.string.new_list);
            // Hidden here and shown again in bind, since holders are recycled between both kinds
            // of row.
            ViewUtil.setGone(extra, true);
            ViewUtil.setGone(checkBox, true);
        }

        void bind(MusicSet set) {
            this.set = set;
            // Playlists of their own may have artwork; favourites shows its fixed icon.
            if (set.getId() > 1) {
                MusicImageLoader.loadMusicSetImage(image, set, MusicIconRes.getMusicSetIcon(set.getId()));
            } else {
                MusicImageLoader.loadPlaceholder(image, MusicIconRes.getMusicSetIcon(set.getId()));
            }
            title.setText(set.getName());
            extra.setText(MusicSetFactory.formatSongCount(set.getSongCount()));
            ViewUtil.setGone(extra, false);
            ViewUtil.setGone(checkBox, false);
            // Set on every bind, so a recycled holder drops the mark of its last playlist.
            checkBox.setSelected(selectedSets.contains(set));
        }

        @Override
        public void onClick(View v) {
            // The new-playlist row opens the dialog from the inflater's activity instead of
            // toggling a check.
            if (set == null) {
                NewPlaylistDialog.newInstanceForTarget(0).show(getActivity().getSupportFragmentManager(), null);
                return;
            }
            // Toggle: remove drops the first equal entry and add appends. The mark is read back
            // from the list, and the new count goes to the listener.
            if (selectedSets.contains(set)) {
                selectedSets.remove(set);
            } else {
                selectedSets.add(set);
            }
            checkBox.setSelected(selectedSets.contains(set));
            dispatchSelectCount();
        }
    }

    /**
     * Gets the number of checked playlists after each change to the selection or to the list.
     */
    public interface OnSelectChangeListener {
        void onSelectCountChanged(int count);
    }
}
