/*
 * Supplies the horizontal card strip inside a suggestion section. It shows at most nine tracks
 * from the list given to setData, and each card is a third of the screen wide. Tapping a card's
 * menu button opens a menu dialog for that track. Tapping anywhere else starts playback of a copy
 * of the whole list from that track, and also opens the play screen when that setting is on.
 * refreshTheme lets the outer adapter re-theme the cards through the updateTheme payload without
 * rebinding them.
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
import util.ScreenUtil;

public class SuggestedGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final BaseActivity activity;
    private final int itemWidth;

    private List<Music> musics;
    private MusicSet musicSet;

    public SuggestedGridAdapter(BaseActivity activity) {
        this.activity = activity;
        // Computed once from the screen width; for example, 1080 px gives 360 px per card. The
        // field is final, so later width changes are not reflected.
        this.itemWidth = ScreenUtil.getScreenWidth(activity) / 3;
    }

    public void refreshTheme() {
        notifyItemRangeChanged(0, getItemCount(), "updateTheme");
    }

    @Override
    public int getItemCount() {
        // Caps the strip at nine cards: 4 tracks show 4 cards, and 20 tracks show 9.
        return Math.min(CollectionUtils.size(musics), 9);
    }

    private final class SuggestedGridHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView artistView;
        private final ImageView menuButton;
        private Music music;

        public SuggestedGridHolder(View itemView) {
            super(itemView);
            this.coverView = itemView.findViewById(R.id.music_item_image);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.artistView = itemView.findViewById(R.id.music_item_artist);
            this.menuButton = itemView.findViewById(R.id.music_item_menu);
            // The layout params come from inflating with the parent. If they are missing, the card
            // keeps its inflated width.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = itemWidth;
                itemView.setLayoutParams(layoutParams);
            }
            // The menu button is wired only if findViewById found it in the layout.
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
            // The button and the card share this listener, so the clicked view decides between the
            // menu and playback.
            if (menuButton == v) {
                MusicMenuDialog2.newInstance(music, musicSet).show(activity.getSupportFragmentManager(), null);
            } else {
                // Copies the full list, not just the nine visible cards, so the play queue holds
                // every track of the section in a list separate from the adapter's own.
                ArrayList<Music> musicList = new ArrayList<>(musics);
                // The two branches pass different mode values to playMusic. Only the first branch
                // opens the play screen, through GuardUtil.checkThen.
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
        SuggestedGridHolder viewHolder = (SuggestedGridHolder) holder;
        // getItemCount keeps the position below both nine and the list size, so this get stays in
        // range.
        Music music = musics.get(position);
        viewHolder.bind(music);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Re-themes the card in place; any other payload list does a full bind.
        if (payloads.contains("updateTheme")) {
            ThemeManager.getInstance().applyTheme(holder.itemView);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SuggestedGridHolder(activity.getLayoutInflater().inflate(R.layout.fragment_suggested_child_grid_item, parent, false));
    }
}
