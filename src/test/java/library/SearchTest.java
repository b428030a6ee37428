/*
 * Types queries into the search screen and checks what it lists. Tapping a found song plays it
 * with the other matching tracks queued, tapping an album opens its screen, and each section
 * header shows how many matches it holds.
 */
package library;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.TestHost;
import host.Ui;
import music.mp3.audioplayer.R;
import player.MusicPlayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.library();
    }

    @Test
    public void typedTextFindsASongToPlayAndAnAlbumToOpen() throws Exception {
        MainActivity main = Ui.open(MainActivity.class, null);
        Ui.menu(main, R.id.menu_search);
        ActivitySearch search = Ui.follow(main, ActivitySearch.class);
        Ui.type(search, "band");
        Ui.tap(search, "Second Wind");
        assertEquals("Second Wind", MusicPlayer.getInstance().getCurrentMusic().getTitle());
        // The queue holds the two tracks that match "band", the same two that
        // sectionsKeepOnlyMatches finds.
        assertEquals(2, MusicPlayer.getInstance().getQueueSize());
        Ui.type(search, "even");
        Ui.tap(search, "Evening");
        assertEquals("Evening", Ui.texts(Ui.follow(search, ActivityAlbumMusic.class)).get(0));
    }

    @Test
    public void sectionsKeepOnlyMatches() throws Exception {
        ActivitySearch search = Ui.open(ActivitySearch.class, null);
        assertTrue(Ui.texts(search).containsAll(asList("Tracks (4)", "Albums (4)")));
        // Surrounding spaces and case are ignored. Sections without a match are dropped, and the
        // headers count only matches.
        Ui.type(search, " The BAND ");
        List<String> texts = Ui.texts(search);
        assertTrue(texts.containsAll(asList("Tracks (2)", "First Light", "Second Wind", "Artists (1)")));
        assertFalse(texts.contains("Albums (4)") || texts.contains("Blue Hour"));
        Ui.type(search, "jazz");
        assertTrue(Ui.texts(search).contains("Folders (1)"));
        // A match on the folder name does not produce a track section with one song.
        assertFalse(Ui.texts(search).contains("Tracks (1)"));
        Ui.type(search, "zzz");
        assertTrue(Ui.texts(search).contains("Nothing here"));
    }
}
