/*
 * Shows groups of duplicate songs as an expandable list. Each group row shows one song's title,
 * size and artist, and its child rows list that group's files with their duration and a selection
 * mark. Group and child data come from the MusicGroupItem list given to setItems. A group row
 * click flips the item's expanded flag and notifies the inserted or removed child rows. Child
 * clicks pass selection changes to the shared SelectionManager, and refreshState redraws only the
 * selection marks.
 */
package app.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseListAdapter;
import app.theme.ThemeManager;
import model.MusicGroupItem;
import selection.SelectionManager;
import util.CollectionUtils;
import util.DateUtil;
import util.FileUtil;
import image.MusicImageLoader;

import com.prisario.music.entity.Music;

import java.util.List;

import music.mp3.audioplayer.R;

public class DuplicateFinderAdapter extends BaseListAdapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final SelectionManager selector;
    /**
     * Held by reference, not copied, and null until setItems is called. The expanded flags live in
     * these items, so they last as long as the caller keeps the same objects.
     */
    private List<MusicGroupItem> items;

    public DuplicateFinderAdapter(LayoutInflater inflater, SelectionManager selector) {
        this.inflater = inflater;
        this.selector = selector;
    }

    // A collapsed group shows no children
    @Override
    public int getChildCount(int groupPosition) {
        MusicGroupItem item = items.get(groupPosition);
        return !item.isExpanded() ? 0 : item.getChildCount();
    }

    @Override
    public int getGroupCount() {
        return CollectionUtils.size(items);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, List<Object> payloads) {
        MusicGroupItem item = items.get(groupPosition);
        DuplicateChildHolder childHolder = (DuplicateChildHolder) holder;
        // The child index is the position inside its group, not the adapter position.
        childHolder.bind(item.getChild(childPosition), childPosition);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, List<Object> payloads) {
        MusicGroupItem item = items.get(groupPosition);
        DuplicateGroupHolder groupHolder = (DuplicateGroupHolder) holder;
        groupHolder.bind(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent) {
        return new DuplicateChildHolder(inflater.inflate(R.layout.activity_duplicated_finder_child_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        return new DuplicateGroupHolder(inflater.inflate(R.layout.activity_duplicated_finder_group_item, parent, false));
    }

    private final class DuplicateChildHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView numberView;
        private final ImageView menuView;
        private final TextView titleView;
        private final TextView artistView;
        private Music music;

        public DuplicateChildHolder(View itemView) {
            super(itemView);
            this.numberView = itemView.findViewById(R.id.music_item_number);
            this.menuView = itemView.findViewById(R.id.music_item_menu);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        void bind(Music music, int position) {
            this.music = music;
            // The title line shows the file name from the path, not the tag title, and the artist
            // line holds the formatted duration.
            titleView.setText(FileUtil.getFileName(music.getPath()));
            artistView.setText(DateUtil.format(music.getDuration(), null));
            // Children are numbered from one within their group: childPosition 0 shows 1, and 2
            // shows 3.
            numberView.setText(String.valueOf(position + 1));
            updateSelection();
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void updateSelection() {
            // The menu icon's selected state mirrors the selector, and onClick reads this state to
            // choose the new value.
            menuView.setSelected(selector.isSelected(music));
        }

        @Override
        public void onClick(View v) {
            // Asks for the opposite of the mark that is shown. The view is not changed here; the
            // mark follows the selector only after bind or updateSelection runs, for example
            // through refreshState.
            selector.setSelected(music, !menuView.isSelected());
        }
    }

    private final class DuplicateGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView albumView;
        private final TextView titleView;
        private final TextView artistView;
        private MusicGroupItem item;

        public DuplicateGroupHolder(View itemView) {
            super(itemView);
            this.albumView = itemView.findViewById(R.id.music_item_album);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.artistView = itemView.findViewById(R.id.music_item_artist);
            ImageView menuView = itemView.findViewById(R.id.music_item_menu);
            itemView.setOnClickListener(this);
        }

        /**
         * Brings the first child row into view when it lies below the last fully visible row. With
         * any other parent or layout manager it does nothing. Example: a group at row 9, with row
         * 9 the last fully visible one, has children from row 10, so the list scrolls to 10. Only
         * the first child is targeted.
         */
        private void scrollToChild(ViewParent parent, int childPosition) {
            if (!(parent instanceof RecyclerView)) return;
            RecyclerView parentView = (RecyclerView) parent;
            if (!(parentView.getLayoutManager() instanceof LinearLayoutManager)) return;
            LinearLayoutManager manager = (LinearLayoutManager) parentView.getLayoutManager();
            int lCVIP = manager.findLastCompletelyVisibleItemPosition();
            if (childPosition > lCVIP) manager.scrollToPosition(childPosition);
        }

        void bind(MusicGroupItem item) {
            this.item = item;
            Music music = item.getMusic();
            titleView.setText(music.getTitle());
            // The second line is the file size followed by a space and the artist.
            artistView.setText(Formatter.formatFileSize(artistView.getContext(), music.getSize()));
            artistView.append(" " + music.getArtist());
            MusicImageLoader.loadAlbumImage(albumView, music, 4);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            // The flag is flipped first, so the adapter's getChildCount already reports the new
            // state when the notifications are handled. A group with no children changes only its
            // flag and sends no notification.
            boolean expand = !item.isExpanded();
            item.setExpanded(expand);
            int childCount = item.getChildCount();
            if (childCount > 0) {
                resetPositions();
                // Children sit directly below their group row: a group at adapter position 4 with
                // 3 children inserts or removes rows 5 to 7. Positions are reset before notifying,
                // since every row after this group moves.
                int positionStart = getAdapterPosition() + 1;
                if (expand) {
                    notifyItemRangeInserted(positionStart, childCount);
                    scrollToChild(itemView.getParent(), positionStart);
                } else {
                    notifyItemRangeRemoved(positionStart, childCount);
                }
            }
        }
    }

    /**
     * Sends the payload to every row. onBindViewHolder turns it into a selection update for child
     * rows and leaves group rows as they are.
     */
    public void refreshState() {
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A payload list that contains the marker skips the full bind, so text and images are not
        // reloaded. Other payloads go through the base adapter's binding.
        if (payloads.contains("updateState")) {
            if (holder instanceof DuplicateChildHolder) ((DuplicateChildHolder) holder).updateSelection();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    public void setItems(List<MusicGroupItem> items) {
        // Stores the caller's list as it is and redraws through the base adapter.
        this.items = items;
        notifyDataChanged();
    }
}
