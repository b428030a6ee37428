/*
 * Bottom menu of actions for one song. readArguments restores the song from the "music" key.
 * addHeaderView shows the cover, title, artist and a favourite star. createMenuItems builds six
 * entries whose string resource ids also act as their ids. onMenuItemClick dismisses the menu and
 * then either acts directly or builds a follow-up dialog. Any follow-up dialog is shown through
 * the fragment manager chosen in its case.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import base.BaseMenuDialog.MenuEntry;
import base.BottomMenuDialog;

import app.base.BaseDialog;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;

import helper.ClickAnimator;
import helper.DownloadUtils;

import app.binding.DialogData;

import java.util.ArrayList;
import java.util.List;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import image.MusicImageLoader;

import util.PermissionUtil;

public class MusicMenuDialog extends BottomMenuDialog {
    private Music music;

    /**
     * The "music" key must match the one readArguments reads.
     */
    public static MusicMenuDialog newInstance(Music music) {
        Bundle args = new Bundle();
        MusicMenuDialog fragment = new MusicMenuDialog();
        args.putParcelable("music", music);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing unless toggleFavorite succeeds. Afterwards the star's selected state is
     * re-read from the song, not flipped locally.
     */
    private void onFavoriteClick(View view) {
        if (MusicPlayer.getInstance().toggleFavorite(music)) {
            ClickAnimator.getInstance().animate(view);
            view.setSelected(music.isFavorite());
        }
    }

    @Override
    protected void addHeaderView(LayoutInflater inflater, LinearLayout contentContainerLayout) {
        // The base header goes first. The song header is then inflated straight into the container
        // (attach is true), so the findViewById calls below search the container.
        super.addHeaderView(inflater, contentContainerLayout);
        inflater.inflate(R.layout.dialog_bottom_music_title, contentContainerLayout, true);
        ImageView imageView = contentContainerLayout.findViewById(R.id.bottom_image);
        TextView titleText = contentContainerLayout.findViewById(R.id.bottom_main_text);
        TextView artistText = contentContainerLayout.findViewById(R.id.bottom_extra_text);
        ImageView favorite = contentContainerLayout.findViewById(R.id.bottom_music_favorite);
        // The star's click toggles the favourite through onFavoriteClick.
        favorite.setOnClickListener(v -> onFavoriteClick(v));
        MusicImageLoader.loadMusicImageWithBackground(imageView, music, 9);
        titleText.setText(music.getTitle());
        artistText.setText(music.getArtist());
        // Sets the star's initial state from the song at the time the header is built.
        favorite.setSelected(music.isFavorite());
    }

    @Override
    protected void onMenuItemClick(MenuEntry menuItem) {
        // Every entry dismisses the menu first, including those that act directly.
        dismiss();
        // Only the detail, delete and ringtone cases set these. For every other entry they stay
        // null, and nothing is shown afterwards.
        BaseDialog dialogFragment = null;
        FragmentManager fragmentManager = null;
        switch (menuItem.getId()) {
            case R.string.add_to_list:
                // Without the permission granted, this entry only closes the menu.
                if (PermissionUtil.isGranted())
                    ActivityPlaylistSelect.startForSingleMusic(activity, music);
                break;
            case R.string.remove_from_queue:
                MusicPlayer.getInstance().removeFromQueue(music);
                break;
            case R.string.details:
                dialogFragment = DialogMusicDetail.newInstance(music);
                fragmentManager = activity.getSupportFragmentManager();
                break;
            case R.string.delete:
                // The delete confirmation is a CommonDialog built with the song wrapped in
                // DialogData.
                dialogFragment = CommonDialog.newInstanceWithData(1,
                        new DialogData().setMusic(music));
                fragmentManager = activity.getSupportFragmentManager();
                break;
            case R.string.dlg_ringtone:
                dialogFragment = CommonDialog.newInstanceWithData(6,
                        new DialogData().setMusic(music));
                // The ringtone dialog goes through the host's fragment manager, as details and
                // delete do.
                fragmentManager = getHostFragmentManager();
                break;
            case R.string.dlg_share_music:
                DownloadUtils.shareMusic(activity, music);
                break;
        }
        if (dialogFragment != null) {
            dialogFragment.show(fragmentManager, null);
        }
    }

    @Override
    public void readArguments(Bundle inState) {
        music = inState.getParcelable("music");
    }

    @Override
    protected List<MenuEntry> createMenuItems() {
        List<MenuEntry> menuEntries = new ArrayList<>();
        menuEntries.add(MenuEntry.create(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist));
        menuEntries.add(MenuEntry.create(R.string.remove_from_queue, R.drawable.vector_menu_item_remove));
        menuEntries.add(MenuEntryFactory.create(R.string.dlg_share_music, R.drawable.vector_menu_item_share, true));
        menuEntries.add(MenuEntry.create(R.string.dlg_ringtone, R.drawable.vector_menu_item_ringtone));
        menuEntries.add(MenuEntry.create(R.string.delete, R.drawable.vector_menu_item_delete));
        menuEntries.add(MenuEntry.create(R.string.details, R.drawable.vector_menu_item_details));
        return menuEntries;
    }
}
