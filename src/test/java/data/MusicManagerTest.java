/*
 * Exercises the MusicManager singleton under Robolectric against a folder of songs built by
 * TestHost.library(), checking lists, sets and playlists by title or by name=count strings. Each
 * test resets the host in setUp before fetching the instance, so state from one test never reaches
 * the next. The private helpers turn query results into plain string lists, so a whole list and
 * its order can be compared with one assertEquals. song() looks up a track by title so that tests
 * can pass real Music objects back into the manager.
 */
package data;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AudioFiles;
import host.FolderMediaProvider;
import host.TestHost;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MusicManagerTest {
    private MusicManager manager;

    @Before
    public void setUp() throws Exception {
        // Reset runs before getInstance, so the instance fetched below sees only the host state
        // the reset leaves.
        TestHost.reset();
        manager = MusicManager.getInstance();
    }

    private static List<String> titles(List<Music> musics) {
        List<String> result = new ArrayList<>();
        for (Music music : musics) {
            result.add(music.getTitle());
        }
        return result;
    }

    private static List<String> sets(List<MusicSet> sets) {
        List<String> result = new ArrayList<>();
        for (MusicSet set : sets) {
            // Only the last path element of the set name is kept, so a set named by a folder path
            // ending in Rock reads Rock=2, and a plain name passes through unchanged.
            result.add(new File(set.getName()).getName() + "=" + set.getSongCount());
        }
        return result;
    }

    private Music song(String title) {
        // Searches only the -1 list, so a song dropped from that list, for example by hiding its
        // folder, cannot be found here; the first title match wins.
        for (Music music : manager.getMusicList(-1)) {
            if (music.getTitle().equals(title)) {
                return music;
            }
        }
        // Fails with the missing title as the message instead of returning null.
        throw new AssertionError(title);
    }

    @Test
    public void scanFillsLibraryWithSetsAndCounts() throws Exception {
        TestHost.library();
        // Every expected list here is in alphabetical order, so these checks also pin the sort
        // order of each query, not only its contents.
        assertEquals(Arrays.asList("Alpha Song", "Blue Hour", "First Light", "Second Wind"), titles(manager.getMusicList(-1)));
        assertEquals(Arrays.asList("Daylight=1", "Evening=1", "Morning=1", "Noon=1"), sets(manager.getMusicSetList(-5)));
        assertEquals(Arrays.asList("Ada Lane=1", "Nina Keys=1", "The Band=2"), sets(manager.getMusicSetList(-4)));
        assertEquals(Arrays.asList("Jazz=1", "Pop=1", "Rock=2"), sets(manager.getMusicSetList(-8)));
        assertEquals(Arrays.asList("Jazz=1", "Pop=1", "Rock=2"), sets(manager.getMusicSetList(-6)));
        // getArtistAlbums accepts the same name that getMusicSet(-4, ...) accepts, and its result
        // splits that name's two songs into two sets of one song each.
        assertEquals(Arrays.asList("Morning=1", "Noon=1"), sets(manager.getArtistAlbums("The Band")));
        assertEquals(2, manager.getMusicSet(-4, "The Band").getSongCount());
        // A set object returned by getMusicSet can be passed back to getMusicList to list its
        // songs.
        assertEquals(Arrays.asList("First Light", "Second Wind"), titles(manager.getMusicList(manager.getMusicSet(-8, "Rock"))));
    }

    @Test
    public void rescanFollowsTheFilesAndKeepsWhatTheUserAdded() throws Exception {
        File dir = TestHost.library();
        MusicSet list = manager.createPlaylist("Road");
        manager.addMusicsToSet(Arrays.asList(song("Second Wind"), song("Blue Hour")), list);
        manager.setFavorite(song("Blue Hour"), true);
        manager.recordPlay(song("Blue Hour"));
        // Deleting one file and adding another between scans checks both directions: four songs
        // before, one removed and one added, so scanMedia still reports 4.
        assertTrue(new File(dir, "Rock/two.wav").delete());
        AudioFiles.writeSong(new File(dir, "Pop"), "five.wav", "Zed", "Ada Lane", "Daylight", "Pop", 2);
        assertEquals(4, manager.scanMedia(RuntimeEnvironment.getApplication()));
        assertEquals(Arrays.asList("Alpha Song", "Blue Hour", "First Light", "Zed"), titles(manager.getMusicList(-1)));
        // The playlist drops the deleted song but keeps the survivor, so playlist membership
        // outlives a rescan.
        assertEquals(Arrays.asList("Blue Hour"), titles(manager.getMusicList(list)));
        assertEquals(Arrays.asList("Blue Hour"), titles(manager.getMusicList(1)));
        assertEquals(Arrays.asList("Blue Hour"), titles(manager.getMusicList(-11)));
        // The favorite flag set before the rescan is still set afterwards.
        assertTrue(song("Blue Hour").isFavorite());
    }

    @Test
    public void emptyLibraryAndSetsWithoutSongs() throws Exception {
        // An empty temporary folder replaces the library, so the scan below finds no songs.
        FolderMediaProvider.install(Files.createTempDirectory("empty").toFile());
        assertEquals(0, manager.scanMedia(RuntimeEnvironment.getApplication()));
        assertTrue(manager.getMusicList(-1).isEmpty());
        assertTrue(manager.getMusicSetList(-5).isEmpty());
        // queryPlaylists(true) gives one entry even with no user playlists, while false gives
        // none, so the flag adds a single entry of its own.
        assertEquals(1, manager.queryPlaylists(true).size());
        assertTrue(manager.queryPlaylists(false).isEmpty());
        TestHost.library();
        // A set id that was never created, 42, yields an empty list rather than an error.
        assertTrue(manager.getMusicList(new MusicSet(42)).isEmpty());
        assertTrue(manager.getMusicList(-9).isEmpty());
        assertTrue(manager.getMusicList(-2).isEmpty());
        // An unknown name still yields a set object with a count of 0, not null.
        assertEquals(0, manager.getMusicSet(-4, "Nobody").getSongCount());
        assertEquals(0, manager.queryMusicCount(1));
    }

    @Test
    public void playlistsCreateRenameOrderAndDelete() throws Exception {
        TestHost.library();
        MusicSet road = manager.createPlaylist("Road");
        MusicSet home = manager.createPlaylist("Home");
        // The name check ignores case: Road was created but road is asked for.
        assertTrue(manager.isNameExists("road"));
        assertFalse(manager.isNameExists("Away"));
        assertTrue(manager.addMusicsToSet(Arrays.asList(song("Second Wind"), song("Alpha Song")), road));
        // Adding a song that is already in the playlist returns false, so the result tells whether
        // anything was added.
        assertFalse(manager.addMusicsToSet(Arrays.asList(song("Alpha Song")), road));
        assertEquals(Arrays.asList("Second Wind", "Alpha Song"), titles(manager.getMusicList(road)));
        // getDisabledMusics reports the two songs already in the playlist.
        assertEquals(2, manager.getDisabledMusics(road).size());
        manager.renameMusicSet(road, "Trip");
        assertFalse(manager.isNameExists("Road"));
        home.setSort(0);
        road.setSort(1);
        manager.updatePlaylistSort(Arrays.asList(home, road));
        // The second number is the song count from the sets helper, not the sort value: Home holds
        // 0 songs and Trip holds 2. The order, Home before Trip, is what updatePlaylistSort
        // established from sort values 0 and 1.
        assertEquals(Arrays.asList("Home=0", "Trip=2"), sets(manager.queryPlaylists(false)));
        manager.removeMusicsFromSet(Arrays.asList(song("Second Wind")), road);
        assertEquals(Arrays.asList("Alpha Song"), titles(manager.getMusicList(road)));
        manager.removeMusicSets(Arrays.asList(road));
        // findPlaylist returns Boolean.FALSE for a deleted playlist and the MusicSet for a live
        // one, so callers must check the type of its Object result.
        assertEquals(Boolean.FALSE, manager.findPlaylist(road));
        assertEquals("Home", ((MusicSet) manager.findPlaylist(home)).getName());
    }

    @Test
    public void hiddenFolderLeavesTheListsButKeepsItsOwn() throws Exception {
        TestHost.library();
        // The set is looked up by the song's folder value, so it is the folder that holds both
        // Rock songs.
        MusicSet rock = manager.getMusicSet(-6, song("First Light").getFolder());
        manager.setSetHidden(rock, true);
        assertEquals(Arrays.asList("Alpha Song", "Blue Hour"), titles(manager.getMusicList(-1)));
        assertEquals(Arrays.asList("Ada Lane=1", "Nina Keys=1"), sets(manager.getMusicSetList(-4)));
        // Once hidden, the folder's songs appear in the -14 list and the folder itself in the -18
        // list.
        assertEquals(Arrays.asList("First Light", "Second Wind"), titles(manager.getMusicList(-14)));
        assertEquals(Arrays.asList("Rock=2"), sets(manager.getMusicSetList(-18)));
        assertEquals(2, manager.getMusicList(rock).size());
        // The hidden flag survives a rescan: the -1 count is still 2 afterwards.
        manager.scanMedia(RuntimeEnvironment.getApplication());
        assertEquals(2, manager.queryMusicCount(-1));
        manager.setSetHidden(rock, false);
        assertEquals(4, manager.queryMusicCount(-1));
        // Unhiding restores all four songs to -1 and empties the -18 list.
        assertTrue(manager.getMusicSetList(-18).isEmpty());
    }
}
