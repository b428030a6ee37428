/*
 * Drives the settings screen end to end and checks that each value it saves reaches the running
 * player, the drawer or the next start. Every test starts from TestHost.reset plus the sample
 * library. It then opens SettingActivity through open(), which must run before the dialog and rows
 * helpers because they read the settings field it sets. Dialogs are opened by tapping a row's
 * label, confirmed with their own button ids, and read back through rows(). rows() also restores
 * window focus, and the screen refreshes its values only then. Player effects are observed through
 * the ShadowMediaPlayer instances collected as the player creates them.
 */
package system;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.DialogFragment;

import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.musicplay.module.HeadsetPlugController;
import com.prisario.music.view.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.base.MusicObserver;
import app.dialog.ResumePlayDialog;
import app.dialog.ShuffleSettingDialog;
import data.MusicManager;
import helper.SettingsManager;
import host.TestHost;
import host.Ui;
import language.LanguageHelper;
import music.mp3.audioplayer.R;
import player.MusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by open(); the helpers below assume open() has already run in the current test.
     */
    private ActivityController<SettingActivity> controller;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        // reset comes before library so each test starts from the same empty state with a fresh
        // library, not one left by a previous test.
        TestHost.reset();
        TestHost.library();
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(SettingActivity.class).setup().visible();
        settings = controller.get();
        Ui.settle();
    }

    /** Opens the row's dialog. */
    private DialogFragment dialog(String row) throws Exception {
        Ui.tap(settings, row);
        return Ui.dialog(settings);
    }

    /** The dialog closed: the window has the focus again and the rows read their values. */
    private List<String> rows() throws Exception {
        Ui.settle();
        controller.windowFocusChanged(true);
        return Ui.texts(settings);
    }

    /**
     * Picks the player currently in STARTED state, since the player may create several
     * MediaPlayers, for example while fading between tracks. findFirst().get() throws
     * NoSuchElementException if none is playing.
     */
    private static ShadowMediaPlayer started(List<ShadowMediaPlayer> players) {
        return players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).findFirst().get();
    }

    @Test
    public void rowsShowTheirValuesAndTheDialogsSaveWhatThePlayerFollows() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on adds its shadow to players, which is how the test
        // reaches the player's volume and state without access to its fields.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Playback starts before the screens open so that later settings act on a live player
        // rather than only being stored.
        MusicPlayer.getInstance().playAt(MusicManager.getInstance().getMusicList(-1), 0);
        MainActivity drawer = Ui.open(MainActivity.class, null);
        open();
        // The drawer activity was opened first so the same instance can be checked after the
        // setting is toggled, without reopening it.
        Ui.tap(settings, "Show the hidden folders entry");
        assertEquals(View.GONE, drawer.findViewById(R.id.sliding_menu_hidden_folders).getVisibility());
        // Default values of the rows: playback mode, the two ReplayGain figures, shake
        // sensitivity, and the count of shuffle sources.
        assertTrue(rows().containsAll(Arrays.asList("Gapless", "+0.0 dB / +0.0 dB", "50%", "6 of 6")));

        DialogFragment gain = dialog("ReplayGain preamp");
        ((SeekBar) Ui.root(gain).findViewById(R.id.without_tag_seek)).setProgress(30);
        Ui.click(gain, R.id.dialog_button_ok);
        assertTrue(rows().contains("+0.0 dB / -6.0 dB"));
        assertEquals(0.5f, started(players).getLeftVolume(), 0.01f);

        // The minus button lowers sensitivity one step, 50% to 49%. The dialog is fetched again
        // for OK because the click result is not kept.
        Ui.click(dialog("Shake sensitivity"), R.id.shake_level_minus);
        Ui.click(Ui.dialog(settings), R.id.dialog_button_ok);
        assertTrue(rows().contains("49%"));

        Ui.tap(settings, "Pause when the headset is unplugged");
        // The first tap turns the option off, so the switch is no longer selected; the unplug
        // broadcast below (state 0) must then leave playback running.
        assertFalse(Ui.row(settings, "Pause when the headset is unplugged").findViewById(R.id.setting_item_switch).isSelected());
        HeadsetPlugController.getInstance().onReceive(settings, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue(MusicPlayer.getInstance().isPlaying());

        DialogFragment fade = dialog("Fade in and out");
        ((SeekBar) Ui.root(fade).findViewById(R.id.fade_duration_seek)).setProgress(2);
        Ui.click(fade, R.id.dialog_confirm);
        assertTrue(rows().contains("1 s"));
        ShadowMediaPlayer playing = started(players);
        MusicPlayer.getInstance().seekTo(0, true);
        MusicPlayer.getInstance().pause();
        // Right after pause() the underlying player is still STARTED while the fade-out runs, and
        // it reaches PAUSED only later; waitFor polls for that.
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        TestHost.waitFor(() -> playing.getState() == ShadowMediaPlayer.State.PAUSED);
        fade = dialog("Fade in and out");
        ((SeekBar) Ui.root(fade).findViewById(R.id.fade_duration_seek)).setProgress(0);
        Ui.click(fade, R.id.dialog_confirm);
        assertTrue(rows().contains("Gapless"));

        // Turns the resume prompt off, then a fresh start with a restored current song must show
        // no ResumePlayDialog. The wait on isValid makes sure restoration has finished before the
        // fragments are checked.
        Ui.tap(settings, "Ask to continue playing at start");
        TestHost.reset();
        MainActivity main = Ui.open(MainActivity.class, null);
        TestHost.waitFor(() -> MusicPlayer.getInstance().getCurrentMusic().isValid());
        Ui.settle();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ResumePlayDialog));
    }

    @Test
    public void shuffleSourcesAreWrittenOnlyWhenChangedAndShuffleAllFollowsThem() throws Exception {
        MusicSet mine = MusicManager.getInstance().createPlaylist("Mine");
        // -4 * 0 - 1 evaluates to -1, the same list argument used elsewhere; the playlist gets its
        // first two songs.
        MusicManager.getInstance().addMusicsToSet(MusicManager.getInstance().getMusicList(-4 * 0 - 1).subList(0, 2), mine);
        // Deselecting one source before the screen opens is why the row reads "5 of 6" below
        // instead of the default "6 of 6".
        SettingsManager.getInstance().setShuffleItemSelected(-6, false);
        List<Object> events = new ArrayList<>();
        // Counts only the shuffle-changed events, which is how the test tells whether the dialog
        // actually saved something.
        MusicPlayer.getInstance().getObservers().add(new MusicObserver() {
            @Override
            public void onEventReceived(Object event) {
                if (event instanceof ShuffleSettingDialog.ShuffleSettingChangedEvent) {
                    events.add(event);
                }
            }
        });
        open();
        DialogFragment dialog = dialog("Shuffle from");
        // Two taps on the same source leave the selection as it was, so OK must send no event and
        // the count stays "5 of 6".
        Ui.tap(dialog, "Tracks");
        Ui.tap(dialog, "Tracks");
        Ui.click(dialog, R.id.dialog_button_ok);
        assertEquals(0, events.size());
        assertTrue(rows().contains("5 of 6"));

        dialog = dialog("Shuffle from");
        // Four taps leave only one source selected, so the row reads "1 of 6". Exactly one event
        // is sent for the whole confirmation, not one per tap.
        for (String source : new String[]{"Tracks", "Albums", "Artists", "Genres"}) {
            Ui.tap(dialog, source);
        }
        Ui.click(dialog, R.id.dialog_button_ok);
        assertEquals(1, events.size());
        assertTrue(rows().contains("1 of 6"));
        assertTrue(SettingsManager.getInstance().isShuffleItemSelected(1));
        assertFalse(SettingsManager.getInstance().isShuffleItemSelected(-1));

        // The shuffle shortcut must then queue only the songs of the remaining source; the queue
        // is expected to equal the playlist's songs.
        Ui.open(ActivityShortcutLauncher.class, new Intent("com.prisario.music.ACTION_SHUFFLE")
                .setClass(RuntimeEnvironment.getApplication(), ActivityShortcutLauncher.class));
        TestHost.waitFor(() -> MusicPlayer.getInstance().isPlaying());
        assertEquals(MusicManager.getInstance().getMusicList(mine), MusicPlayer.getInstance().getMusicQueue(true));
    }

    /** The device language changes, as the system tells the application. */
    private static void deviceLanguage(Locale locale) {
        // Starts from a copy of the system configuration so only the locale differs. Passing it to
        // the application mimics what the system does when the device language changes.
        Configuration configuration = new Configuration(Resources.getSystem().getConfiguration());
        configuration.setLocale(locale);
        RuntimeEnvironment.getApplication().onConfigurationChanged(configuration);
    }

    @Test
    public void languageIsTheDeviceOnesOrEnglish() throws Exception {
        // The current locale is saved and restored in finally, so a failed assertion cannot leave
        // German active for later tests.
        Locale device = LanguageHelper.getCurrentLocale();
        try {
            deviceLanguage(Locale.GERMAN);
            open();
            assertEquals("de", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
            for (String choice : new String[]{"English", "Device language"}) {
                // Each round taps the row label the screen currently shows (the other choice) and
                // picks list item 1 for English or 0 for device language. The activity is re-read
                // from the controller because a language change can recreate it.
                Ui.tap(settings, choice.equals("English") ? "Device language" : "English");
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice.equals("English") ? 1 : 0, 0);
                Ui.settle();
                settings = controller.get();
                assertTrue(Ui.texts(settings).contains(choice));
                String language = choice.equals("English") ? "en" : "de";
                assertEquals(language, settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
                // A freshly opened settings screen must use the same language, showing the choice
                // is stored and not only applied to the current activity.
                assertEquals(language, Ui.open(SettingActivity.class, null).getResources().getConfiguration().getLocales().get(0).getLanguage());
            }
        } finally {
            deviceLanguage(device);
        }
    }
}
