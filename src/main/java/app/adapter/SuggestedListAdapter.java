/*
 * Supplies the tracks for the three-row horizontal grid inside a suggestion section, showing at
 * most nine of the tracks given to setData. Each item is nearly as wide as the screen. A tap on
 * the menu button opens a menu dialog for that track. A tap elsewhere plays a copy of the whole
 * list starting at that track, and opens the play screen too when the setting asks for it.
 * refreshTheme re-themes the visible items through the updateTheme payload, which leaves their
 * data bound.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import music.mp3.audioplayer.R;

import app.dialog.MusicMenuDialog2;

import app.theme.ThemeManager;

import image.MusicImageLoader;

import player.MusicPlayer;

import helper.GuardUtil;
import helper.SettingsManager;

import util.CollectionUtils;
import util.DensityUtil;
import util.ScreenUtil;

public class SuggestedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final BaseActivity activity;
    private final int itemWidth;

    private List<Music> musics;
    private MusicSet musicSet;

    public SuggestedListAdapter(BaseActivity activity) {
        this.activity = activity;
        // Screen width minus 48 dp, fixed at construction. For example, 1080 px at density 3 gives
        // 1080 - 144 = 936 px.
        itemWidth = ScreenUtil.getScreenWidth(activity) - DensityUtil.dpToPx(activity, 48.0F);
    }

    public void refreshTheme() {
        notifyItemRangeChanged(0, getItemCount(), "updateTheme");
    }

    @Override
    public int getItemCount() {
        // At most nine items; in the three-row grid of SuggestedAdapter, nine tracks make three
        // columns of three.
        return Math.min(CollectionUtils.size(musics), 9);
    }

    private final class SuggestedListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView artistView;
        private final ImageView menuButton;
        private Music music;

        public SuggestedListHolder(View itemView) {
            super(itemView);
            this.coverView = itemView.findViewById(R.id.music_item_image);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.artistView = itemView.findViewById(R.id.music_item_artist);
            this.menuButton = itemView.findViewById(R.id.music_item_menu);
            // Layout params exist because the item is inflated with its parent. Without them the
            // item keeps its inflated width.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = itemWidth;
                itemView.setLayoutParams(layoutParams);
            }
            // The menu button gets a listener only when the layout contains it.
            if (menuButton != null) {
                menuButton.setOnClickListener(this);
            }
            itemView.setOnClickListener(this);
        }

        public void bind(Music music) {
            ThemeManager.getInstance().applyTheme(itemView);
            this.music = music;
            MusicImageLoader.loadMusicImageWithBackground(coverView, music, 1);
            this.titleView.setText(music.getTitle());
            this.artistView.setText(music.getArtist());
        }

        private void openPlayer() {
            AndroidUtil.start(activity, MusicPlayActivity.class);
        }

        @Override
        public void onClick(View v) {
            // The item and the menu button share this listener, and comparing the view tells them
            // apart.
            if (menuButton == v) {
                MusicMenuDialog2.newInstance(music, musicSet).show(activity.getSupportFragmentManager(), null);
            } else {
                // The queue receives every track in the section, not only the nine shown, in a new
                // list separate from this adapter's field.
                ArrayList<Music> musicList = new ArrayList<>(musics);
                // The branches differ in the mode value given to playMusic and in whether the play
                // screen is opened afterwards through GuardUtil.checkThen.
                if (SettingsManager.getInstance().isShowPlayPageOnPlay()) {
                    MusicPlayer.getInstance().playMusic(musicSet, musicList, music, 1);
                    GuardUtil.checkThen(activity, true, this::openPlayer);
                } else {
                    MusicPlayer.getInstance().playMusic(musicSet, musicList, music, 2);
                }
            }
        }
    }

    public void setData(MusicSet musicSet, List<Music> musics) {
        this.musicSet = musicSet;
        this.musics = musics;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SuggestedListHolder viewHolder = (SuggestedListHolder) holder;
        // The position is bounded by getItemCount, so it never exceeds the list or the cap of
        // nine.
        Music music = musics.get(position);
        viewHolder.bind(music);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Applies the theme without reloading the cover or text; every other payload list goes to
        // the full bind.
        if (payloads.contains("updateTheme")) {
            ThemeManager.getInstance().applyTheme(holder.itemView);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SuggestedListHolder(activity.getLayoutInflater().inflate(R.layout.fragment_suggested_child_list_item, parent, false));
    }
}
