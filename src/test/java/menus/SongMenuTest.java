/*
 * Drives the per-song menus of the list screens, the queue rows and the full player inside
 * Robolectric. Each test opens a screen, picks a menu entry for one song through the helpers
 * imported from Screen, and then checks where the effect lands: the player queue, a playlist, the
 * default ringtone, the files under the test library folder, the library itself or a toast. setUp
 * rebuilds the host and library before every test. Most tests then open the Tracks list through
 * tracks(), while the player and queue tests first start the whole library playing from its first
 * song.
 */
package menus;

import android.app.AppOpsManager;
import android.content.*;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prisario.music.activity.*;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import app.dialog.CommonDialog;
import app.dialog.DialogManageArtwork;
import data.MusicManager;
import host.TestHost;
import music.mp3.audioplayer.R;
import player.MusicPlayer;

import static host.TestHost.waitFor;
import static host.Ui.find;
import static host.Ui.texts;
import static menus.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The song menus: MusicMenuDialog2 (lists), MusicMenuDialog (queue rows), MusicOptionsDialog (the player). */
@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {
    /**
     * Root of the on-disk library built for each test; file checks resolve paths such as
     * Jazz/three.wav against it.
     */
    private File folder;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The host is reset before the library is built, so each test gets a new folder and starts
        // from the same songs.
        TestHost.reset();
        folder = TestHost.library();
    }

    private void tracks() throws Exception {
        main = library("Tracks", "Alpha Song");
    }

    @Test
    public void queueAndPlaylistEntries() throws Exception {
        tracks();
        // Add to queue appends and Play next inserts after the current song, so Second Wind lands
        // between Alpha Song and Blue Hour.
        choose(main, "Alpha Song", "Add to queue");
        choose(main, "Blue Hour", "Add to queue");
        choose(main, "Second Wind", "Play next");
        assertEquals("[Alpha Song, Second Wind, Blue Hour]", queue());

        choose(main, "Blue Hour", "Add to playlist");
        ActivityPlaylistSelect picker = follow(main, ActivityPlaylistSelect.class);
        tap(picker, "Favorites");
        tap(picker, "Add");
        // The playlist write is awaited because it finishes after the Add tap returns; list id 1
        // is the one shown as Favorites in the picker.
        waitFor(() -> !MusicManager.getInstance().getMusicList(1).isEmpty());
        assertEquals("[Blue Hour]", titles(MusicManager.getInstance().getMusicList(1)).toString());
    }

    @Test
    public void shareSendsTheFile() throws Exception {
        tracks();
        choose(main, "Blue Hour", "Share");
        // The started activity wraps the real ACTION_SEND intent in EXTRA_INTENT, as a chooser
        // intent does.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        try (InputStream in = main.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // The stream behind EXTRA_STREAM must hold the whole of Jazz/three.wav, the file of
            // Blue Hour, byte for byte in length.
            assertEquals(new File(folder, "Jazz/three.wav").length(), in.available());
        }
    }

    @Test
    public void ringtoneIsConfirmedThenSetOrAsksForTheSetting() throws Exception {
        tracks();
        choose(main, "Blue Hour", "Set as ringtone");
        assertNotNull(find(dialog(main), "Use Blue Hour as the phone ringtone?"));
        // Nothing changes until the confirmation is accepted; the expected value is the media
        // store content URI of Blue Hour.
        confirm(main);
        Uri expected = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song("Blue Hour").getId());
        assertEquals(expected, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));

        // Marking WRITE_SETTINGS as errored for this app makes the second attempt send the user to
        // the system write-settings screen instead.
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        choose(main, "Alpha Song", "Set as ringtone");
        confirm(main);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // The failed attempt for Alpha Song leaves the ringtone at Blue Hour.
        assertEquals(expected, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void deleteIsConfirmedAndTakesTheFileOnlyWhenTicked() throws Exception {
        tracks();
        choose(main, "Blue Hour", "Delete");
        // Choosing Delete only opens a confirmation, so the song is still in the library at this
        // point.
        assertNotNull(song("Blue Hour"));
        confirm(main);
        waitFor(() -> find(main, "Blue Hour") == null);
        assertNull(song("Blue Hour"));
        // Without the tick, the song leaves the library but its file stays on disk.
        assertTrue(new File(folder, "Jazz/three.wav").exists());

        choose(main, "Alpha Song", "Delete");
        // Ticking the checkbox before confirming also removes Pop/four.wav, the file behind Alpha
        // Song.
        tap(dialog(main), "Delete the file too");
        confirm(main);
        waitFor(() -> find(main, "Alpha Song") == null);
        assertFalse(new File(folder, "Pop/four.wav").exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsShowTheFileFacts() throws Exception {
        tracks();
        choose(main, "Blue Hour", "Details");
        // The details load after the dialog opens, so the test waits for the sample rate before
        // reading the other rows: artist, 5 s length, bitrate and absolute path.
        waitFor(() -> find(dialog(main), "8000 Hz") != null);
        assertTrue(texts(dialog(main)).containsAll(Arrays.asList("Nina Keys", "00:05", "128 kbps", folder + "/Jazz/three.wav")));
    }

    @Test
    public void editedTagsShowAfterSaving() throws Exception {
        tracks();
        choose(main, "Alpha Song", "Edit tags");
        ActivityEditTags editor = follow(main, ActivityEditTags.class);
        ((TextView) editor.findViewById(R.id.edit_tags_title)).setText("Omega Song");
        tap(editor, "Save");
        waitFor(() -> find(main, "Omega Song") != null);
        // The rescan reads the saved file back, so the artist check shows that saving the new
        // title kept the other tags.
        MusicManager.getInstance().scanMedia(main);
        assertEquals("Ada Lane", song("Omega Song").getArtist());
    }

    @Test
    public void audioEditorSavesAShorterCopyThatJoinsTheLibrary() throws Exception {
        tracks();
        choose(main, "Second Wind", "Cut ringtone");
        ActivityAudioEditor editor = follow(main, ActivityAudioEditor.class);
        ((SeekBar) editor.findViewById(R.id.audio_editor_start)).setProgress(1000);
        tap(editor, "Save");
        waitFor(() -> find(main, "two_cut") != null);
        assertEquals(3000, song("two_cut").getDuration(), 50);
        assertEquals(4000, song("Second Wind").getDuration(), 50);
    }

    @Test
    public void pickedArtworkShowsOnTheSongAndTheCoverSaves() throws Exception {
        tracks();
        choose(main, "Alpha Song", "Change artwork");
        pickArtwork(main, folder);
        waitFor(() -> song("Alpha Song").getArtworkPath() != null);

        MusicPlayer.getInstance().playAt(Arrays.asList(song("Alpha Song")), 0);
        MusicPlayActivity player = open(MusicPlayActivity.class, null);
        // waitFor repeats the long click until the album view reports it handled, which opens the
        // cover save screen.
        waitFor(() -> player.findViewById(R.id.musicplay_info_album).performLongClick());
        follow(player, ActivityAlbumSave.class);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Cover saved to Pictures/"));
        // The toast ends with a path relative to the library folder's parent, and the saved cover
        // there must not be empty.
        String saved = ShadowToast.getTextOfLatestToast().substring("Cover saved to ".length());
        assertTrue(new File(folder.getParentFile(), saved).length() > 0);
    }

    /**
     * Opens the player's overflow menu and returns the dialog it shows, after the looper has run
     * so the dialog fragment is attached.
     */
    private static DialogFragment more(MusicPlayActivity player) throws Exception {
        player.findViewById(R.id.menu_list_more).performClick();
        idle();
        return dialog(player);
    }

    @Test
    public void playerMoreMenuEntries() throws Exception {
        // The whole library becomes the queue, starting at Alpha Song, so the more menu acts on
        // Alpha Song.
        MusicPlayer.getInstance().playAt(MusicManager.getInstance().getMusicList(-1), 0);
        MusicPlayActivity player = open(MusicPlayActivity.class, null);
        tap(more(player), "Set as ringtone");
        assertTrue(dialog(player) instanceof CommonDialog);
        // Each dialog is dismissed so the next more() call finds the newly opened menu, not the
        // old dialog.
        dialog(player).dismiss();
        tap(more(player), "Change artwork");
        assertTrue(dialog(player) instanceof DialogManageArtwork);
        dialog(player).dismiss();

        tap(more(player), "View album");
        waitFor(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent album = shadowOf(player).getNextStartedActivity();
        assertEquals(ActivityAlbumMusic.class.getName(), album.getComponent().getClassName());
        // The album screen receives the MusicSet of Alpha Song's album, Daylight, as the
        // KEY_MUSIC_SET extra.
        assertEquals("Daylight", album.<MusicSet>getParcelableExtra("KEY_MUSIC_SET").getName());

        tap(more(player), "Hide song");
        // Hiding removes Alpha Song from the library and from the queue, leaving the other three
        // songs in order.
        waitFor(() -> song("Alpha Song") == null && "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[Blue Hour, First Light, Second Wind]", queue());
    }

    @Test
    public void queueRowMenuRemovesFromTheQueueOnly() throws Exception {
        MusicPlayer.getInstance().playAt(MusicManager.getInstance().getMusicList(-1), 0);
        ActivityQueue queue = open(ActivityQueue.class, null);
        waitFor(() -> find(queue, "Blue Hour") != null);
        choose(queue, "Blue Hour", "Remove from queue");
        waitFor(() -> find(queue, "Blue Hour") == null);
        // Only the queue loses Blue Hour; the library lookup still finds the song.
        assertEquals("[Alpha Song, First Light, Second Wind]", queue());
        assertNotNull(song("Blue Hour"));
    }
}
