/*
 * Builds a vertical list of suggestion sections, with two rows per section: a header row and a
 * content row that hosts its own horizontal RecyclerView. Row positions map to sections by
 * halving. Each row's view type comes from the section's music set id, which picks both the header
 * style and the nested adapter that lays out the tracks. Theme changes travel as the updateTheme
 * payload and are handled in place, by re-theming the row view, the nested adapter, or both,
 * instead of a full rebind.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import helper.MusicSetFactory;

import app.theme.ThemeManager;

import com.prisario.music.view.SpaceItemDecoration;

import util.CollectionUtils;
import util.DensityUtil;

public class SuggestedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The activity serves as context for inflating layouts, for the nested adapters, for playback
     * and for navigation.
     */
    private final BaseActivity activity;

    /**
     * Stays null until setSections is called.
     */
    private List<SuggestedSection> sections;

    public SuggestedAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    private SuggestedSection getSection(int position) {
        // There are two rows per section, so positions 4 and 5 both map to sections.get(2).
        int index = position / 2;
        return sections.get(index);
    }

    public void refreshTheme() {
        // Sends a payload rather than a plain change, so the payload-aware onBindViewHolder can
        // re-theme rows without rebinding their data.
        notifyItemRangeChanged(0, getItemCount(), "updateTheme");
    }

    private final class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private MusicSet musicSet;

        public HeaderHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            // Only the more button opens the album screen, not the whole header.
            itemView.findViewById(R.id.music_item_more).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ActivityAlbumMusic.start(activity, musicSet, true);
        }

        void bind(MusicSet musicSet) {
            ThemeManager.getInstance().applyTheme(itemView);
            this.musicSet = musicSet;
            this.titleView.setText(musicSet.getName());
        }
    }

    private final class RandomHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private List<Music> musics;
        private MusicSet musicSet;

        public RandomHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            itemView.findViewById(R.id.music_item_shuffle).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Shuffle-plays the section's whole track list, not only the nine or fewer shown in
            // the nested list. The set passed along is built by MusicSetFactory from the activity,
            // not taken from the section.
            MusicPlayer.getInstance().shufflePlay(MusicSetFactory.create(activity), musics);
        }

        void bind(MusicSet musicSet, List<Music> musics) {
            ThemeManager.getInstance().applyTheme(itemView);
            this.musicSet = musicSet;
            this.musics = musics;
            this.titleView.setText(musicSet.getName());
        }
    }

    private final class SuggestedGridSectionHolder extends RecyclerView.ViewHolder {
        private final SuggestedGridAdapter adapter;

        public SuggestedGridSectionHolder(View itemView) {
            super(itemView);
            // Each content holder owns one nested adapter for its whole lifetime. Rebinding it to
            // another section only swaps that adapter's data.
            this.adapter = new SuggestedGridAdapter(activity);
            RecyclerView recyclerView = itemView.findViewById(R.id.music_item_recycler);
            recyclerView.setNestedScrollingEnabled(false);
            // The cards sit in a single horizontal row, spaced by an item decoration of 4 dp
            // converted to pixels.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(activity, 4.0F)));
        }

        void bind(MusicSet musicSet, List<Music> musics) {
            adapter.setData(musicSet, musics);
        }
    }

    private final class SuggestedListSectionHolder extends RecyclerView.ViewHolder {
        private final SuggestedListAdapter adapter;

        public SuggestedListSectionHolder(View itemView) {
            super(itemView);
            this.adapter = new SuggestedListAdapter(activity);
            RecyclerView recyclerView = itemView.findViewById(R.id.music_item_recycler);
            recyclerView.setNestedScrollingEnabled(false);
            // A horizontal grid with a span count of 3 gives three rows. With at most nine items
            // from SuggestedListAdapter, that fills up to three columns.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3, RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);
        }

        void bind(MusicSet musicSet, List<Music> musics) {
            adapter.setData(musicSet, musics);
        }
    }

    public void setSections(List<SuggestedSection> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Each section yields exactly two rows, so three sections give six rows.
        return 2 * CollectionUtils.size(sections);
    }

    @Override
    public int getItemViewType(int position) {
        // The section chooses the type from the row's parity and its own set id.
        return getSection(position).getViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SuggestedSection section = getSection(position);
        // Header rows use only the music set, while content rows also pass the section's tracks
        // down to the nested adapter.
        if (holder.getItemViewType() == 1) {
            ((HeaderHolder) holder).bind(section.musicSet);
        } else if (holder.getItemViewType() == 2) {
            ((RandomHolder) holder).bind(section.musicSet, section.musics);
        } else if (holder.getItemViewType() == 3) {
            ((SuggestedGridSectionHolder) holder).bind(section.musicSet, section.musics);
        } else if (holder.getItemViewType() == 4) {
            ((SuggestedListSectionHolder) holder).bind(section.musicSet, section.musics);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A theme-only update skips data binding. Any other payload list, including an empty one,
        // falls back to the full bind.
        if (payloads.contains("updateTheme")) {
            if (holder.getItemViewType() == 3) {
                ((SuggestedGridSectionHolder) holder).adapter.refreshTheme();
            }
            if (holder.getItemViewType() == 4) {
                ((SuggestedListSectionHolder) holder).adapter.refreshTheme();
            } else {
                ThemeManager.getInstance().applyTheme(holder.itemView);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 1, 2 and 4 gets the grid content holder, so type 3 is handled by the
        // final branch.
        if (viewType == 1) {
            return new HeaderHolder(activity.getLayoutInflater().inflate(R.layout.fragment_suggested_header_item, parent, false));
        } else if (viewType == 2) {
            return new RandomHolder(activity.getLayoutInflater().inflate(R.layout.fragment_suggested_random_item, parent, false));
        } else if (viewType == 4) {
            return new SuggestedListSectionHolder(activity.getLayoutInflater().inflate(R.layout.fragment_suggested_recycler_item, parent, false));
        } else {
            return new SuggestedGridSectionHolder(activity.getLayoutInflater().inflate(R.layout.fragment_suggested_recycler_item, parent, false));
        }
    }


    /**
     * Pairs a music set with the tracks shown for it. The enclosing adapter reads both fields
     * directly.
     */
    public static class SuggestedSection {
        private final MusicSet musicSet;
        private final List<Music> musics;

        public SuggestedSection(MusicSet musicSet, List<Music> musics) {
            this.musicSet = musicSet;
            this.musics = musics;
        }

        // Even positions are section headers, odd positions hold the section's content.
        public int getViewType(int position) {
            if (position % 2 == 0) {
                // Example: a set with id -7 gets the shuffle header (type 2) at an even position
                // and the list layout (type 4) at an odd one. An id of -3 gets the plain header
                // (1) and the list layout (4). Any other id gets types 1 and 3.
                if (musicSet.getId() == -7) {
                    return 2;
                }
                return 1;
            } else {
                if (musicSet.getId() == -3 || musicSet.getId() == -7) {
                    return 4;
                }
                return 3;
            }
        }
    }
}
