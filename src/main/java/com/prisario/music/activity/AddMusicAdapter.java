/*
 * Lists the songs of the loaded source set that pass the keyword filter and toggles their check
 * marks in the ActivityAddMusic it was built with. setData supplies the full list, and filter
 * rebuilds musics, then tells the activity's stateHelper, indexHelper and updateSelection about
 * the new rows. Selection lives in the activity's selectedMusics and disabledMusics, which both
 * bind and onClick read, so the adapter keeps no check state of its own.
 */
package com.prisario.music.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeManager;
import helper.DownloadUtils;
import image.MusicImageLoader;
import music.mp3.audioplayer.R;
import player.MusicFormatter;
import player.QualityChecker;
import theme.Theme;
import util.ViewUtil;

/**
 * The songs of the "add songs" screen that match the search keyword, each with a check mark. The
 * checked songs are kept in the activity's selectedMusics; songs already in the target set
 * (disabledMusics) are shown checked and faded, and can't be changed.
 */
class AddMusicAdapter extends RecyclerView.Adapter<AddMusicAdapter.MusicHolder> {
    private final ActivityAddMusic activity;
    private final LayoutInflater inflater;
    /**
     * Empty until setData, so a filter run before the first load lists nothing.
     */
    private List<Music> allMusics = new ArrayList<>();
    private MusicSet sourceSet;
    /**
     * Kept so setData applies the last search to new data, and so bind can highlight it.
     */
    private String keyword = "";
    /**
     * The songs listed now: those of allMusics whose title or artist contains the keyword.
     */
    final List<Music> musics = new ArrayList<>();

    AddMusicAdapter(ActivityAddMusic activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    /**
     * Shows the songs of a newly loaded source set, filtered by the current keyword.
     */
    void setData(MusicSet sourceSet, List<Music> list) {
        this.sourceSet = sourceSet;
        this.allMusics = list;
        filter(keyword);
    }

    /**
     * The keyword comes lower-cased; an empty one lists every song.
     */
    void filter(String keyword) {
        // Only the song text is lower-cased, so the keyword must already be lower case: "ab"
        // matches the title "Abba" through "abba".
        this.keyword = keyword;
        musics.clear();
        for (Music music : allMusics) {
            if (contains(music.getTitle(), keyword) || contains(music.getArtist(), keyword)) {
                musics.add(music);
            }
        }
        notifyDataSetChanged();
        // The activity's empty view follows the filtered list, not the full one.
        if (musics.isEmpty()) {
            activity.stateHelper.showEmpty();
        } else {
            activity.stateHelper.hideEmpty();
        }
        // The index helper gets the filtered rows so that it matches what is on screen.
        activity.indexHelper.setData(sourceSet, musics);
        activity.updateSelection();
    }

    private static boolean contains(String text, String keyword) {
        // A null title or artist never matches; an empty keyword matches any non-null text, so a
        // song is left out even then only when both fields are null.
        return text != null && text.toLowerCase().contains(keyword);
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicHolder(inflater.inflate(R.layout.activity_music_select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        holder.bind(musics.get(position));
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private final TextView titleView;
        private final TextView artistView;
        private final ImageView qualityView;
        private final ImageView checkView;
        private Music music;

        MusicHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.music_item_image);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            qualityView = view.findViewById(R.id.music_item_quality_flag);
            checkView = view.findViewById(R.id.music_item_menu);
            view.setOnClickListener(this);
        }

        void bind(Music music) {
            this.music = music;
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            MusicImageLoader.loadMusicImageWithBackground(imageView, music, 1);
            titleView.setText(DownloadUtils.highlightKeyword(music.getTitle(), keyword, theme.getAccentColor()));
            artistView.setText(DownloadUtils.highlightKeyword(music.getArtist(), keyword, theme.getAccentColor()));
            int quality = MusicFormatter.getQualityIcon(music);
            // The quality icon shows only when the checker is enabled and the song has a non-zero
            // icon resource.
            boolean showQuality = QualityChecker.isEnabled() && quality != 0;
            ViewUtil.setGone(qualityView, !showQuality);
            if (showQuality) {
                qualityView.setImageResource(quality);
            }
            // Songs already in the target set always look checked and faded, whatever
            // selectedMusics holds.
            boolean disabled = activity.disabledMusics.contains(music);
            itemView.setEnabled(!disabled);
            checkView.setSelected(disabled || activity.selectedMusics.contains(music));
            checkView.setAlpha(disabled ? 0.2f : 1f);
            ThemeManager.getInstance().applyTheme(itemView, theme, new AddMusicThemeCallback(activity, theme));
        }

        @Override
        public void onClick(View v) {
            // Disabled songs are ignored here as well, apart from the disabled itemView.
            if (activity.disabledMusics.contains(music)) {
                return;
            }
            if (activity.selectedMusics.contains(music)) {
                activity.selectedMusics.remove(music);
            } else {
                activity.selectedMusics.add(music);
            }
            // Updates only this row's mark instead of rebinding, then lets the activity refresh
            // its selection state.
            checkView.setSelected(activity.selectedMusics.contains(music));
            activity.updateSelection();
        }
    }
}
