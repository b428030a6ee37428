package app.binding;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dialog.CommonDialog;
import data.BackgroundTask;
import data.MusicManager;
import music.mp3.audioplayer.R;
import player.MusicPlayer;
import util.BackgroundExecutor;
import util.ToastUtil;

/**
 * The texts and the action of a CommonDialog, one kind per mode: 1 delete songs, 2 remove a song
 * from a set, 3 delete a set or playlist, 4 clear the queue, 6 set a song as the ringtone.
 */
public abstract class DialogPresenter {
    protected final DialogData data;

    DialogPresenter(DialogData data) {
        this.data = data;
    }

    /**
     * Null for an unknown mode, or when the data did not survive (e.g. after process death).
     */
    public static DialogPresenter create(int mode, DialogData data) {
        if (data == null) {
            return null;
        }
        switch (mode) {
            case 1:
                return new DeleteMusicPresenter(data);
            case 2:
                return new RemoveMusicPresenter(data);
            case 3:
                return new DeleteSetPresenter(data);
            case 4:
                return new ClearQueuePresenter(data);
            case 6:
                return new RingtonePresenter(data);
            default:
                return null;
        }
    }

    /**
     * Fills the dialog's title, message and button.
     */
    public abstract void attach(CommonDialog dialog);

    /**
     * The dialog's view is going away. Presenters keep no view between attach and detach, and
     * work started by onConfirm holds only the application context, so nothing is left to drop.
     */
    public void detach(CommonDialog dialog) {
    }

    /**
     * The OK button was pressed.
     */
    public abstract void onConfirm(CommonDialog dialog);

    /**
     * The songs of the data: the list when one was given, otherwise the single song.
     */
    List<Music> getMusics() {
        List<Music> musics = data.getMusics();
        if (musics != null && !musics.isEmpty()) {
            return new ArrayList<>(musics);
        }
        return data.getMusic() == null ? new ArrayList<Music>() : new ArrayList<>(Collections.singletonList(data.getMusic()));
    }

    static String getSetName(MusicSet set) {
        // A folder set is named by its full path; its last part reads better.
        return set.getId() == -6 ? new File(set.getName()).getName() : set.getName();
    }

    /**
     * Runs the library work on a worker thread, then takes the deleted songs out of the queue,
     * tells the screens and shows the toast.
     */
    static void runInBackground(final Context context, final Runnable work, final List<Music> removedFromQueue, final int toastRes) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                work.run();
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer player = MusicPlayer.getInstance();
                        for (Music music : removedFromQueue) {
                            if (player.isInQueue(music)) {
                                player.removeFromQueue(music);
                            }
                        }
                        player.notifyMusicSetsChanged();
                        ToastUtil.show(context, toastRes);
                    }
                });
            }
        });
    }

    static class DeleteMusicPresenter extends DialogPresenter {
        DeleteMusicPresenter(DialogData data) {
            super(data);
        }

        @Override
        public void attach(CommonDialog dialog) {
            List<Music> musics = getMusics();
            dialog.setTitle(R.string.delete);
            if (musics.size() == 1) {
                dialog.setMessage(dialog.getHostActivity().getString(R.string.base_delete_music_x, musics.get(0).getTitle()));
            } else {
                dialog.setMessage(dialog.getHostActivity().getString(R.string.base_delete_x_musics, musics.size()));
            }
            dialog.setButtonText(R.string.delete);
            // The extra row is the "delete the file too" box.
            dialog.setExtraLayoutVisible(true);
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            final List<Music> musics = getMusics();
            final boolean deleteFiles = dialog.getDeleteSelect().isSelected();
            Context context = dialog.getHostActivity().getApplicationContext();
            if (dialog.getHostActivity() instanceof ActivityMusicSetEdit) {
                // The sets whose songs these are leave the set edit screen, which loads no list itself.
                ((ActivityMusicSetEdit) dialog.getHostActivity()).removeSelected();
            }
            dialog.dismiss();
            runInBackground(context, new Runnable() {
                @Override
                public void run() {
                    MusicManager.getInstance().deleteMusics(musics, deleteFiles);
                }
            }, musics, R.string.delete_success);
        }
    }

    static class RemoveMusicPresenter extends DialogPresenter {
        RemoveMusicPresenter(DialogData data) {
            super(data);
        }

        @Override
        public void attach(CommonDialog dialog) {
            List<Music> musics = getMusics();
            dialog.setTitle(R.string.base_remove);
            String name = musics.size() == 1 ? musics.get(0).getTitle() : String.valueOf(musics.size());
            dialog.setMessage(dialog.getHostActivity().getString(R.string.base_remove_music_x, name, getSetName(data.getMusicSet())));
            dialog.setButtonText(R.string.base_remove);
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            final List<Music> musics = getMusics();
            final MusicSet set = data.getMusicSet();
            Context context = dialog.getHostActivity().getApplicationContext();
            dialog.dismiss();
            runInBackground(context, new Runnable() {
                @Override
                public void run() {
                    MusicManager.getInstance().removeMusicsFromSet(musics, set);
                }
            }, new ArrayList<Music>(), R.string.succeed);
        }
    }

    /**
     * A playlist (id above 1) is deleted itself; any other set deletes its songs.
     */
    static class DeleteSetPresenter extends DialogPresenter {
        DeleteSetPresenter(DialogData data) {
            super(data);
        }

        @Override
        public void attach(CommonDialog dialog) {
            MusicSet set = data.getMusicSet();
            dialog.setTitle(R.string.delete);
            if (set.getId() > 1) {
                dialog.setMessage(dialog.getHostActivity().getString(R.string.delete_playlist_x, set.getName()));
            } else {
                dialog.setMessage(dialog.getHostActivity().getString(R.string.base_delete_set_x, getSetName(set)));
                dialog.setExtraLayoutVisible(true);
            }
            dialog.setButtonText(R.string.delete);
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            final MusicSet set = data.getMusicSet();
            final boolean deleteFiles = dialog.getDeleteSelect().isSelected();
            final List<Music> removed = new ArrayList<>();
            Context context = dialog.getHostActivity().getApplicationContext();
            dialog.dismiss();
            runInBackground(context, new Runnable() {
                @Override
                public void run() {
                    if (set.getId() > 1) {
                        MusicManager.getInstance().removeMusicSets(Collections.singletonList(set));
                    } else {
                        removed.addAll(MusicManager.getInstance().getMusicList(set));
                        MusicManager.getInstance().deleteMusics(removed, deleteFiles);
                    }
                }
            }, removed, R.string.delete_success);
        }
    }

    static class ClearQueuePresenter extends DialogPresenter {
        ClearQueuePresenter(DialogData data) {
            super(data);
        }

        @Override
        public void attach(CommonDialog dialog) {
            dialog.setTitle(R.string.playing_queue);
            dialog.setMessage(R.string.base_clear_queue);
            dialog.setButtonText(R.string.base_clear);
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            dialog.dismiss();
            MusicPlayer player = MusicPlayer.getInstance();
            for (Music music : player.getMusicQueue(true)) {
                player.removeFromQueue(music);
            }
        }
    }

    /**
     * Needs the permission to write system settings; without it the settings screen is opened.
     */
    static class RingtonePresenter extends DialogPresenter {
        RingtonePresenter(DialogData data) {
            super(data);
        }

        @Override
        public void attach(CommonDialog dialog) {
            dialog.setTitle(R.string.dlg_ringtone);
            dialog.setMessage(dialog.getHostActivity().getString(R.string.base_ringtone_x, data.getMusic().getTitle()));
            dialog.setButtonText(R.string.ok);
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            Activity activity = dialog.getHostActivity();
            dialog.dismiss();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
                ToastUtil.show(activity, R.string.base_ringtone_permission);
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                return;
            }
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, data.getMusic().getId());
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
            ToastUtil.show(activity, R.string.succeed);
        }
    }
}
