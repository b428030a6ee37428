/*
 * Exercises playlists on the fixture library: creating, naming and filling one from the playlist
 * list; reordering songs and playlists through the adapter's move hook; renaming and deleting from
 * a row's menu; adding from a song's menu; the favourite heart; how the player panel reacts to
 * back; and songs already in a playlist being locked in the song picker. Helpers create playlists
 * directly in MusicManager. Checks read back through MusicManager, so they test the stored order
 * rather than only what the screen shows.
 */
package library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlayList;
import com.prisario.music.activity.ActivityPlayListMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import data.MusicManager;
import drag.ItemMoveListener;
import host.TestHost;
import host.Ui;
import music.mp3.audioplayer.R;
import player.MusicPlayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.library();
    }

    /**
     * Sets the name field and presses OK. A rejected name leaves the dialog open with a toast, so
     * the same dialog object is named again.
     */
    private static void name(DialogFragment dialog, String name) throws Exception {
        ((EditText) dialog.getDialog().findViewById(R.id.new_playlist_edittext)).setText(name);
        Ui.click(dialog.getDialog().findViewById(R.id.dialog_button_ok));
    }

    private static List<String> titles(MusicSet set) {
        return MusicManager.getInstance().getMusicList(set).stream().map(Music::getTitle).collect(Collectors.toList());
    }

    /**
     * Songs are added in the order of the list queried with -1, not in argument order. With no
     * titles, every song is removed from that list and the playlist stays empty.
     */
    private static MusicSet playlist(String name, String... songs) {
        MusicSet set = MusicManager.getInstance().createPlaylist(name);
        List<Music> musics = MusicManager.getInstance().getMusicList(-1);
        musics.removeIf(music -> !asList(songs).contains(music.getTitle()));
        MusicManager.getInstance().addMusicsToSet(musics, set);
        return set;
    }

    @Test
    public void playlistIsCreatedFilledReorderedRenamedAndDeleted() throws Exception {
        MainActivity main = Ui.open(MainActivity.class, null);
        Ui.click(main.findViewById(R.id.sliding_menu_playlist));
        ActivityPlayList lists = Ui.follow(main, ActivityPlayList.class);
        Ui.tap(lists, "Got it");
        Ui.click(lists.findViewById(R.id.main_float_button));
        DialogFragment create = Ui.dialog(lists);
        // The create dialog proposes a numbered default name.
        assertTrue(Ui.texts(create).contains("New playlist 1"));
        name(create, "");
        assertEquals("The input is empty", ShadowToast.getTextOfLatestToast());
        name(create, "Road");
        ActivityPlayListMusic road = Ui.follow(lists, ActivityPlayListMusic.class);
        Ui.tap(road, "Add songs");
        ActivityMusicSelect select = Ui.follow(road, ActivityMusicSelect.class);
        Ui.tap(select, "Blue Hour");
        Ui.tap(select, "First Light");
        Ui.menu(select, R.id.menu_save);
        assertTrue(Ui.texts(road).containsAll(asList("Blue Hour", "First Light")));

        // Here this query returns Road alone, as its empty result after Road is deleted shows.
        MusicSet set = MusicManager.getInstance().queryPlaylists(false).get(0);
        // Calls the adapter's move hook instead of making a drag gesture. Moving row 0 to 1 swaps
        // the two songs, and the check polls until the stored order follows.
        RecyclerView list = road.findViewById(R.id.recyclerview);
        ((ItemMoveListener) list.getAdapter()).onItemMove(0, 1);
        TestHost.waitFor(() -> titles(set).equals(asList("First Light", "Blue Hour")));

        // lists is still alive under the song screen. The menu button is looked up inside the Road
        // row so that it belongs to that playlist.
        Ui.click(Ui.row(lists, "Road").findViewById(R.id.music_item_menu));
        Ui.tap(Ui.dialog(lists), "Rename playlist");
        DialogFragment rename = Ui.dialog(lists);
        // Submitting the playlist's own name is refused as already taken.
        name(rename, "Road");
        assertEquals("This name is already taken", ShadowToast.getTextOfLatestToast());
        name(rename, "Trip");
        assertTrue(Ui.texts(lists).contains("Trip"));
        Ui.click(Ui.row(lists, "Trip").findViewById(R.id.music_item_menu));
        Ui.tap(Ui.dialog(lists), "Delete playlist");
        Ui.click(Ui.dialog(lists).getDialog().findViewById(R.id.dialog_button_ok));
        assertFalse(Ui.texts(lists).contains("Trip"));
        assertTrue(MusicManager.getInstance().queryPlaylists(false).isEmpty());
    }

    @Test
    public void songMenuAddsToAPlaylistAndTheHeartFillsFavourites() throws Exception {
        MusicSet road = playlist("Road");
        MainActivity main = Ui.open(MainActivity.class, null);
        Ui.tap(main, "Albums");
        Ui.tap(main, "Evening");
        ActivityAlbumMusic album = Ui.follow(main, ActivityAlbumMusic.class);
        // findViewById returns the first menu button in the tree, which is the one on the first
        // song row.
        Ui.click(album.findViewById(R.id.music_item_menu));
        Ui.tap(Ui.dialog(album), "Add to playlist");
        ActivityPlaylistSelect pick = Ui.follow(album, ActivityPlaylistSelect.class);
        Ui.tap(pick, "Road");
        Ui.click(pick.findViewById(R.id.add_to_list));
        assertEquals(asList("Blue Hour"), titles(road));

        Ui.tap(album, "Blue Hour");
        Ui.click(album.findViewById(R.id.main_control_favorite));
        TestHost.waitFor(() -> MusicManager.getInstance().queryMusicCount(1) == 1);
    }

    @Test
    public void backFirstClosesTheOpenPlayerPanel() throws Exception {
        // Starting playback gives the sliding panel a song before the activity opens.
        MusicPlayer.getInstance().playAt(MusicManager.getInstance().getMusicList(-1), 0);
        ActivityPlayList lists = Ui.open(ActivityPlayList.class, null);
        Ui.tap(lists, "Got it");
        SlidingUpPanelLayout panel = lists.findViewById(R.id.main_sliding_up_panel);
        int[] at = new int[2];
        lists.findViewById(R.id.main_fragment_banner).getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        // Sends eleven events from the banner: DOWN 50 px below its top, nine MOVEs each 15 px
        // higher and 20 ms later, and UP at i = 10, 100 px above the top. That is a 150 px upward
        // drag, which opens the panel.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            lists.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, at[0] + 10, at[1] + 50 - i * 15, 0));
        }
        Ui.settle();
        assertTrue(panel.isExpanded());
        lists.onBackPressed();
        // Each round draws the whole window into an offscreen bitmap and then advances the looper
        // 20 ms, 600 ms in all. Animation steps taken during drawing can run, and the panel can
        // settle.
        Canvas canvas = new Canvas(Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            lists.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse(panel.isExpanded());
        assertFalse(lists.isFinishing());
    }

    @Test
    public void draggedPlaylistOrderIsSaved() throws Exception {
        playlist("A");
        playlist("B");
        RecyclerView list = Ui.open(ActivityPlayList.class, null).findViewById(R.id.recyclerview);
        ((ItemMoveListener) list.getAdapter()).onItemMove(4, 5);
        // Adapter positions 4 and 5 must hold A and B on this screen, since after the move the
        // check expects B to be the first stored playlist.
        TestHost.waitFor(() -> MusicManager.getInstance().queryPlaylists(false).get(0).getName().equals("B"));
    }

    @Test
    public void lockedSongsStayOutOfTheSelection() throws Exception {
        MusicSet road = playlist("Road", "Blue Hour");
        ActivityPlayList lists = Ui.open(ActivityPlayList.class, null);
        ActivityMusicSelect.start(lists, road);
        ActivityMusicSelect select = Ui.follow(lists, ActivityMusicSelect.class);
        // Blue Hour is already in Road, so its row is disabled and its menu marker is selected.
        // Select-all counts only the other three songs, and saving appends them after Blue Hour in
        // library order.
        assertFalse(Ui.row(select, "Blue Hour").isEnabled());
        assertTrue(Ui.row(select, "Blue Hour").findViewById(R.id.music_item_menu).isSelected());
        Ui.click(select.findViewById(R.id.main_info_selectall));
        assertEquals("3 songs selected", Ui.texts(select).get(0));
        Ui.menu(select, R.id.menu_save);
        assertEquals(asList("Blue Hour", "Alpha Song", "First Light", "Second Wind"), titles(road));
    }
}
