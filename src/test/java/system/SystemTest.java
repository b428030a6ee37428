/*
 * Checks the entry points that reach the player from outside the main screen: widgets, launcher
 * shortcuts, drive mode and the exit path. Each test resets the host and loads the sample library
 * first, then acts through real views or intents and reads the outcome from the MusicPlayer
 * singleton. Asynchronous results such as a song change or a pause are awaited with
 * TestHost.waitFor rather than read at once. Shortcut intents all go through launch(), which sets
 * the launcher activity as their target so the action string alone selects what it opens.
 */
package system;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import app.album.FragmentAlbumMusic;
import app.album.SearchFragment;
import app.dialog.WidgetTipsDialog;
import data.MusicManager;
import exit.ExitController;
import host.TestHost;
import host.Ui;
import music.mp3.audioplayer.R;
import player.MusicPlayer;
import provider.MusicWidgetSmall;
import service.PlaybackService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {
    /**
     * Shared by every test because intents and the widget and service shadows all need the same
     * application instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.library();
    }

    /**
     * setClass changes and returns the same intent, so callers keep their action and extras.
     */
    private ActivityShortcutLauncher launch(Intent intent) throws Exception {
        return Ui.open(ActivityShortcutLauncher.class, intent.setClass(app, ActivityShortcutLauncher.class));
    }

    private static String title() {
        return MusicPlayer.getInstance().getCurrentMusic().getTitle();
    }

    @Test
    public void widgetGalleryPinsOrTipsAndAPlacedWidgetDrivesThePlayer() throws Exception {
        ActivityWidget gallery = Ui.open(ActivityWidget.class, null);
        // Without pin support the 4×1 entry shows the tips dialog. Once the widget manager reports
        // pinning as supported, the 4×2 entry shows no dialog and only the success toast.
        Ui.tap(gallery, "Player 4×1");
        assertTrue(Ui.dialog(gallery) instanceof WidgetTipsDialog);
        Ui.dialog(gallery).dismiss();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.setRequestPinAppWidgetSupported(true);
        Ui.tap(gallery, "Player 4×2");
        assertNull(Ui.dialog(gallery));
        assertEquals(app.getString(R.string.dlg_add_widget_success), ShadowToast.getTextOfLatestToast());

        MusicPlayer.getInstance().playAt(MusicManager.getInstance().getMusicList(-1), 0);
        // createWidget inflates the given layout for a new widget id, and getViewFor returns that
        // view, so clicks on it reach the widget provider as on a home screen.
        View widget = widgets.getViewFor(widgets.createWidget(MusicWidgetSmall.class, R.layout.widget_player_small));
        TextView song = widget.findViewById(R.id.appwidget_title);
        TextView play = widget.findViewById(R.id.appwidget_play_pause);
        assertEquals(title(), song.getText().toString());
        String first = title();
        widget.findViewById(R.id.appwidget_next).performClick();
        // Waits until both the player has moved past the first song and the widget title has
        // caught up with it, since the widget updates after the player.
        TestHost.waitFor(() -> title().contentEquals(song.getText()) && !first.equals(title()));
        play.performClick();
        // The button text turning to "Play" shows that the widget reflects the paused state; the
        // player is checked as well.
        TestHost.waitFor(() -> "Play".contentEquals(play.getText()));
        assertFalse(MusicPlayer.getInstance().isPlaying());
    }

    @Test
    public void shortcutActionsAndPinnedSets() throws Exception {
        MusicPlayer.getInstance().playAt(MusicManager.getInstance().getMusicList(-1), 1);
        // Stopping after playing the second song leaves it as the saved current song, so after the
        // reset the play shortcut must resume that song and not the first.
        MusicPlayer.getInstance().stop();
        String saved = title();
        TestHost.reset();
        launch(new Intent("com.prisario.music.ACTION_PLAY"));
        TestHost.waitFor(() -> MusicPlayer.getInstance().isPlaying());
        assertEquals(saved, title());

        ActivityShortcutLauncher search = launch(new Intent("com.prisario.music.ACTION_SEARCH"));
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof SearchFragment);
        ActivityShortcutLauncher recent = launch(new Intent("com.prisario.music.ACTION_RECENT_ADDED"));
        // The recently-added shortcut opens the album-music fragment, and the list must show the
        // sample song "Alpha Song".
        assertTrue(recent.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof FragmentAlbumMusic);
        assertTrue(Ui.texts(recent).contains("Alpha Song"));

        MusicSet mine = MusicManager.getInstance().createPlaylist("Mine");
        MusicManager.getInstance().addMusicsToSet(MusicManager.getInstance().getMusicList(-1).subList(2, 3), mine);
        // A pinned set is addressed by "<id>:<name>" in extra_data. Once the playlist is removed,
        // the same intent makes the launcher finish and show the not-found toast instead of
        // opening an empty list.
        Intent pinned = new Intent(Intent.ACTION_VIEW).putExtra("extra_type", "music_set")
                .putExtra("extra_data", mine.getId() + ":Mine");
        ActivityShortcutLauncher set = launch(pinned);
        assertTrue(Ui.texts(set).contains("Mine"));
        assertFalse(set.isFinishing());
        MusicManager.getInstance().removeMusicSets(Collections.singletonList(mine));
        set = launch(pinned);
        assertTrue(set.isFinishing());
        assertEquals(app.getString(R.string.playlist_not_exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void driveModePlaysPausesAndSkipsThenExitStopsEverything() throws Exception {
        MainActivity main = Ui.open(MainActivity.class, null);
        MusicPlayer.getInstance().playAt(MusicManager.getInstance().getMusicList(-1), 0);
        // Paused before drive mode opens, so its first play click must start playback and select
        // the play button.
        MusicPlayer.getInstance().pause();
        ActivityDriveMode drive = Ui.open(ActivityDriveMode.class, null);
        String first = title();
        assertTrue(Ui.texts(drive).containsAll(Arrays.asList(first, MusicPlayer.getInstance().getCurrentMusic().getArtist())));
        Ui.click(drive, R.id.drive_mode_play);
        TestHost.waitFor(() -> MusicPlayer.getInstance().isPlaying() && drive.findViewById(R.id.drive_mode_play).isSelected());
        Ui.click(drive, R.id.drive_mode_next);
        assertTrue(Ui.texts(drive).contains(title()));
        assertFalse(first.equals(title()));
        // Previous must return exactly to the first song, and the next click on play pauses.
        Ui.click(drive, R.id.drive_mode_previous);
        assertEquals(first, title());
        Ui.click(drive, R.id.drive_mode_play);
        assertFalse(MusicPlayer.getInstance().isPlaying());

        // Playback is started again so the exit is seen to stop a playing player. The gift-wall
        // tap in between only expects its empty toast.
        Ui.click(drive, R.id.drive_mode_play);
        main.findViewById(R.id.sliding_menu_giftwall).performClick();
        assertEquals(app.getString(R.string.gift_wall_empty), ShadowToast.getTextOfLatestToast());
        new ExitController().exit();
        Ui.settle();
        assertFalse(MusicPlayer.getInstance().isPlaying());
        assertTrue(main.isFinishing() && drive.isFinishing());
        // The exit must finish both open activities and stop the playback service, which is seen
        // as the next stopped service recorded by the application shadow.
        assertEquals(PlaybackService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
