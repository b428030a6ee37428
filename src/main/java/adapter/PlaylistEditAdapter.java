/*
 * Lists the shared sets as check rows with a visible drag handle. Touching the handle starts an
 * ItemTouchHelper drag; onItemMove swaps entries in sets and raises orderChanged, and the holder's
 * onItemClear ends the drag by calling saveOrder. saveOrder renumbers a snapshot of the order on
 * the calling thread, writes it in the background, then posts a PlaylistChangedEvent. Taps edit
 * the shared selected list in place and tell the activity to refresh its selection state.
 */
package adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.theme.ThemeManager;
import data.BackgroundTask;
import data.MusicManager;
import drag.ItemMoveListener;
import drag.ItemStateListener;
import event.PlaylistChangedEvent;
import helper.MusicSetFactory;
import image.MusicIconRes;
import image.MusicImageLoader;
import music.mp3.audioplayer.R;
import player.MusicPlayer;
import util.BackgroundExecutor;

/**
 * The user's playlists on the playlist edit screen, each with a check mark and a drag handle.
 * The lists are the screen's own: a tap checks or unchecks a playlist in selected, and a drag
 * by the handle reorders sets; the new order is saved when the drag ends.
 */
public class PlaylistEditAdapter extends RecyclerView.Adapter<PlaylistEditAdapter.Holder> implements ItemMoveListener {
    /**
     * The playlist screen numbers its rows from 1 with the four built-in lists first, so the
     * user's playlists start at 5.
     */
    private static final int FIRST_PLAYLIST_SORT = 5;
    private final ActivityPlaylistEdit activity;
    private final LayoutInflater inflater;
    /**
     * Each holder uses it to start a drag from its handle.
     */
    private final ItemTouchHelper itemTouchHelper;
    private final ArrayList<MusicSet> sets;
    private final ArrayList<MusicSet> selected;
    /**
     * Raised by any swap and cleared by saveOrder, so a drag that moved nothing writes nothing.
     */
    private boolean orderChanged;

    public PlaylistEditAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, ItemTouchHelper itemTouchHelper,
                               ArrayList<MusicSet> sets, ArrayList<MusicSet> selected) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(recyclerView.getContext());
        this.itemTouchHelper = itemTouchHelper;
        this.sets = sets;
        this.selected = selected;
    }

    @Override
    public int getItemCount() {
        return sets.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_set_check, parent, false);
        ThemeManager.getInstance().applyTheme(view);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(sets.get(position));
    }

    @Override
    public void onItemMove(int from, int to) {
        // Positions past the end are ignored, and sets stays unchanged.
        if (from >= sets.size() || to >= sets.size()) {
            return;
        }
        // Only these two entries trade places; the rows between them keep their positions.
        Collections.swap(sets, from, to);
        orderChanged = true;
    }

    /**
     * Writes the order left by a drag in the background, then tells the playlist screens.
     */
    private void saveOrder() {
        if (!orderChanged) {
            return;
        }
        // Cleared before the save is queued, so swaps made while the save runs lead to a new save
        // when the next drag ends.
        orderChanged = false;
        // The snapshot fixes the order for the worker, so later swaps in sets don't change it. The
        // MusicSet objects are shared with sets, which is why their sort values are set here,
        // before the work starts.
        final List<MusicSet> copy = new ArrayList<>(sets);
        for (int i = 0; i < copy.size(); i++) {
            // Row 0 gets sort 5, row 2 gets sort 7, and so on.
            copy.get(i).setSort(FIRST_PLAYLIST_SORT + i);
        }
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                MusicManager.getInstance().updatePlaylistSort(copy);
                // The event goes out only after updatePlaylistSort has returned.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.getInstance().postEvent(new PlaylistChangedEvent());
                    }
                });
            }
        });
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, ItemStateListener {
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
            View dragHandle = view.findViewById(R.id.check_item_drag);
            // Made visible here and given the touch listener that starts the drag.
            dragHandle.setVisibility(View.VISIBLE);
            dragHandle.setOnTouchListener(this);
            view.setOnClickListener(this);
        }

        void bind(MusicSet set) {
            this.set = set;
            MusicImageLoader.loadMusicSetImage(image, set, MusicIconRes.getMusicSetIcon(set.getId()));
            title.setText(set.getName());
            extra.setText(MusicSetFactory.formatSongCount(set.getSongCount()));
            checkBox.setSelected(selected.contains(set));
        }

        @Override
        public void onClick(View v) {
            // Toggle: remove drops the first equal entry and add appends; the mark is read back
            // from the list.
            if (selected.contains(set)) {
                selected.remove(set);
            } else {
                selected.add(set);
            }
            checkBox.setSelected(selected.contains(set));
            activity.updateSelectState();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Long-press drag is off on this screen; touching the handle starts the drag at once.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(this);
            }
            // Returning false does not consume the touch, so the handle still gets it after the
            // drag has started.
            return false;
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is held in a drag.
            itemView.setAlpha(0.6f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
            // The drag ends here, so the order is saved once per drag rather than once per swap.
            saveOrder();
        }
    }
}
