/*
 * Binds each entry of the shared sets list to a row whose layout gridMode picks. The check marks
 * follow the shared selected list, which a tap edits in place before the activity is asked to
 * retitle. Both layouts carry the same view ids, so one Holder binds either. MusicSet equality,
 * through List.contains and remove, decides whether a row shows as checked.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;

import app.theme.ThemeManager;
import helper.MusicSetFactory;
import image.MusicIconRes;
import image.MusicImageLoader;
import music.mp3.audioplayer.R;
import util.FileUtil;

/**
 * The albums, artists, genres or folders of the set edit screen, as a list or a grid, each with a
 * check mark. The lists are the screen's own: a tap checks or unchecks a set in selected and the
 * screen updates its title.
 */
public class MusicSetEditAdapter extends RecyclerView.Adapter<MusicSetEditAdapter.Holder> {
    private final ActivityMusicSetEdit activity;
    private final LayoutInflater inflater;
    private final ArrayList<MusicSet> sets;
    private final ArrayList<MusicSet> selected;
    /**
     * setGridMode changes it and rebinds every row; getItemViewType reads it.
     */
    public boolean gridMode;

    public MusicSetEditAdapter(ActivityMusicSetEdit activity, ArrayList<MusicSet> sets, ArrayList<MusicSet> selected) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.sets = sets;
        this.selected = selected;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sets.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one type, 1 for grid and 0 for list. A switch makes the RecyclerView
        // inflate holders of the other layout instead of reusing the old ones.
        return gridMode ? 1 : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType == 1 ? R.layout.item_set_check_grid : R.layout.item_set_check, parent, false);
        // The theme is applied once, when the row is made, not on each bind.
        ThemeManager.getInstance().applyTheme(view);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(sets.get(position));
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

        void bind(MusicSet set) {
            this.set = set;
            // A set with id -6 is handled as a folder. Its icon depends on whether the name is a
            // hidden folder, and its name holds a path.
            boolean folder = set.getId() == -6;
            MusicImageLoader.loadMusicSetImage(image, set, folder
                    ? MusicIconRes.getFolderIconByFlag(FileUtil.isHiddenFolder(set.getName()))
                    : MusicIconRes.getMusicSetIcon(set.getId()));
            // A folder is named by its path: the row shows the folder's own name over the path.
            if (folder) {
                // For example, the name /storage/Music/Rock gives the title Rock and the path as
                // the second line.
                title.setText(new File(set.getName()).getName());
                extra.setText(set.getName());
            } else {
                title.setText(set.getName());
                extra.setText(MusicSetFactory.formatSongCount(set.getSongCount()));
            }
            // Set on every bind, since a recycled holder still shows the mark of its last set.
            checkBox.setSelected(selected.contains(set));
        }

        @Override
        public void onClick(View v) {
            // Toggle: remove drops the first equal entry and add appends. The mark is then read
            // back from the list rather than flipped.
            if (selected.contains(set)) {
                selected.remove(set);
            } else {
                selected.add(set);
            }
            checkBox.setSelected(selected.contains(set));
            activity.updateSelectionTitle();
        }
    }
}
