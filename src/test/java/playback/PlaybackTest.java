/*
 * Exercises the full player screen, the tempo popup, the queue screen and queue sheet, and the
 * sleep timer by clicks and touch events as a user would make them. Each check is made both on the
 * views and on the MusicPlayer singleton. setUp resets the host, builds the library, starts all
 * four songs playing from Alpha Song and waits for playback before building MainActivity. Every
 * test therefore begins with the queue at position 1 of 4. Shared helpers read text views, look up
 * dialog fragments by type, open the next started activity from its real intent, and advance the
 * main looper so posted and delayed UI work runs before assertions.
 */
package playback;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ActivityQueue;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.lyric.LyricView;
import com.prisario.music.view.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.album.PlayFullLyricFragment;
import app.album.QueueFragment;
import app.dialog.CommonDialog;
import app.dialog.MusicOptionsDialog;
import app.dialog.PlayQueueDialog;
import app.dialog.SleepTimePickerDialog;
import app.dialog.TempoPopupDialog;
import data.MusicManager;
import helper.SettingsManager;
import host.TestHost;
import music.mp3.audioplayer.R;
import player.MusicPlayer;
import player.SleepTimerManager;
import player.TempoHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full player, tempo, the queue screen and sheet, and the sleep timer, driven as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Order after dragging the first row down two rows: Alpha Song moves from index 0 to index 2
     * of [Alpha Song, Blue Hour, First Light, Second Wind].
     */
    private static final String DRAGGED = "[Blue Hour, First Light, Alpha Song, Second Wind]";
    private MusicPlayer player;
    private MainActivity main;
    private View mainRoot;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.library();
        player = MusicPlayer.getInstance();
        player.playAt(MusicManager.getInstance().getMusicList(-1), 0);
        // Waiting for playback before building MainActivity makes the mini player show Alpha Song
        // when the screen first renders; openPlayer relies on this.
        TestHost.waitFor(player::isPlaying);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        mainRoot = main.getWindow().getDecorView();
        // The condition holds at once, so this call only gives pending work the chance waitFor
        // gives before its first check; the same idiom follows clicks below.
        TestHost.waitFor(() -> true);
    }

    /**
     * Casts without checking, so an id that is missing or is not a TextView fails the test with an
     * exception rather than a wrong value.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        TestHost.waitFor(() -> true);
    }

    /**
     * Sends a down and an up at one point with the same timestamps, then runs the looper tasks
     * already due, so the view's click or seek handling has run on return.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(Duration.ZERO);
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Returns the window of the first fragment of the given type, or null if none is attached; a
     * matching fragment must be a DialogFragment with its dialog created.
     */
    private static View dialog(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        return null;
    }

    /**
     * Waits until the activity has asked to start another screen, checks the target class, and
     * builds that activity from the same intent so its extras reach it.
     */
    private <T extends FragmentActivity> T started(FragmentActivity from, Class<T> type) throws Exception {
        TestHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestHost.waitFor(() -> true);
        return activity;
    }

    /** Opens the full player with a tap on the mini player's cover. */
    private MusicPlayActivity openPlayer() throws Exception {
        // The control pager can hold pages for several songs, so only the page whose title is
        // Alpha Song gets the click.
        ViewGroup pager = main.findViewById(R.id.main_control_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("Alpha Song".equals(text(pager.getChildAt(i), R.id.item_main_control_title))) {
                pager.getChildAt(i).performClick();
            }
        }
        return started(main, MusicPlayActivity.class);
    }

    @Test
    public void playerShowsSeeksStepsSkipsFavourites() throws Exception {
        // The setting is stored before the player opens, so the forward and backward buttons are
        // shown; without it they stay hidden, as the mode test checks.
        SettingsManager.getInstance().putBoolean("show_forward_backward", true);
        View root = openPlayer().getWindow().getDecorView();
        assertEquals("Alpha Song", text(root, R.id.music_play_name));
        assertEquals("Ada Lane", text(root, R.id.music_play_artist));
        assertEquals("0:06", text(root, R.id.music_play_total_time));

        click(root, R.id.control_play_pause);
        assertFalse(player.isPlaying());
        View bar = root.findViewById(R.id.music_play_progress);
        // A tap at the middle of the bar for the 6 s Alpha Song seeks to about 3000 ms, accepted
        // anywhere between 2000 and 4000.
        tap(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
        int position = player.getCurrentPosition();
        assertTrue(position > 2000 && position < 4000);
        assertTrue(root.findViewById(R.id.control_backward).isShown() && root.findViewById(R.id.control_forward).isShown());
        // Backward from about 3000 ms stops at 0, and forward from 0 reaches 6000, the full length
        // of the song.
        click(root, R.id.control_backward);
        assertEquals(0, player.getCurrentPosition());
        click(root, R.id.control_forward);
        assertEquals(6000, player.getCurrentPosition());

        click(root, R.id.control_next);
        assertEquals("Blue Hour", text(root, R.id.music_play_name));
        click(root, R.id.control_previous);
        assertEquals("Alpha Song", text(root, R.id.music_play_name));
        click(root, R.id.music_play_favourite);
        assertTrue(player.getCurrentMusic().isFavorite());
        assertTrue(root.findViewById(R.id.music_play_favourite).isSelected());
    }

    @Test
    public void modeButtonCyclesTheFourModes() throws Exception {
        View root = openPlayer().getWindow().getDecorView();
        assertFalse(root.findViewById(R.id.control_forward).isShown());
        // Icon shown after each click: the mode goes 1, 2, 3 and then back to 0, so mode 0 shows
        // the list loop icon, 1 single loop, 2 shuffle and 3 favorites.
        int[] icons = {R.drawable.player_mode_single_loop, R.drawable.player_mode_shuffle,
                R.drawable.player_mode_favorites, R.drawable.player_mode_list_loop};
        for (int i = 0; i < 4; i++) {
            click(root, R.id.control_mode);
            assertEquals((i + 1) % 4, player.getPlayMode().getMode());
            assertEquals(icons[i], shadowOf(((ImageView) root.findViewById(R.id.control_mode)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tempoChangesSpeedPitchAndResets() throws Exception {
        MusicPlayActivity activity = openPlayer();
        View root = activity.getWindow().getDecorView();
        click(root, R.id.music_play_tempo);
        View popup = dialog(activity, TempoPopupDialog.class);
        View speed = popup.findViewById(R.id.popup_seek_speed);
        View pitch = popup.findViewById(R.id.popup_seek_pitch);
        // A tap at the right edge of the speed bar sets progress 1, shown as 1.50 x, and a tap at
        // the left edge of the pitch bar sets progress 0.
        tap(speed, speed.getWidth() - 1, speed.getHeight() / 2f);
        tap(pitch, 1, pitch.getHeight() / 2f);
        assertEquals(1f, TempoHelper.getState().getSpeedProgress(), 0.01f);
        assertEquals(0f, TempoHelper.getState().getPitchProgress(), 0.01f);
        assertEquals("Speed: 1.50 x", text(popup, R.id.popup_text_speed));
        TestHost.waitFor(() -> true);
        // The tempo button on the player screen stays selected while speed or pitch is away from
        // its default.
        assertTrue(root.findViewById(R.id.music_play_tempo).isSelected());

        // Each refresh button puts its value back to progress 0.5, which clears the selection of
        // the tempo button.
        click(popup, R.id.popup_refresh_speed);
        click(popup, R.id.popup_refresh_pitch);
        assertEquals(0.5f, TempoHelper.getState().getSpeedProgress(), 0.01f);
        assertEquals(0.5f, TempoHelper.getState().getPitchProgress(), 0.01f);
        assertFalse(root.findViewById(R.id.music_play_tempo).isSelected());
    }

    @Test
    public void pagesLyricsToolbarAndQueueOpen() throws Exception {
        String song = player.getCurrentMusic().getPath();
        // Writes a one-line .lrc file beside the current song's .wav, so the lyric page has text
        // from 0:00.
        Files.write(new File(song.replace(".wav", ".lrc")).toPath(), "[00:00.00]la la\n".getBytes());
        MusicPlayActivity activity = openPlayer();
        View root = activity.getWindow().getDecorView();
        ViewPager pager = root.findViewById(R.id.view_pager);
        int[] tabs = {R.id.play_pager_lyric, R.id.play_pager_visualizer, R.id.play_pager_equalizer, R.id.play_pager_album};
        // Clicking the tab at index i selects page (i + 1) % 4, so the pager order is album,
        // lyric, visualizer, equalizer.
        for (int i = 0; i < 4; i++) {
            click(root, tabs[i]);
            assertEquals((i + 1) % 4, pager.getCurrentItem());
        }
        click(root, R.id.play_pager_lyric);
        // The lyric page is reached as the grandparent of its settings button, and the lyric view
        // is searched only within that page.
        View lyricPage = (View) root.findViewById(R.id.music_lyric_setting).getParent().getParent();
        LyricView lyric = lyricPage.findViewById(R.id.music_play_lrc);
        TestHost.waitFor(lyric::hasLyric);
        idle(Duration.ofSeconds(1));
        // Tapping the lyrics swaps in the full lyric fragment, and back removes it again.
        click(lyricPage, R.id.music_play_lrc);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof PlayFullLyricFragment);
        activity.onBackPressed();

        click(root, R.id.menu_equalizer);
        assertEquals(ActivityEqualizer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(root, R.id.menu_list_more);
        assertNotNull(dialog(activity, MusicOptionsDialog.class));
        click(root, R.id.control_play_queue);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof QueueFragment);
        activity.onBackPressed();
        TestHost.waitFor(() -> true);
        // After the queue fragment is closed the player screen still shows the song that was
        // playing.
        assertEquals("Alpha Song", text(root, R.id.music_play_name));
    }

    private String queue() {
        // Titles of the player's queue in order, formatted by List.toString to compare against
        // DRAGGED and similar strings.
        return player.getMusicQueue(true).stream().map(Music::getTitle).collect(Collectors.toList()).toString();
    }

    /**
     * Reads only the rows attached to the RecyclerView, which here are all four queue rows.
     */
    private static String rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.music_item_title));
        }
        return titles.toString();
    }

    /** Drags the first row by its handle down over two rows. */
    private static void dragFirstDown(RecyclerView list) throws Exception {
        View handle = list.getChildAt(0).findViewById(R.id.music_item_drag);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = handle.getTop() + handle.getHeight() / 2f;
        int height = list.getChildAt(0).getHeight();
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y + height * 0.22f * Math.min(i, 10), 0));
            TestHost.waitFor(() -> true);
        }
    }

    private ActivityQueue openQueue() throws Exception {
        click(mainRoot, R.id.sliding_menu_queue);
        return started(main, ActivityQueue.class);
    }

    @Test
    public void queueScreenPlaysReordersClears() throws Exception {
        ActivityQueue queue = openQueue();
        View root = queue.getWindow().getDecorView();
        Toolbar toolbar = queue.findViewById(R.id.toolbar);
        RecyclerView list = queue.findViewById(R.id.recyclerview);
        assertEquals("Playing queue (1/4)", toolbar.getTitle().toString());
        // The third row is First Light, which becomes the current song.
        list.getChildAt(2).performClick();
        TestHost.waitFor(() -> "First Light".equals(player.getCurrentMusic().getTitle()));

        dragFirstDown(list);
        assertEquals(DRAGGED, queue());
        assertEquals(DRAGGED, rows(list));
        // Current index 1 and the title (2/4) show that the current position follows First Light:
        // it was at index 2 and moves to index 1 when Alpha Song is dragged past it.
        assertEquals(1, player.getCurrentIndex());
        assertEquals("Playing queue (2/4)", toolbar.getTitle().toString());

        // Clearing goes through a confirmation dialog; once it is accepted the title reads (0/0)
        // and the empty view shows.
        toolbar.getMenu().performIdentifierAction(R.id.menu_clear, 0);
        TestHost.waitFor(() -> true);
        click(dialog(queue, CommonDialog.class), R.id.dialog_button_ok);
        assertEquals("Playing queue (0/0)", toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_view_text).getVisibility());
        assertEquals("Nothing here", text(root, R.id.empty_view_text));
        toolbar.getMenu().performIdentifierAction(R.id.menu_add_to_list, 0);
        // Saving an empty queue to a playlist is refused with a toast.
        assertEquals("No song in the queue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreatedQueueScreenKeepsItsPlayerPanel() throws Exception {
        // The screen is built with hasBottomControl set and then recreated; the banner view must
        // stay INVISIBLE on the new instance.
        ActivityController<ActivityQueue> queue = Robolectric.buildActivity(ActivityQueue.class,
                new Intent().putExtra("hasBottomControl", true)).setup();
        queue.recreate();
        assertEquals(View.INVISIBLE, queue.get().findViewById(R.id.main_fragment_banner_2).getVisibility());
    }

    @Test
    public void queueIsSavedToAPlaylist() throws Exception {
        MusicSet road = MusicManager.getInstance().createPlaylist("Road");
        ActivityQueue queue = openQueue();
        ((Toolbar) queue.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add_to_list, 0);
        ActivityPlaylistSelect select = started(queue, ActivityPlaylistSelect.class);
        RecyclerView sets = select.findViewById(R.id.recyclerview);
        // The rows appear after the screen opens, so the loop waits until more than one playlist
        // row is attached before looking for Road.
        TestHost.waitFor(() -> sets.getChildCount() > 1);
        for (int i = 0; i < sets.getChildCount(); i++) {
            if (text(sets.getChildAt(i), R.id.check_item_title).equals("Road")) {
                sets.getChildAt(i).performClick();
            }
        }
        select.findViewById(R.id.add_to_list).performClick();
        // All four queued songs must reach the Road playlist.
        TestHost.waitFor(() -> MusicManager.getInstance().getMusicList(road).size() == 4);
    }

    @Test
    public void queueSheetPlaysReordersRemovesClears() throws Exception {
        // The main_list button opens the queue as a PlayQueueDialog sheet over the main screen.
        click(mainRoot, R.id.main_list);
        View root = dialog(main, PlayQueueDialog.class);
        RecyclerView list = root.findViewById(R.id.current_list_listview);
        assertEquals("Playing queue (1/4)", text(root, R.id.current_list_title));
        // The fourth row, Second Wind, is tapped and becomes current.
        list.getChildAt(3).performClick();
        TestHost.waitFor(() -> "Second Wind".equals(player.getCurrentMusic().getTitle()));

        dragFirstDown(list);
        assertEquals(DRAGGED, queue());
        assertEquals(DRAGGED, rows(list));
        // Removing the first row, Blue Hour, shifts Second Wind from index 3 of 4 to index 2 of 3,
        // so the title reads (3/3).
        click(list.getChildAt(0), R.id.music_item_remove);
        assertEquals("[First Light, Alpha Song, Second Wind]", rows(list));
        assertEquals("Playing queue (3/3)", text(root, R.id.current_list_title));

        click(root, R.id.current_list_delete);
        click(dialog(main, CommonDialog.class), R.id.dialog_button_ok);
        assertEquals("[]", rows(list));
        assertEquals("Playing queue (0/0)", text(root, R.id.current_list_title));
        click(root, R.id.current_list_save);
        // Saving an empty queue from the sheet is refused with its own toast.
        assertEquals("The list is empty", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the sleep screen directly, without the start request from the main screen's menu.
     */
    private ActivitySleep sleepScreen() {
        return Robolectric.buildActivity(ActivitySleep.class).setup().get();
    }

    @Test
    public void sleepPresetOnBackCountsDownThenStops() throws Exception {
        click(mainRoot, R.id.sliding_menu_sleep);
        ActivitySleep sleep = started(main, ActivitySleep.class);
        // Picking a preset only marks it; the timer starts when the screen is left with back,
        // which shows the toast.
        sleep.findViewById(R.id.sleep_item_10).performClick();
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.sleep_item_10_check).getVisibility());
        sleep.onBackPressed();
        assertEquals("Music stops in 10 mins", ShadowToast.getTextOfLatestToast());

        idle(Duration.ofSeconds(60));
        // One minute into the ten, the main screen's menu shows 09:00 remaining.
        assertEquals("09:00", text(mainRoot, R.id.sliding_menu_sleep_surplus_time));
        assertTrue(player.isPlaying());
        idle(Duration.ofMinutes(10));
        assertFalse(player.isPlaying());
        // When the time is up playback stops and the remaining-time text is cleared, but with the
        // default operation the main screen stays open.
        assertEquals("", text(mainRoot, R.id.sliding_menu_sleep_surplus_time));
        assertFalse(main.isFinishing());
    }

    @Test
    public void sleepCustomTimeThenExits() throws Exception {
        ActivitySleep sleep = sleepScreen();
        View screen = sleep.getWindow().getDecorView();
        click(screen, R.id.sleep_item_operation_1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("Close the player", text(screen, R.id.sleep_item_operation_text));

        click(screen, R.id.sleep_item_custom);
        View picker = dialog(sleep, SleepTimePickerDialog.class);
        WheelView<?> minutes = picker.findViewById(R.id.wheel_minute);
        // A tap below the centre of the minute wheel scrolls it by one step; the loop drives the
        // scroll animation by hand for 50 frames of 20 ms.
        tap(minutes, minutes.getWidth() / 2f, minutes.getHeight() * 0.7f);
        for (int i = 0; i < 50; i++) {
            minutes.computeScroll();
            idle(Duration.ofMillis(20));
        }
        picker.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals("1 min", text(screen, R.id.sleep_item_custom_time));
        sleep.onBackPressed();
        assertEquals("Music stops in 1 min", ShadowToast.getTextOfLatestToast());

        // 61 s passes the one-minute timer, so playback stops and, with the close-the-player
        // operation, the main screen finishes.
        idle(Duration.ofSeconds(61));
        assertFalse(player.isPlaying());
        assertTrue(main.isFinishing());
    }

    @Test
    public void sleepStartsOnlyWhenChangedAndNotNegative() throws Exception {
        SleepTimerManager timer = SleepTimerManager.getInstance();
        // Leaving the screen without a change starts no timer and shows no toast.
        sleepScreen().onBackPressed();
        assertNull(ShadowToast.getTextOfLatestToast());

        // After 2 of 10 minutes, choosing the same 10-minute preset does not restart the timer: a
        // restart would leave 10 minutes, not at most 8.
        timer.start(main, 10, TimeUnit.MINUTES, null);
        idle(Duration.ofMinutes(2));
        ActivitySleep sleep = sleepScreen();
        sleep.findViewById(R.id.sleep_item_10).performClick();
        sleep.onBackPressed();
        assertTrue(timer.getRemainingTime() <= 8 * 60000);

        sleep = sleepScreen();
        timer.cancel();
        // The screen was built while the timer ran; after cancel it shows the close entry checked,
        // and leaving it then shows no toast.
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.sleep_item_close_check).getVisibility());
        sleep.onBackPressed();
        assertNull(ShadowToast.getTextOfLatestToast());

        timer.start(main, 20, TimeUnit.MINUTES, null);
        sleep = sleepScreen();
        // Choosing close while a 20-minute timer runs turns the timer off when the screen is left.
        sleep.findViewById(R.id.sleep_item_close).performClick();
        sleep.onBackPressed();
        assertEquals("Sleep timer off", ShadowToast.getTextOfLatestToast());
        assertEquals(SleepTimerManager.STATE_OFF, timer.getState());

        sleep.findViewById(R.id.sleep_item_operation_2).performClick();
        assertTrue(player.isPlaying());
        // Playback is still running after the first click on the second operation item and has
        // stopped after the second click.
        sleep.findViewById(R.id.sleep_item_operation_2).performClick();
        assertFalse(player.isPlaying());
    }
}
