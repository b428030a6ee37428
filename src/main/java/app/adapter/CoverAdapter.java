package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeManager;
import helper.MusicSetFactory;
import loader.ListParams;
import music.mp3.audioplayer.R;

/**
 * A list of sets followed by songs, one row each with a cover, a title and a second line (the
 * song's artist, or the set's song count). Subclasses load the covers.
 */
public abstract class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.CoverHolder> {
    private final LayoutInflater inflater;
    private List<MusicSet> sets = new ArrayList<>();
    private List<Music> musics = new ArrayList<>();

    public CoverAdapter(BaseActivity activity) {
        this.inflater = activity.getLayoutInflater();
    }

    /**
     * Shows the sets and songs of the params; null lists count as empty.
     */
    public void setData(ListParams params) {
        sets = params.getMusicSetList() != null ? params.getMusicSetList() : new ArrayList<MusicSet>();
        musics = params.getMusicList() != null ? params.getMusicList() : new ArrayList<Music>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sets.size() + musics.size();
    }

    protected abstract void bindMusicImage(ImageView imageView, Music music);

    protected abstract void bindSetImage(ImageView imageView, MusicSet musicSet);

    @Override
    public CoverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_cover_item, parent, false);
        ThemeManager.getInstance().applyTheme(view);
        return new CoverHolder(view);
    }

    @Override
    public void onBindViewHolder(CoverHolder holder, int position) {
        if (position < sets.size()) {
            MusicSet set = sets.get(position);
            // Folder sets are named by their path; the row shows the folder's own name and the
            // path under it.
            String name = set.getName() == null ? "" : set.getName();
            String trimmed = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
            int slash = trimmed.lastIndexOf('/');
            holder.title.setText(slash >= 0 ? trimmed.substring(slash + 1) : name);
            holder.extra.setText(slash >= 0 ? name : MusicSetFactory.formatSongCount(set.getSongCount()));
            bindSetImage(holder.image, set);
        } else {
            Music music = musics.get(position - sets.size());
            holder.title.setText(music.getTitle());
            holder.extra.setText(music.getArtist());
            bindMusicImage(holder.image, music);
        }
    }

    static class CoverHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView extra;

        CoverHolder(View view) {
            super(view);
            image = view.findViewById(R.id.cover_item_image);
            title = view.findViewById(R.id.cover_item_title);
            extra = view.findViewById(R.id.cover_item_extra);
        }
    }
}
