/*
 * Opens an album, an artist, a genre and a folder from the main tabs, and checks that tapping a
 * song on each set screen starts it. The artist screen also lists albums; tapping one stacks an
 * album screen whose first text is that album's name.
 */
package library;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlayListMusic;
import com.prisario.music.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.TestHost;
import host.Ui;
import music.mp3.audioplayer.R;
import player.MusicPlayer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SetScreensTest {
    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.library();
    }

    /**
     * Checks both the current song and the playing state, so a song that is current but paused
     * fails.
     */
    private static void assertPlaying(String title) {
        assertEquals(title, MusicPlayer.getInstance().getCurrentMusic().getTitle());
        assertTrue(MusicPlayer.getInstance().isPlaying());
    }

    @Test
    public void albumArtistGenreAndFolderOpenFromTheTabsAndPlayFromATap() throws Exception {
        MainActivity main = Ui.open(MainActivity.class, null);
        Ui.tap(main, "Albums");
        Ui.tap(main, "Morning");
        Ui.tap(Ui.follow(main, ActivityAlbumMusic.class), "First Light");
        assertPlaying("First Light");

        Ui.tap(main, "Artists");
        Ui.tap(main, "The Band");
        ActivityAlbumMusic artist = Ui.follow(main, ActivityAlbumMusic.class);
        Ui.tap(artist, "Second Wind");
        assertPlaying("Second Wind");
        Ui.tap(artist, "Noon");
        assertEquals("Noon", Ui.texts(Ui.follow(artist, ActivityAlbumMusic.class)).get(0));

        Ui.tap(main, "Genres");
        // The main activity stays alive, so each tab is reached from it while the earlier set
        // screens remain open.
        Ui.tap(main, "Jazz");
        Ui.tap(Ui.follow(main, ActivityAlbumMusic.class), "Blue Hour");
        assertPlaying("Blue Hour");

        Ui.tap(main, "Folders");
        Ui.tap(main, "Pop");
        ActivityPlayListMusic folder = Ui.follow(main, ActivityPlayListMusic.class);
        // The folder screen's collapsing toolbar must be fully opaque, with zero tolerance.
        assertEquals(1f, folder.findViewById(R.id.collapsing_toolbar).getAlpha(), 0f);
        Ui.tap(folder, "Alpha Song");
        assertPlaying("Alpha Song");
    }
}
