/*
 * Walks multi-select editing on the fixture library that TestHost loads. A long press on an album
 * row opens the set editor, taps change the selection, and the bottom buttons play, enqueue, add
 * to a playlist and delete what is selected. The main activity stays alive underneath, so a second
 * long press, this time on a track, opens the song editor with that song already counted.
 */
package library;

import android.content.Intent;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import data.MusicManager;
import host.TestHost;
import host.Ui;
import music.mp3.audioplayer.R;
import player.MusicPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatchEditTest {
    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.library();
    }

    @Test
    public void selectedSetsAndSongsArePlayedQueuedAddedAndDeleted() throws Exception {
        MusicPlayer player = MusicPlayer.getInstance();
        MainActivity main = Ui.open(MainActivity.class, null);
        Ui.tap(main, "Albums");
        // The long press goes to the clickable row found from the text, not to the text view
        // itself.
        assertTrue(Ui.row(main, "Morning").performLongClick());
        ActivityMusicSetEdit edit = Ui.follow(main, ActivityMusicSetEdit.class);
        Ui.tap(edit, "Noon");
        Ui.click(edit.findViewById(R.id.main_info_play));
        assertEquals(2, player.getQueueSize());
        assertTrue(player.isPlaying());
        Ui.click(edit.findViewById(R.id.main_info_selectall));
        Ui.click(edit.findViewById(R.id.main_info_enqueue));
        // Enqueue appends to the queue that play built, so after select-all the size goes from 2
        // to 4.
        assertEquals(4, player.getQueueSize());

        Ui.tap(edit, "Evening");
        Ui.click(edit.findViewById(R.id.main_info_add));
        ActivityPlaylistSelect pick = Ui.follow(edit, ActivityPlaylistSelect.class);
        Ui.tap(pick, "Favorites");
        Ui.click(pick.findViewById(R.id.add_to_list));
        // Robolectric does not hand a finished activity's result back to the activity that started
        // it, so the picker's result code is delivered to the editor by hand.
        shadowOf(edit).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), new Intent());
        assertEquals(1, MusicManager.getInstance().queryMusicCount(1));
        // After each action the selection is cleared, and the header line reads zero.
        assertEquals("0 items selected", Ui.texts(edit).get(0));

        Ui.tap(edit, "Daylight");
        Ui.click(edit.findViewById(R.id.main_info_delete));
        Ui.click(Ui.dialog(edit).getDialog().findViewById(R.id.dialog_button_ok));
        assertEquals(3, MusicManager.getInstance().getMusicList(-1).size());
        assertNull(Ui.find(edit, "Daylight"));
        assertEquals("0 items selected", Ui.texts(edit).get(0));

        Ui.tap(main, "Tracks");
        assertTrue(Ui.row(main, "Blue Hour").performLongClick());
        ActivityEdit songs = Ui.follow(main, ActivityEdit.class);
        assertEquals("1 song selected", Ui.texts(songs).get(0));
        Ui.click(songs.findViewById(R.id.main_info_play));
        assertEquals(1, player.getQueueSize());
        assertEquals("Blue Hour", player.getCurrentMusic().getTitle());
    }
}
