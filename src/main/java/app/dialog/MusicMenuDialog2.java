/*
 * Shows a bottom-sheet menu of actions for one track: a header with its artwork, title, artist and
 * a favorite toggle, then a list of entries that each start an activity, open another dialog or
 * call the player. newInstance packs the track and the set it was opened from into the arguments.
 * readArguments restores them into the two fields, which the header, the menu list and the click
 * handler all read, so readArguments must run before any of them. The set's id decides whether the
 * last entry removes the track from that set or deletes it.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseMenuDialog;
import base.BottomMenuDialog;

import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import helper.ClickAnimator;
import helper.DownloadUtils;
import app.binding.DialogData;
import image.MusicImageLoader;

import java.util.ArrayList;
import java.util.List;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import util.PermissionUtil;

public class MusicMenuDialog2 extends BottomMenuDialog {

    /**
     * Track every action works on, filled by readArguments from the "music" key that newInstance
     * writes.
     */
    private Music music;
    /**
     * Set the menu was opened from; it picks between Remove and Delete and is passed on by the
     * Remove action.
     */
    private MusicSet musicSet;

    @Override
    protected void addHeaderView(LayoutInflater inflater, LinearLayout container) {
        super.addHeaderView(inflater, container);
        // The title layout is attached straight to the container, so its views are then looked up
        // on the container itself.
        inflater.inflate(R.layout.dialog_bottom_music_title, container, true);
        ImageView imageView = container.findViewById(R.id.bottom_image);
        TextView mainText = container.findViewById(R.id.bottom_main_text);
        TextView extraText = container.findViewById(R.id.bottom_extra_text);
        ImageView imageFavorite = container.findViewById(R.id.bottom_music_favorite);
        // The favorite icon starts in the track's current favorite state and toggles it on tap.
        imageFavorite.setOnClickListener(this::onFavoriteClick);
        MusicImageLoader.loadMusicImageWithBackground(imageView, music, 9);
        mainText.setText(music.getTitle());
        extraText.setText(music.getArtist());
        imageFavorite.setSelected(music.isFavorite());
    }

    private void onFavoriteClick(View view) {
        // The icon is animated and refreshed only when toggleFavorite returns true; on false it
        // keeps its old state.
        if (MusicPlayer.getInstance().toggleFavorite(music)) {
            ClickAnimator.getInstance().animate(view);
            view.setSelected(music.isFavorite());
        }
    }

    @Override
    protected void onMenuItemClick(BaseMenuDialog.MenuEntry itemEntry) {
        // Entries use their title string resource as their id, which is why the switch matches
        // R.string values; the menu is dismissed before any action runs.
        dismiss();
        switch (itemEntry.getId()) {
            case R.string.add_to_list:
                // Without the permission the playlist picker is not opened, and the tap only
                // closes the menu.
                if (PermissionUtil.isGranted()) {
                    ActivityPlaylistSelect.startForSingleMusic(activity, music);
                }
                break;
            case R.string.audio_editor_title:
                ActivityAudioEditor.open(activity, music);
                break;
            case R.string.delete:
                // Delete and Remove both go through CommonDialog with different type codes; Remove
                // also hands over the set.
                CommonDialog.newInstanceWithData(1, new DialogData().setMusic(music)).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.details:
                DialogMusicDetail.newInstanceWithTitle(music, activity
                        .getString(R.string.details)).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.dlg_manage_artwork:
                DialogManageArtwork.newInstance(ArtworkRequest.create(music)).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.dlg_ringtone:
                // Unlike the other dialogs, this one is shown on getHostFragmentManager rather
                // than on the activity's fragment manager.
                CommonDialog.newInstanceWithData(6, new DialogData().setMusic(music)).show(getHostFragmentManager(), null);
                break;
            case R.string.dlg_share_music:
                DownloadUtils.shareMusic(activity, music);
                break;
            case R.string.edit_tags:
                ActivityEditTags.open(activity, music);
                break;
            case R.string.operation_enqueue:
                MusicPlayer.getInstance().addToQueue(music);
                break;
            case R.string.play_next:
                MusicPlayer.getInstance().playNext(music);
                break;
            case R.string.remove:
                CommonDialog.newInstanceWithData(2, new DialogData().setMusic(music).setMusicSet(musicSet)).show(activity
                        .getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    public void readArguments(Bundle arguments) {
        musicSet = arguments.getParcelable("set");
        music = arguments.getParcelable("music");
    }

    /**
     * The arguments go through the Bundle so they are kept when the fragment is recreated;
     * readArguments reads the same two keys.
     */
    public static MusicMenuDialog2 newInstance(Music music, MusicSet musicSet) {
        MusicMenuDialog2 dialog = new MusicMenuDialog2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putParcelable("set", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected List<BaseMenuDialog.MenuEntry> createMenuItems() {
        ArrayList<BaseMenuDialog.MenuEntry> menuEntries = new ArrayList<>();
        menuEntries.add(BaseMenuDialog.MenuEntry.create(R.string.play_next, R.drawable.vector_menu_item_play_next));
        menuEntries.add(BaseMenuDialog.MenuEntry.create(R.string.operation_enqueue, R.drawable.vector_menu_item_add_to_queue));
        // Built through MenuEntryFactory with true as the third argument, as Edit tags is; every
        // other entry uses plain MenuEntry.create.
        menuEntries.add(BottomMenuDialog.MenuEntryFactory.create(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist, true));
        menuEntries.add(BaseMenuDialog.MenuEntry.create(R.string.audio_editor_title, R.drawable.vector_menu_item_trim));
        menuEntries.add(BaseMenuDialog.MenuEntry.create(R.string.dlg_ringtone, R.drawable.vector_menu_item_ringtone));
        menuEntries.add(BaseMenuDialog.MenuEntry.create(R.string.dlg_manage_artwork, R.drawable.vector_menu_item_artwork));
        menuEntries.add(BottomMenuDialog.MenuEntryFactory.create(R.string.edit_tags, R.drawable.vector_menu_item_edit_tags, true));
        menuEntries.add(BaseMenuDialog.MenuEntry.create(R.string.details, R.drawable.vector_menu_item_details));
        menuEntries.add(BaseMenuDialog.MenuEntry.create(R.string.dlg_share_music, R.drawable.vector_menu_item_share));
        int titleRes;
        int iconRes;
        // Sets with id -11 or -2, or any positive id, get Remove; every other id, such as 0 or -5,
        // gets Delete. musicSet must be non-null here.
        if (musicSet.getId() == -11 || musicSet.getId() == -2 || musicSet.getId() > 0) {
            titleRes = R.string.remove;
            iconRes = R.drawable.vector_menu_item_remove;
        } else {
            titleRes = R.string.delete;
            iconRes = R.drawable.vector_menu_item_delete;
        }
        // The Remove or Delete entry always ends the menu.
        menuEntries.add(BaseMenuDialog.MenuEntry.create(titleRes, iconRes));
        return menuEntries;
    }
}
