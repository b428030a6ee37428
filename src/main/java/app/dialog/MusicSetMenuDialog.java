/*
 * Shows a bottom menu of actions for one MusicSet, passed as the "set" parcelable by newInstance
 * and read back in readArguments. createMenuItems and addHeaderView both decide by the set's
 * numeric id, using fixed negative values and the thresholds above 0 and above 1, so the same id
 * picks both header text and entries. onMenuItemClick dismisses the menu and then opens a
 * follow-up dialog, starts an activity, runs a background job, or loads the set's songs through
 * doMusics and hands them to a callback for play, play next, enqueue or share.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseMenuDialog.MenuEntry;
import base.BottomMenuDialog;
import base.BottomMenuDialog.MenuEntryFactory;

import app.base.BaseDialog;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import app.binding.DialogData;

import data.BackgroundTask;
import data.MusicManager;

import helper.DownloadUtils;
import helper.MusicSetFactory;
import helper.ShortcutUtil;

import image.MusicImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import util.BackgroundExecutor;
import util.Callback;
import util.PermissionUtil;
import util.ToastUtil;

public class MusicSetMenuDialog extends BottomMenuDialog {
    private MusicSet musicSet;

    public static MusicSetMenuDialog newInstance(MusicSet musicSet) {
        MusicSetMenuDialog dialog = new MusicSetMenuDialog();
        // A null set leaves the arguments unset, so no "set" bundle exists for readArguments to
        // read.
        if (musicSet != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("set", musicSet);
            dialog.setArguments(bundle);
        }
        return dialog;
    }

    private void doMusics(Callback<ArrayList<Music>> callback) {
        // Loading runs through BackgroundTask; loadMusicList then passes the result on through
        // BackgroundExecutor.
        BackgroundTask.execute(() -> loadMusicList(callback));
    }

    private void loadMusicList(Callback<ArrayList<Music>> callback) {
        ArrayList<Music> musics = MusicManager.getInstance().getMusicList(musicSet);
        // An empty set only shows a toast; the callback is never called, so no play, enqueue or
        // share happens.
        if (musics.isEmpty()) {
            ToastUtil.show(activity, R.string.list_is_empty);
            return;
        }
        BackgroundExecutor.getInstance().execute(() -> callback.onResult(musics));
    }

    // 播放歌曲
    private boolean playMusics(ArrayList<Music> musics) {
        // The loaded list only gates this call: an empty set has already stopped in loadMusicList,
        // and otherwise the player receives the set itself, starting at position 0.
        MusicPlayer.getInstance().playSet(musicSet, 0);
        return true;
    }

    // 添加到接下来播放
    private static boolean enqueueNext(ArrayList<Music> musics) {
        MusicPlayer.getInstance().playNext(musics);
        return true;
    }

    // 追加到播放队列
    private static boolean enqueueMusics(ArrayList<Music> musics) {
        MusicPlayer.getInstance().addToQueue(musics);
        return true;
    }

    // 分享
    private boolean shareMusics(ArrayList<Music> musics) {
        DownloadUtils.shareMusics(activity, musics);
        return true;
    }

    @Override
    protected void addHeaderView(LayoutInflater inflater, LinearLayout parent) {
        super.addHeaderView(inflater, parent);
        inflater.inflate(R.layout.dialog_bottom_set_title, parent, true);
        ImageView imageView = parent.findViewById(R.id.bottom_image);
        TextView title = parent.findViewById(R.id.bottom_main_text);
        TextView subTitle = parent.findViewById(R.id.bottom_extra_text);
        MusicImageLoader.loadMusicSetImageWithBackground(imageView, musicSet, 9);
        // Id -6 treats the set's name as a file path: a name of "/storage/Music/Rock" gives the
        // title "Rock" with the full path as subtitle. Other sets show the name and a formatted
        // song count.
        if (musicSet.getId() == -6) {
            File file = new File(musicSet.getName());
            title.setText(file.getName());
            subTitle.setText(musicSet.getName());
        } else {
            title.setText(musicSet.getName());
            subTitle.setText(MusicSetFactory.formatSongCount(musicSet.getSongCount()));
        }
    }

    @Override
    protected void onMenuItemClick(MenuEntry entry) {
        // Dismissed before any branch runs. Cases that build a follow-up dialog break to the
        // shared show call at the end; every other case handles itself and returns.
        dismiss();
        Callback<ArrayList<Music>> callback;
        BaseDialog dialog;
        switch (entry.getId()) {
            // Both rename entries (R.string.rename and R.string.list_rename) lead to the same
            // dialog, and both delete entries do likewise below.
            case R.string.rename:
            case R.string.list_rename:
                dialog = NewPlaylistDialog.newInstance(musicSet, 1);
                break;
            case R.string.delete:
            case R.string.list_delete:
                dialog = CommonDialog.newInstanceWithData(3, new DialogData().setMusicSet(musicSet));
                break;
            case R.string.add_to_home_screen:
                ShortcutUtil.addToHomeScreen(activity, musicSet);
                return;
            case R.string.dlg_manage_artwork:
                dialog = DialogManageArtwork.newInstance(ArtworkRequest.create(musicSet));
                break;
            case R.string.dlg_hide_folder: //隐藏文件夹
                // Runs off the main thread. The set is marked hidden first, then the player drops
                // it by name, the same name fillContent treats as a path, and the lists reload.
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicManager.getInstance().setSetHidden(musicSet, true);
                        MusicPlayer.getInstance().removeFolder(musicSet.getName());
                        MusicPlayer.getInstance().notifyMusicSetsChanged();
                    }
                });
                return;
            case R.string.share:
            case R.string.share_music: //分享
                // Each songs-based action uses the same doMusics path and differs only in the
                // callback that receives the loaded list.
                callback = this::shareMusics;
                doMusics(callback);
                return;
            case R.string.operation_play: // 播放
                callback = this::playMusics;
                doMusics(callback);
                return;
            case R.string.play_next: // 接下来播放
                callback = MusicSetMenuDialog::enqueueNext;
                doMusics(callback);
                return;
            case R.string.operation_enqueue: // 添加到队列
                callback = MusicSetMenuDialog::enqueueMusics;
                doMusics(callback);
                return;
            case R.string.edit_tags:
                ActivityEditTags.open(activity, musicSet);
                return;
            case R.string.add_to:
            case R.string.add_to_list: // 添加到列表
                // Without the permission this entry does nothing and shows no message.
                if (PermissionUtil.isGranted()) {
                    ActivityPlaylistSelect.startForPlaylist(activity, musicSet);
                }
                return;
            default:
                return;
        }
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    @Override
    public void readArguments(Bundle bundle) {
        this.musicSet = bundle.getParcelable("set");
    }

    // 不同类型歌曲集显示的菜单项是不一样的
    @Override
    protected List<MenuEntry> createMenuItems() {
        List<MenuEntry> items = new ArrayList<>();
        items.add(MenuEntry.create(R.string.operation_play, R.drawable.vector_menu_item_play));
        items.add(MenuEntry.create(R.string.play_next, R.drawable.vector_menu_item_play_next));
        items.add(MenuEntry.create(R.string.operation_enqueue, R.drawable.vector_menu_item_add_to_queue));
        // Ids above 1 get rename, list delete and artwork management. For example, id 5 yields
        // play, play next, enqueue, rename, artwork, then either home screen or "add to", share
        // and list delete.
        if (musicSet.getId() > 1) { // 类型大于1时显示重命名
            items.add(MenuEntryFactory.create(R.string.list_rename, R.drawable.vector_menu_item_rename, true));
        }
        // The boolean argument is true only for -5, -6, -4 and -8; -3, -2 and -11 get the entry
        // with it false.
        if (musicSet.getId() == -5
                || musicSet.getId() == -6
                || musicSet.getId() == -4
                || musicSet.getId() == -8
                || musicSet.getId() == -3
                || musicSet.getId() == -2
                || musicSet.getId() == -11) {
            // add to playlist
            items.add(
                    MenuEntryFactory.create(
                            R.string.add_to_list,
                            R.drawable.vector_menu_item_add_to_playlist,
                            musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8));
        }
        if (MusicSetFactory.canEditTags(musicSet)) { // 编辑标签
            items.add(MenuEntry.create(R.string.edit_tags, R.drawable.vector_menu_item_edit_tags));
        }
        if (musicSet.getId() == -5
                || musicSet.getId() == -6
                || musicSet.getId() == -4
                || musicSet.getId() == -8
                || musicSet.getId() > 1) { // 管理封面
            items.add(MenuEntry.create(R.string.dlg_manage_artwork, R.drawable.vector_menu_item_artwork));
        }
        boolean hasShortcut = ShortcutUtil.isSupported(activity);
        // Only id -6 can be hidden; its boolean flag is true exactly when home-screen shortcuts
        // are unsupported.
        if (musicSet.getId() == -6) {
            items.add(MenuEntryFactory.create(R.string.dlg_hide_folder, R.drawable.vector_menu_item_hide, !hasShortcut)); // 隐藏
        }
        // One slot is filled from a fallback chain: home screen when shortcuts are supported;
        // otherwise rename for -5, -4 and -8; otherwise "add to" for ids above 1. Ids -3, -2, -11,
        // -6 and 1 get nothing here without shortcut support.
        if (musicSet.getId() == -5
                || musicSet.getId() == -3
                || musicSet.getId() == -2
                || musicSet.getId() == -11
                || musicSet.getId() == -6
                || musicSet.getId() == -4
                || musicSet.getId() == -8
                || musicSet.getId() >= 1) {
            // added to home screen | rename | add to
            boolean emphasize = musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() > 1;
            if (hasShortcut) {
                items.add(MenuEntryFactory.create(R.string.add_to_home_screen, R.drawable.vector_menu_item_home_screen, emphasize)); // added to home screen
            } else if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
                items.add(MenuEntryFactory.create(R.string.rename, R.drawable.vector_menu_item_rename, emphasize)); // rename
            } else if (musicSet.getId() > 1) { // 类型大于1
                items.add(MenuEntryFactory.create(R.string.add_to, R.drawable.vector_menu_item_add_to_playlist, emphasize)); // added to playlist
            }
        }
        // Share is offered to -5, -6, -4, -8 and every positive id, including 1, which gets no
        // delete entry.
        if (musicSet.getId() == -5
                || musicSet.getId() == -6
                || musicSet.getId() == -4
                || musicSet.getId() == -8
                || musicSet.getId() > 0) {
            items.add(MenuEntry.create(R.string.share_music, R.drawable.vector_menu_item_share)); // share
        }
        if (musicSet.getId() > 1) { // 删除
            items.add(MenuEntry.create(R.string.list_delete, R.drawable.vector_menu_item_delete));
        }
        // These four ids get R.string.delete, while ids above 1 get R.string.list_delete; both
        // open the same confirmation dialog.
        if (musicSet.getId() == -5
                || musicSet.getId() == -6
                || musicSet.getId() == -4
                || musicSet.getId() == -8) { // 删除文件
            items.add(MenuEntry.create(R.string.delete, R.drawable.vector_menu_item_delete));
        }
        return items;
    }
}
