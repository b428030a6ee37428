/*
 * Dialog with a single name field that either renames an existing music set or creates a new
 * playlist, depending on an integer target in its arguments. The factories decide what is passed:
 * target 1 carries the set itself, while the other paths park a track list in ArgumentStore under
 * a shared key. onCreateView reads the arguments and that list and prefills the field. The OK
 * handler validates the name, renames or creates, and then tells the player that sets changed.
 * Three small filters rewrite the artist, album or folder of matching tracks after a rename.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseDialog;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import music.mp3.audioplayer.R;

import navigation.Navigator;

import player.MusicUpdater;
import player.MusicPlayer;

import event.MusicSetUpdatedEvent;

import util.ArgumentStore;
import app.util.EditTextUtils;
import util.KeyboardUtil;
import util.ToastUtil;

import data.MusicManager;

public class NewPlaylistDialog extends BaseDialog implements View.OnClickListener {
    private EditText nameEdit;
    /**
     * 1 renames musicSet, 2 creates a playlist and adds existingMusic to it, 0 creates one and
     * then shows it; any other value only creates it.
     */
    private int target;
    /**
     * Set being renamed; only newInstance with target 1 stores it, so for other targets it stays
     * null.
     */
    private MusicSet musicSet;
    /**
     * Tracks for the new playlist, handed over through ArgumentStore rather than the Bundle.
     */
    private List<Music> existingMusic;

    @Override
    protected int getDialogId() {
        return 37;
    }

    public static NewPlaylistDialog newInstanceForTarget(int target) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static NewPlaylistDialog newInstance(MusicSet musicSet, int target) {
        // For any target other than 1, the set is expanded to its track list and the set itself is
        // not stored.
        if (target != 1) {
            return newInstanceFromMusic(MusicManager.getInstance().getMusicList(musicSet), target);
        }
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        bundle.putParcelable("set", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static NewPlaylistDialog newInstanceFromMusic(List<Music> list, int target) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        // The list is stored through the static ArgumentStore under a fixed key that onCreateView
        // and onSaveInstanceState also use.
        ArgumentStore.put("DialogNewPlayList", list);
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean bindTaggedView(theme.Theme theme, Object tag, View view) {
        // Returning true marks the tagged view as handled; other tags fall back to the base
        // theming.
        if ("dialogEditText".equals(tag)) {
            EditTextUtils.applyColors((EditText) view, theme.getTextColor(), theme.getThemeColor());
            return true;
        }
        return super.bindTaggedView(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_ok:
                String name = EditTextUtils.getText(nameEdit, false);
                // An empty or already existing name shows a toast and returns before the
                // fall-through, so the dialog stays open for another try.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                    return;
                } else if (MusicManager.getInstance().isNameExists(name)) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                } else {
                    if (1 == target) {
                        // The copy is taken before the rename, so it keeps the old name that the
                        // filters match on and that the event reports beside the renamed set.
                        MusicSet musicSet = new MusicSet();
                        musicSet.copyFrom(this.musicSet);
                        MusicManager.getInstance().renameMusicSet(this.musicSet, name);
                        this.musicSet.setName(name);
                        ToastUtil.show(activity, R.string.rename_success);
                        // For ids -5, -4 and -8, the album, artist or folder field is rewritten
                        // through MusicPlayer.updateMusic; other sets get only the rename and the
                        // event.
                        if (musicSet.getId() == -5) {
                            MusicPlayer.getInstance().updateMusic(new RenameAlbumFilter(musicSet.getName(), name), null);
                        } else if (musicSet.getId() == -4) {
                            MusicPlayer.getInstance().updateMusic(new RenameArtistFilter(musicSet.getName(), name), null);
                        } else if (musicSet.getId() == -8) {
                            MusicPlayer.getInstance().updateMusic(new RenameFolderFilter(musicSet.getName(), name), null);
                        }
                        // The event takes the copy with the old name first and the renamed set
                        // second.
                        MusicPlayer.getInstance().postEvent(new MusicSetUpdatedEvent(musicSet, this.musicSet));
                    } else {
                        MusicSet playlist = MusicManager.getInstance().createPlaylist(name);
                        if (2 == target) {
                            boolean added = MusicManager.getInstance().addMusicsToSet(existingMusic, playlist);
                            // The toast depends on addMusicsToSet: true shows success, false the
                            // list-contains-music message.
                            ToastUtil.show(activity, added ? R.string.succeed : R.string.list_contains_music);
                        } else if (target == 0) {
                            // The keyboard is hidden here before the row is added or navigation is
                            // scheduled; onDismiss hides it again.
                            KeyboardUtil.hideKeyboard(nameEdit, activity);
                            // Inside the playlist picker the new playlist is added to its list in
                            // place; anywhere else the app navigates to it.
                            if (activity instanceof ActivityPlaylistSelect) {
                                ((ActivityPlaylistSelect) activity).addPlaylistItem(playlist);
                            } else {
                                // Deferred by 100 ms so navigation runs after this handler has
                                // fallen through to dismiss; the runnable reaches the activity
                                // through NewPlaylistDialog.this.
                                view.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Navigator.openMusicSet(NewPlaylistDialog.this.activity, playlist);
                                    }
                                }, 100);
                            }
                        }
                    }
                    // Runs after every successful rename or create, just before the dialog is
                    // dismissed.
                    MusicPlayer.getInstance().notifyMusicSetsChanged();
                }
                // falls through to dismiss
            case R.id.dialog_button_cancel:
                dismiss();
                return;
            default:
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Hides the keyboard shown in onCreateView, whichever way the dialog closes.
        KeyboardUtil.hideKeyboard(nameEdit, activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Without arguments, target keeps 0 and musicSet stays null.
        if (getArguments() != null) {
            target = getArguments().getInt("target", 0);
            musicSet = getArguments().getParcelable("set");
        }
        // Read on every create, whichever factory built the dialog; only target 2 uses it.
        existingMusic = (List) ArgumentStore.get("DialogNewPlayList", true);
        View view = inflater.inflate(R.layout.dialog_new_playlist, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        nameEdit = view.findViewById(R.id.new_playlist_edittext);
        // Names are capped at 120 characters.
        EditTextUtils.setMaxLength(this.nameEdit, 120);
        KeyboardUtil.showKeyboard(this.nameEdit, activity);
        // Rename mode changes the title and starts from the current name, which needs a non-null
        // musicSet.
        if (1 == target) {
            ((TextView) view.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            nameEdit.setText(musicSet.getName());
        } else {
            List<MusicSet> list = MusicManager.getInstance().queryPlaylists(true);
            ArrayList names = new ArrayList(list.size());
            for (MusicSet musicSet : list) {
                names.add(musicSet.getName());
            }
            // Pick the first default name that is not taken yet
            String prefix = activity.getString(R.string.new_list) + " ";
            // Counts up from 1 to the first free number: if playlists named prefix+1 and prefix+2
            // exist, the field gets prefix+3; with no playlists it gets prefix+1.
            int i = 1;
            while (names.contains(prefix + i)) {
                i += 1;
            }
            nameEdit.setText(prefix + i);
        }
        // Focus is cleared on the activity's content view in a posted runnable, so it happens
        // after the current pass rather than while the dialog view is being built.
        final View contentView = activity.findViewById(android.R.id.content);
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentView.clearFocus();
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Puts the list back under the key onCreateView reads, so a dialog recreated from saved
        // state can find it again.
        ArgumentStore.put("DialogNewPlayList", existingMusic);
    }

    /**
     * Renames the artist on tracks whose artist equals the old value; apply returns true only for
     * tracks it changed. The album and folder filters below follow the same pattern on their own
     * field.
     */
    private static class RenameArtistFilter implements MusicUpdater.Filter<Music> {
        private final String oldValue;
        private final String newValue;

        private RenameArtistFilter(String oldValue, String newValue) {
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        @Override
        public boolean apply(Music music, int index) {
            // The match is exact and case-sensitive, so an artist that differs only in case is
            // left unchanged.
            if (oldValue.equals(music.getArtist())) {
                music.setArtist(newValue);
                return true;
            }
            return false;
        }
    }

    private static class RenameAlbumFilter implements MusicUpdater.Filter<Music> {
        private final String oldValue;
        private final String newValue;

        private RenameAlbumFilter(String oldValue, String newValue) {
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        @Override
        public boolean apply(Music music, int index) {
            if (this.oldValue.equals(music.getAlbum())) {
                music.setAlbum(this.newValue);
                return true;
            }
            return false;
        }
    }

    private static class RenameFolderFilter implements MusicUpdater.Filter<Music> {
        private final String oldValue;
        private final String newValue;

        private RenameFolderFilter(String oldValue, String newValue) {
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        @Override
        public boolean apply(Music music, int index) {
            if (this.oldValue.equals(music.getFolder())) {
                music.setFolder(this.newValue);
                return true;
            }
            return false;
        }
    }
}
