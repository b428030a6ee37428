/*
 * Bottom sheet of actions for one Music item: a header with artwork, title, artist and a favourite
 * toggle, then ten menu entries identified by their string resource ids. Each click dismisses the
 * sheet first. It then opens a detail or artwork dialog, a playlist picker, the equalizer, an
 * album or artist list, a CommonDialog carrying the music, or sharing, or it hides the track.
 * Every entry except the equalizer and hide refuses to act while the play queue is empty and shows
 * a toast instead.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BottomMenuDialog;
import base.BaseMenuDialog.MenuEntry;
import base.BottomMenuDialog.MenuEntryFactory;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.lb.library.AndroidUtil;

import app.binding.DialogData;

import image.MusicImageLoader;

import java.util.ArrayList;
import java.util.List;

import data.BackgroundTask;
import data.MusicManager;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import helper.ClickAnimator;
import helper.DownloadUtils;

import util.ToastUtil;

public class MusicOptionsDialog extends BottomMenuDialog {
    /**
     * Read from the arguments Bundle in readArguments; the header and every action use it.
     */
    private Music music;

    public static MusicOptionsDialog newInstance(Music music) {
        MusicOptionsDialog dialog = new MusicOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void readArguments(Bundle arguments) {
        // The key matches the one newInstance writes; as a fragment argument, the track survives
        // the dialog being recreated.
        music = arguments.getParcelable("music");
    }

    @Override
    protected List<MenuEntry> createMenuItems() {
        // List order is the on-screen order, and onMenuItemClick matches entry ids against these
        // same string resources.
        ArrayList<MenuEntry> menuEntries = new ArrayList<>();
        menuEntries.add(MenuEntry.create(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist));
        menuEntries.add(MenuEntry.create(R.string.dlg_more_effect, R.drawable.vector_menu_item_effect));
        menuEntries.add(MenuEntry.create(R.string.dlg_more_view_album, R.drawable.vector_menu_item_album));
        // The artist and ringtone entries go through MenuEntryFactory with an extra true flag
        // instead of MenuEntry.create.
        menuEntries.add(MenuEntryFactory.create(R.string.dlg_more_view_artist, R.drawable.vector_menu_item_artist, true));
        menuEntries.add(MenuEntry.create(R.string.details, R.drawable.vector_menu_item_details));
        menuEntries.add(MenuEntry.create(R.string.dlg_manage_artwork, R.drawable.vector_menu_item_artwork));
        menuEntries.add(MenuEntryFactory.create(R.string.dlg_ringtone, R.drawable.vector_menu_item_ringtone, true));
        menuEntries.add(MenuEntry.create(R.string.hide_music, R.drawable.vector_menu_item_hide));
        menuEntries.add(MenuEntry.create(R.string.dlg_share_music, R.drawable.vector_menu_item_share));
        menuEntries.add(MenuEntry.create(R.string.delete, R.drawable.vector_menu_item_delete));
        return menuEntries;
    }

    @Override
    protected void addHeaderView(LayoutInflater inflater, LinearLayout header) {
        super.addHeaderView(inflater, header);
        // Inflated with attach set to true, so the findViewById calls on header below can reach
        // its views.
        inflater.inflate(R.layout.dialog_bottom_music_title, header, true);
        ImageView imageView = header.findViewById(R.id.bottom_image);
        TextView titleText = header.findViewById(R.id.bottom_main_text);
        TextView messageText = header.findViewById(R.id.bottom_extra_text);
        ImageView favoriteView = header.findViewById(R.id.bottom_music_favorite);
        // The favourite toggle does nothing unless toggleFavorite succeeds.
        favoriteView.setOnClickListener(v -> onFavoriteClick(v));
        MusicImageLoader.loadMusicImageWithBackground(imageView, music, 9);
        titleText.setText(music.getTitle());
        messageText.setText(music.getArtist());
        favoriteView.setSelected(music.isFavorite());
    }

    /**
     * The icon re-reads music.isFavorite() after toggleFavorite instead of inverting its own
     * selected state, so it shows whatever state the music ends in.
     */
    private void onFavoriteClick(View v) {
        if (MusicPlayer.getInstance().toggleFavorite(music)) {
            ClickAnimator.getInstance().animate(v);
            v.setSelected(music.isFavorite());
        }
    }

    @Override
    protected void onMenuItemClick(MenuEntry menuEntry) {
        // Each case below either returns after starting its action or breaks to the empty-queue
        // toast at the end.
        dismiss();
        switch (menuEntry.getId()) {
            case R.string.details:
                // Details, artwork, playlist, album, artist, ringtone, share and delete each check
                // the queue size first.
                if (MusicPlayer.getInstance().getQueueSize() == 0)
                    break;
                DialogMusicDetail.newInstance(music).show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.dlg_manage_artwork:
                if (MusicPlayer.getInstance().getQueueSize() == 0)
                    break;
                DialogManageArtwork.newInstance(ArtworkRequest.create(music)).show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.add_to_list:
                if (MusicPlayer.getInstance().getQueueSize() == 0)
                    break;
                ActivityPlaylistSelect.startForSingleMusic(activity, music);
                return;
            case R.string.dlg_more_effect:
                // The equalizer opens without the queue check.
                AndroidUtil.start(activity, ActivityEqualizer.class);
                return;
            case R.string.dlg_more_view_album:
                if (MusicPlayer.getInstance().getQueueSize() == 0)
                    break;
                // The set lookup runs on a background thread and the activity is started back on
                // the UI thread.
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // albumSet is final so the inner UI-thread Runnable can capture it.
                        final MusicSet albumSet = MusicManager.getInstance().getMusicSet(-5, music.getAlbumId());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.start(activity, albumSet, false);
                            }
                        });
                    }
                });
                return;
            case R.string.dlg_more_view_artist:
                if (MusicPlayer.getInstance().getQueueSize() == 0)
                    break;
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Same pattern as the album entry, but keyed by the artist name rather
                        // than an album id.
                        final MusicSet artistSet = MusicManager.getInstance().getMusicSet(-4, music.getArtist());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.start(activity, artistSet, false);
                            }
                        });
                    }
                });
                return;
            case R.string.dlg_ringtone:
                if (MusicPlayer.getInstance().getQueueSize() == 0)
                    break;
                // Unlike the delete entry, this dialog is shown through getHostFragmentManager
                // rather than the activity's support fragment manager.
                CommonDialog.newInstanceWithData(6, new DialogData().setMusic(music)).show(getHostFragmentManager(), null);
                return;
            case R.string.dlg_share_music:
                if (MusicPlayer.getInstance().getQueueSize() == 0)
                    break;
                DownloadUtils.shareMusic(activity, music);
                return;
            case R.string.delete:
                if (MusicPlayer.getInstance().getQueueSize() == 0)
                    break;
                // newInstanceWithData hands the DialogData to CommonDialog through ArgumentStore,
                // not through the Bundle.
                CommonDialog.newInstanceWithData(1, new DialogData().setMusic(music)).show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.hide_music:
                // Hiding skips the queue check and runs off the UI thread.
                BackgroundTask.execute(() -> hideMusic());
                return;
            default:
                return;
        }
        // Reached only through a break, which happens when the queue was empty.
        ToastUtil.show(activity, R.string.list_is_empty);
    }

    /**
     * Runs on the BackgroundTask thread. MusicManager is updated before the music is removed from
     * the play queue and the lists reload.
     */
    private void hideMusic() {
        MusicManager.getInstance().hideMusic(music);
        MusicPlayer.getInstance().removeFromQueue(music);
        MusicPlayer.getInstance().notifyMusicSetsChanged();
        ToastUtil.show(activity, R.string.succeed);
    }
}
