/*
 * Flattens the search sections into one RecyclerView row list, where a position holds either a
 * SearchSection (a header) or a ListItem (a result). setSections and setQueryText both refilter
 * every section with the current query and rebuild the rows; a header tap opens or closes its
 * section and rebuilds too, and each rebuild redraws the whole list. The row object decides the
 * view type, which in turn picks the holder and its bind call. Clicks on song and set rows, and on
 * their menu buttons, all go to one ItemClickListener, which tells them apart by the view passed.
 */
package search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeManager;
import helper.DownloadUtils;
import helper.MusicSetFactory;
import image.MusicIconRes;
import image.MusicImageLoader;
import music.mp3.audioplayer.R;
import player.MusicFormatter;
import player.MusicPlayer;
import player.QualityChecker;
import theme.Theme;
import util.FileUtil;
import util.MusicUtils;
import util.ViewUtil;

/**
 * The rows of the search screen: for each section that has matches, a header with the number of
 * matches, followed by the matching songs or sets while the section is open. The query text is
 * highlighted in the rows; the playing song shows the play-state bars instead of its duration.
 */
public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MUSIC = 1;
    private static final int TYPE_SET = 2;

    /**
     * The colours are read once from the current theme in the constructor; because they are
     * public, a change made later shows only on the next bind.
     */
    public int themeColor;
    public int textColor;
    public int extraTextColor;

    private final Context context;
    private final LayoutInflater inflater;
    private final List<SearchSection> sections = new ArrayList<>();
    /**
     * What each position shows: a SearchSection for a header, a ListItem for a result.
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Starts empty, so sections set before any query show all their items.
     */
    private String queryText = "";
    private ItemClickListener itemClickListener;

    public MusicListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        themeColor = theme.getThemeColor();
        textColor = theme.getTextColor();
        extraTextColor = theme.getExtraTextColor();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public int getSectionCount() {
        return sections.size();
    }

    public List<SearchSection> getSections() {
        return sections;
    }

    /**
     * The sections are copied into this adapter's own list, so later changes to the caller's list
     * are not seen, while the SearchSection objects themselves are shared.
     */
    public void setSections(List<SearchSection> list) {
        sections.clear();
        if (list != null) {
            sections.addAll(list);
        }
        for (SearchSection section : sections) {
            // Refiltering with the stored query keeps newly given sections in step with a query
            // typed earlier.
            section.filter(queryText);
        }
        buildRows();
    }

    /**
     * The query comes trimmed and lower-cased.
     */
    public void setQueryText(String query) {
        // Null becomes the empty string, which SearchSection.filter treats as matching everything.
        queryText = query == null ? "" : query;
        for (SearchSection section : sections) {
            section.filter(queryText);
        }
        buildRows();
    }

    /**
     * A section without matches is left out, header included.
     */
    private void buildRows() {
        // Example: tracks with 3 matches and open, plus albums with 0 matches, give the rows
        // [tracks header, song, song, song]; with tracks closed, only the header remains.
        rows.clear();
        for (SearchSection section : sections) {
            List<ListItem> items = section.getFilteredItems();
            if (items.isEmpty()) {
                continue;
            }
            rows.add(section);
            if (section.isExpanded()) {
                rows.addAll(items);
            }
        }
        // A full refresh is used because a filter or a toggle can shift rows anywhere in the list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row instanceof SearchSection) {
            return TYPE_HEADER;
        }
        // Any row that is not a section is a ListItem; isMusic splits songs from sets.
        return ((ListItem) row).isMusic() ? TYPE_MUSIC : TYPE_SET;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_search_section, parent, false));
        } else if (viewType == TYPE_MUSIC) {
            return new MusicHolder(inflater.inflate(R.layout.fragment_music_item, parent, false));
        }
        // Every TYPE_SET row uses the album list item layout, whatever kind of set it shows.
        return new SetHolder(inflater.inflate(R.layout.fragment_album_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // The branch goes by holder class rather than view type; the casts hold as long as
        // getItemViewType and onCreateViewHolder agree for each row.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind((SearchSection) row);
        } else if (holder instanceof MusicHolder) {
            ((MusicHolder) holder).bind((MusicItem) row);
        } else {
            ((SetHolder) holder).bind((MusicSetItem) row);
        }
    }

    private CharSequence highlight(String text) {
        // The query arrives already lower-cased from the caller, and matches are marked in the
        // theme colour.
        return DownloadUtils.highlightKeyword(text, queryText, themeColor);
    }

    private void performClick(View view, ListItem item) {
        // Clicks made before a listener is set are dropped.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, item);
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final ImageView arrowView;
        SearchSection section;

        HeaderHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.search_section_title);
            arrowView = view.findViewById(R.id.search_section_arrow);
            view.setOnClickListener(this);
        }

        void bind(SearchSection section) {
            this.section = section;
            // The number is the count of matches, not of all items: two matching albums give a
            // title such as "Albums (2)".
            titleView.setText(context.getString(section.getTitleRes()) + " (" + section.getFilteredItems().size() + ")");
            titleView.setTextColor(themeColor);
            ImageViewCompat.setImageTintList(arrowView, ColorStateList.valueOf(extraTextColor));
            // The arrow points down while the section is open and to the right while it is closed.
            arrowView.setRotation(section.isExpanded() ? 0f : -90f);
        }

        @Override
        public void onClick(View v) {
            // Toggling needs a rebuild of all rows, because the section's items are added or
            // removed below its header.
            section.setExpanded(!section.isExpanded());
            buildRows();
        }
    }

    private class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView coverImage;
        final ImageView menuButton;
        final TextView titleText;
        final TextView artistText;
        final TextView durationText;
        final ImageView qualityFlag;
        final PlayStateView playStateView;
        MusicItem item;

        MusicHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.music_item_image);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleText = view.findViewById(R.id.music_item_title);
            artistText = view.findViewById(R.id.music_item_artist);
            durationText = view.findViewById(R.id.music_item_duration);
            qualityFlag = view.findViewById(R.id.music_item_quality_flag);
            playStateView = view.findViewById(R.id.music_item_state);
            view.setOnClickListener(this);
            // The row and its menu button share one listener; the view passed to the callback
            // tells them apart.
            menuButton.setOnClickListener(this);
        }

        void bind(MusicItem item) {
            this.item = item;
            Music music = item.getMusic();
            MusicImageLoader.loadMusicImageRes(coverImage, music, MusicIconRes.getMusicSetIcon(-1));
            titleText.setText(highlight(music.getTitle()));
            artistText.setText(highlight(music.getArtist()));
            durationText.setText(MusicFormatter.formatDuration(music.getDuration()));
            int qualityResId = MusicFormatter.getQualityIcon(music);
            // The quality flag shows only when quality checking is on and the song has a quality
            // icon, that is, a non-zero resource id.
            boolean showFlag = QualityChecker.isEnabled() && qualityResId != 0;
            ViewUtil.setGone(qualityFlag, !showFlag);
            if (showFlag) {
                qualityFlag.setImageResource(qualityResId);
            }
            // This is checked only at bind time; the adapter does not observe the player itself.
            boolean playing = MusicUtils.isSameMusic(music, MusicPlayer.getInstance().getCurrentMusic());
            titleText.setTextColor(playing ? themeColor : textColor);
            artistText.setTextColor(extraTextColor);
            durationText.setTextColor(extraTextColor);
            playStateView.setColor(themeColor);
            playStateView.setVisibility(playing);
            // For the current song the play-state view takes the place of the duration.
            ViewUtil.setGone(durationText, playing);
        }

        @Override
        public void onClick(View v) {
            performClick(v, item);
        }
    }

    private class SetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView albumImage;
        final ImageView menuButton;
        final TextView titleText;
        final TextView extraText;
        MusicSetItem item;

        SetHolder(View view) {
            super(view);
            albumImage = view.findViewById(R.id.music_item_album);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleText = view.findViewById(R.id.music_item_title);
            extraText = view.findViewById(R.id.music_item_artist);
            view.setOnClickListener(this);
            menuButton.setOnClickListener(this);
        }

        void bind(MusicSetItem item) {
            this.item = item;
            MusicSet set = item.getMusicSet();
            // -6 is the folder set id, the same value SearchSection.getDisplayName tests.
            boolean folder = set.getId() == -6;
            // Folders get a folder icon that depends on whether the folder is hidden; other sets
            // get the icon for their id.
            MusicImageLoader.loadMusicSetImage(albumImage, set, folder
                    ? MusicIconRes.getFolderIconByFlag(FileUtil.isHiddenFolder(set.getName()))
                    : MusicIconRes.getMusicSetIcon(set.getId()));
            // For folders this is only the last path segment; the full path goes in the line
            // below.
            titleText.setText(highlight(SearchSection.getDisplayName(set)));
            // A folder shows its path under the name, the other sets their number of songs.
            extraText.setText(folder ? set.getName() : MusicSetFactory.formatSongCount(set.getSongCount()));
            titleText.setTextColor(textColor);
            extraText.setTextColor(extraTextColor);
        }

        @Override
        public void onClick(View v) {
            performClick(v, item);
        }
    }

    /**
     * The item is a MusicItem or a MusicSetItem, and its isMusic tells which.
     */
    public interface ItemClickListener {
        /**
         * @param view the row, or its menu button (id music_item_menu)
         */
        void onItemClick(View view, ListItem item);
    }
}
