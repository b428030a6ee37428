/*
 * Feeds a looping pager with one page per track, each showing cover art, the title, and either the
 * artist or a swipe hint. The hint appears only when loopEnabled, hintEnabled and more than one
 * page all hold. The setters for the two flags update just the hint on each live holder, while
 * refreshItems and bindItem rebind whole pages. Tapping a page opens the play screen once the
 * permission check passes. The musics field starts null and is indexed directly, so setMusics has
 * to come before any binding.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.viewpager.LoopPagerAdapter;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;

import theme.Theme;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import music.mp3.audioplayer.R;

import player.MusicFormatter;

import helper.GuardUtil;
import helper.SettingsManager;

import image.MusicIconRes;
import image.MusicImageLoader;

import util.CollectionUtils;
import util.PermissionUtil;

public class MainControlPagerAdapter extends LoopPagerAdapter {

    private LayoutInflater inflater;
    private boolean loopEnabled;
    private List<Music> musics;
    private boolean hintEnabled;

    public MainControlPagerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        // The initial hint flag comes from saved settings. loopEnabled starts false, so no hint
        // shows until setLoopEnabled(true) is called.
        this.hintEnabled = SettingsManager.getInstance().isSwipeHintEnabled();
    }

    private boolean canSlide() {
        // Example: with loop and hint both on but a single track, this gives false, so the artist
        // name shows instead of the hint.
        return loopEnabled && hintEnabled && getCount() > 1;
    }

    private void refreshSlideState() {
        // Changes only the artist line of existing holders; their art and title are not reloaded.
        for (LoopHolder holder : getHolders()) {
            ((MainControlHolder) holder).updateHint(canSlide());
        }
    }

    public void refreshItems() {
        // Rebinds each live holder with the track now at its position, reloading the art and title
        // as well as the hint.
        for (LoopHolder holder : getHolders()) {
            ((MainControlHolder) holder).bind(musics.get(holder.getPosition()), canSlide());
        }
    }

    public void scrollToMusic(LoopViewPager viewPager, Music music) {
        // The index is looked up in the current list, which after setMusics may be the doubled
        // one. The jump is made without animation, and only when the pager is not already on that
        // index.
        int index = MusicFormatter.indexOf(musics, music);
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, false);
        }
    }

    public void setMusics(List<Music> musics) {
        // A two-track list is doubled into four pages, so [A, B] becomes [A, B, A, B]. Lists of
        // any other size are kept as the caller's own list, not a copy.
        if (CollectionUtils.size(musics) == 2) {
            this.musics = new ArrayList<>(4);
            this.musics.addAll(musics);
            this.musics.addAll(musics);
        } else {
            this.musics = musics;
        }
        notifyDataSetChanged();
    }

    public void setHintEnabled(boolean hintEnabled) {
        this.hintEnabled = hintEnabled;
        refreshSlideState();
    }

    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
        refreshSlideState();
    }

    @Override
    public int getCount() {
        return CollectionUtils.size(musics);
    }

    @Override
    public boolean isItemChanged(LoopHolder holder) {
        MainControlHolder viewHolder = (MainControlHolder) holder;
        Music newMusic = musics.get(holder.getPosition());
        // A holder counts as changed when it was never bound or when its track id differs from the
        // id at its position now. An equal id leaves the page as it is.
        return viewHolder.music == null || newMusic.getId() != viewHolder.music.getId();
    }

    @Override
    public LoopHolder createItem(int position) {
        // Inflated without a parent, so layout attributes on the item layout's root are not turned
        // into layout params at this point.
        return new MainControlHolder(inflater.inflate(R.layout.fragment_main_control_pager_item, null));
    }

    @Override
    public void bindItem(LoopHolder holder) {
        Music music = musics.get(holder.getPosition());
        MainControlHolder controlHolder = (MainControlHolder) holder;
        controlHolder.bind(music, canSlide());
    }

    /**
     * The position indexes the possibly doubled list, so with two tracks, positions 2 and 3 return
     * the same tracks as positions 0 and 1.
     */
    public Music getMusic(int position) {
        return musics.get(position);
    }

    public boolean isHintEnabled() {
        return hintEnabled;
    }

    public void applyThemeStyle(Theme theme) {
        for (LoopHolder holder : getHolders()) {
            ThemeManager.getInstance().applyTheme(holder.view, theme, null);
        }
    }

    private class MainControlHolder extends LoopHolder implements View.OnClickListener {
        MarqueeTextView titleView;
        MarqueeTextView artistView;
        ImageView albumView;
        Music music;

        MainControlHolder(View mainControlView) {
            super(mainControlView);
            titleView = mainControlView.findViewById(R.id.item_main_control_title);
            artistView = mainControlView.findViewById(R.id.item_main_control_artist);
            albumView = mainControlView.findViewById(R.id.item_main_control_album);
            titleView.setHorizontalScrollable(false);
            artistView.setHorizontalScrollable(false);
            mainControlView.setOnClickListener(this);
        }

        private void openMusicPlay(Activity context) {
            AndroidUtil.start(context, MusicPlayActivity.class);
        }

        @Override
        public void onClick(View v) {
            // Nothing happens on a tap unless PermissionUtil reports the permission as granted.
            // The view's context is cast to Activity, so a page hosted anywhere else would fail
            // the cast.
            boolean granted = PermissionUtil.isGranted();
            if (granted) {
                Activity context = (Activity) v.getContext();
                GuardUtil.checkThen(context, true, () -> openMusicPlay(context));
            }
        }

        void bind(Music music, boolean showHint) {
            // The track is stored before updateHint runs, because updateHint reads it for the
            // artist text.
            this.music = music;
            MusicImageLoader.loadMusicImageRes(albumView, music, MusicIconRes.getMusicSetIcon(-1));
            titleView.setText(music.getTitle());
            updateHint(showHint);
            ThemeManager.getInstance().applyTheme(view);
        }

        void updateHint(boolean showHint) {
            if (showHint) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                // Shows the literal text unknown when no track has been bound yet.
                artistView.setText(music != null ? music.getArtist() : "unknown");
            }
        }
    }
}
