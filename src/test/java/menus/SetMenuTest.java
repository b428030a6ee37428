/*
 * Robolectric tests of MusicSetMenuDialog, the menu for a set of songs such as an album, artist,
 * folder or playlist. Each test starts from a reset host and the library that TestHost.library
 * prepares. Menus are opened and entries tapped through the Screen helpers, and results are
 * checked in the started intents, the pinned shortcuts, the toasts, the play queue, the library
 * and the tags in the audio files. The last test opens the dialog directly for made-up sets to
 * list which entries each set id produces.
 */
package menus;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.widget.TextView;

import com.prisario.music.activity.*;
import com.prisario.music.entity.MusicSet;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import app.dialog.MusicSetMenuDialog;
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

/** The set menu (MusicSetMenuDialog) of albums, artists, folders and playlists, and its entries. */
@RunWith(RobolectricTestRunner.class)
public class SetMenuTest {
    /**
     * The library's folder on disk, used to hold the picked picture and to reread the rewritten
     * tags.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        folder = TestHost.library();
    }

    @Test
    public void albumEntriesQueueShareAndPin() throws Exception {
        MainActivity main = library("Artists", "The Band");
        choose(main, "The Band", "Share");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Share starts a chooser, and the send intent is the one wrapped in its EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // "The Band" has two songs, so two stream Uris are sent.
        assertEquals(2, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        tap(main, "Albums");
        choose(main, "Noon", "Play next");
        choose(main, "Daylight", "Add to queue");
        choose(main, "Morning", "Play next");
        waitFor(() -> MusicPlayer.getInstance().getQueueSize() == 3);
        // Play next inserts at the front and Add to queue appends. Noon gives [Noon], Daylight is
        // added after it and Morning goes in front, so the queue reads Morning's, Noon's, then
        // Daylight's song.
        assertEquals("[Second Wind, First Light, Alpha Song]", queue());

        choose(main, "Noon", "Add to home screen");
        Intent shortcut = main.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        assertEquals(ActivityShortcutLauncher.class.getName(), shortcut.getComponent().getClassName());
        assertEquals("music_set", shortcut.getStringExtra("extra_type"));
        // The shortcut data joins the set id and name with a colon: album id -5 and "Noon".
        assertEquals("-5:Noon", shortcut.getStringExtra("extra_data"));
    }

    @Test
    public void emptySetSaysSoAndDeleteIsConfirmed() throws Exception {
        // A new playlist has no songs, so every playing or sharing entry must refuse with a toast.
        MusicManager.getInstance().createPlaylist("Empty");
        ActivityPlayList lists = open(ActivityPlayList.class, null);
        waitFor(() -> find(lists, "Empty") != null);
        for (String entry : new String[]{"Play", "Play next", "Add to queue", "Share"}) {
            // Toasts are cleared before each entry so the wait sees that entry's own toast.
            ShadowToast.reset();
            choose(lists, "Empty", entry);
            waitFor(() -> "The list is empty".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(0, MusicPlayer.getInstance().getQueueSize());
        // None of the refused entries queued anything or started a screen.
        assertNull(shadowOf(lists).getNextStartedActivity());

        choose(lists, "Empty", "Delete playlist");
        assertNotNull(find(dialog(lists), "Delete the playlist Empty?"));
        // The dialog only asks, and the playlist stays listed until the delete is confirmed.
        assertNotNull(find(lists, "Empty"));
        confirm(lists);
        waitFor(() -> find(lists, "Empty") == null);
    }

    @Test
    public void removeFromASetKeepsTheSongInTheLibrary() throws Exception {
        MusicSet mix = MusicManager.getInstance().createPlaylist("Mix");
        // Mix receives every song in the library, so removing one leaves the rest.
        MusicManager.getInstance().addMusicsToSet(MusicManager.getInstance().getMusicList(-1), mix);
        ActivityPlayListMusic screen = open(ActivityPlayListMusic.class, new Intent().putExtra("KEY_MUSIC_SET", mix));
        waitFor(() -> find(screen, "Blue Hour") != null);
        choose(screen, "Blue Hour", "Remove from playlist");
        assertNotNull(find(dialog(screen), "Remove Blue Hour from Mix?"));
        confirm(screen);
        waitFor(() -> find(screen, "Blue Hour") == null);
        assertEquals(3, MusicManager.getInstance().getMusicList(mix).size());
        // Removing a song from a playlist does not delete it from the library.
        assertNotNull(song("Blue Hour"));
    }

    @Test
    public void hideFolderTakesItOutOfTheLists() throws Exception {
        MainActivity main = library("Folders", "Jazz");
        choose(main, "Jazz", "Hide folder");
        waitFor(() -> find(main, "Jazz") == null);
        // Blue Hour lives in the hidden folder, so it leaves the full song list too.
        assertNull(song("Blue Hour"));
    }

    @Test
    public void setArtworkAndTagsReachItsSongs() throws Exception {
        MainActivity main = library("Artists", "The Band");
        choose(main, "The Band", "Change artwork");
        // This choice applies the picked artwork to all of the artist's songs, not just the set.
        tap(dialog(main), "Use for every song of this artist");
        pickArtwork(main, folder);
        waitFor(() -> song("First Light").getArtworkPath() != null);
        assertEquals(song("First Light").getArtworkPath(), song("Second Wind").getArtworkPath());
        // The other artist's song keeps no artwork, which shows the change stayed within the
        // artist.
        assertNull(song("Blue Hour").getArtworkPath());

        choose(main, "The Band", "Edit tags");
        ActivityEditTags editor = follow(main, ActivityEditTags.class);
        ((TextView) editor.findViewById(R.id.edit_tags_artist)).setText("Other Band");
        tap(editor, "Save");
        waitFor(() -> find(main, "Other Band") != null);
        // The new artist name is written into both audio files on disk, not only the database.
        for (String name : new String[]{"Rock/one.wav", "Rock/two.wav"}) {
            assertEquals("Other Band", AudioFileIO.read(new File(folder, name)).getTag().getFirst(FieldKey.ARTIST));
        }
    }

    /** Which entries each kind of set gets (see MusicSetMenuDialog.createMenuItems). */
    @Test
    public void entriesFollowTheSetId() throws Exception {
        // Set ids here: -5 with an album name, -6 with a folder path, -2 "Recent", 1 "Favorites"
        // and 2 a playlist. Each id gives its own list of entries.
        MainActivity main = open(MainActivity.class, null);
        String queue = "Play, Play next, Add to queue, ";
        assertEquals(queue + "Add to playlist, Edit tags, Change artwork, Add to home screen, Share, Delete", entries(main, set(-5, "Noon")));
        assertEquals(queue + "Add to playlist, Change artwork, Hide folder, Add to home screen, Share, Delete",
                entries(main, set(-6, folder.getPath() + "/Jazz")));
        assertEquals(queue + "Add to playlist, Add to home screen", entries(main, set(-2, "Recent")));
        assertEquals(queue + "Add to home screen, Share", entries(main, set(1, "Favorites")));
        assertEquals(queue + "Rename playlist, Change artwork, Add to home screen, Share, Delete playlist", entries(main, set(2, "Mix")));
        // Once pinning is reported unsupported, "Add to home screen" is replaced: by "Rename" for
        // the album and by "Add to…" for the playlist.
        shadowOf(main.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        assertEquals(queue + "Add to playlist, Edit tags, Change artwork, Rename, Share, Delete", entries(main, set(-5, "Noon")));
        assertEquals(queue + "Rename playlist, Change artwork, Add to…, Share, Delete playlist", entries(main, set(2, "Mix")));
    }

    private static MusicSet set(int id, String name) {
        MusicSet set = new MusicSet(id);
        set.setName(name);
        return set;
    }

    private static String entries(MainActivity main, MusicSet set) throws Exception {
        MusicSetMenuDialog menu = MusicSetMenuDialog.newInstance(set);
        // The dialog is shown on the main activity and idled so its views exist before their text
        // is read.
        menu.show(main.getSupportFragmentManager(), null);
        idle();
        List<String> shown = texts(menu);
        menu.dismiss();
        // The first two shown texts come before the menu entries, so only the rest are joined.
        return String.join(", ", shown.subList(2, shown.size()));
    }
}
