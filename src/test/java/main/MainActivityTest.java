/*
 * UI tests of MainActivity under Robolectric covering the library tabs, the view and sort popup,
 * playback from the list and from the control bar, the drawer rows and the resume-play dialog.
 * start builds the activity and stores it in the activity field that every helper reads, so each
 * test calls start first. page switches the pager to a tab and returns the view of LocalFragment's
 * current child. texts flattens the visible text of a view tree so waits and asserts can search
 * it. The MusicPlayer and SleepTimerManager singletons outlive each activity, which is how
 * playback state carries across restarts within a test.
 */
package main;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.album.LocalFragment;
import app.dialog.ResumePlayDialog;
import data.MusicManager;
import host.AudioFiles;
import host.FolderMediaProvider;
import host.TestHost;
import music.mp3.audioplayer.R;
import player.MusicPlayer;
import player.SleepTimerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced on every start, so after a restart the helpers act on the new activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    private ActivityController<MainActivity> start() throws Exception {
        // setup() drives the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Pages load asynchronously, so this waits for the current tab's page to exist. Passing
        // the current item means page() re-selects the same tab.
        TestHost.waitFor(() -> page(((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem()) != null);
        return controller;
    }

    private View page(int tab) {
        ((ViewPager2) activity.findViewById(R.id.pager)).setCurrentItem(tab, false);
        Fragment page = ((LocalFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_container)).getCurrentChildFragment();
        // The child fragment or its view may not exist yet, and null lets callers keep polling.
        return page == null ? null : page.getView();
    }

    /** The tab's page once it shows the text. */
    private View showPage(int tab, String text) throws Exception {
        // page(tab) is called on every poll, so the tab is re-selected until its page shows the
        // text.
        TestHost.waitFor(() -> page(tab) != null && texts(page(tab)).contains(text));
        return page(tab);
    }

    /**
     * Grid mode is detected by the layout manager type of the page's list.
     */
    private boolean isGrid(int tab) {
        return ((RecyclerView) page(tab).findViewById(R.id.recyclerview)).getLayoutManager() instanceof GridLayoutManager;
    }

    /**
     * Depth-first walk that appends each visible TextView's text followed by "|". A hidden view
     * returns "" and stops the walk, so text under invisible or gone parents never appears.
     * Adjacent TextViews therefore read as, for example, "Alpha Song|Ada Lane|".
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String out = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += texts(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }

    /** Clicks the row (a list item or popup entry) that shows the text. */
    private static void click(View group, String text) {
        // Only direct children are searched, with a substring match, so the first child containing
        // the text is clicked.
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
            if (texts(((ViewGroup) group).getChildAt(i)).contains(text)) {
                ((ViewGroup) group).getChildAt(i).performClick();
                return;
            }
        }
        // The failure message lists everything that was shown, to make a miss easy to diagnose.
        throw new AssertionError(text + " not in " + texts(group));
    }

    private void clickMenuItem(String title) {
        activity.findViewById(R.id.menu_more).performClick();
        // The overflow button opens a popup window, whose entries are read from the latest popup
        // the application shadow recorded.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), title);
    }

    private String started() {
        // getNextStartedActivity consumes the recorded intent, so successive calls return
        // successive starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents reduce to the simple class name, because the regex strips everything up
        // to the last dot. Intents without a component return their action instead, such as
        // ACTION_VIEW.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void emptyLibraryOffersScanOnEveryListAndTheScanFillsIt() throws Exception {
        File dir = Files.createTempDirectory("music").toFile();
        // A single song is written to a temporary folder, and FolderMediaProvider serves that
        // folder. Nothing has been scanned yet, so every list starts empty.
        AudioFiles.writeSong(dir, "a.wav", "Only Song", "Solo", "One", "Pop", 3);
        FolderMediaProvider.install(dir);
        start();
        // Tabs 0 to 4 each show the rescan prompt, and its button starts the scan screen.
        for (int tab = 0; tab < 5; tab++) {
            showPage(tab, activity.getString(R.string.rescan_library)).findViewById(R.id.empty_view_button).performClick();
            assertEquals("ScanMusicActivity", started());
        }
        // Tab 5 shows the "Directory" and "Hidden folders" texts rather than the rescan prompt.
        assertTrue(texts(showPage(5, "Directory")).contains("Hidden folders"));
        // started() only returns the screen's name, so the scan screen is built directly here.
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        TestHost.waitFor(() -> texts(scan.getWindow().getDecorView()).contains("1 songs found"));
        // After the scan, the tracks tab lists the song with its artist, and the album on tab 2
        // shows a count of 1.
        assertTrue(texts(showPage(1, "Only Song")).contains("Solo"));
        assertTrue(texts(showPage(2, "One")).contains("1"));
    }

    @Test
    public void scannedLibraryShowsEveryTabWithCountsAndIndexBar() throws Exception {
        TestHost.library();
        start();
        View tracks = showPage(1, "Second Wind");
        assertTrue(texts(tracks).contains("Alpha Song|Ada Lane"));
        // The tracks tab shows its index bar once the library holds songs.
        assertEquals(View.VISIBLE, tracks.findViewById(R.id.recyclerview_index).getVisibility());
        assertTrue(texts(showPage(2, "Morning")).contains("Evening"));
        assertTrue(texts(showPage(3, "The Band")).contains("2"));
        assertTrue(texts(showPage(4, "Rock")).contains("Jazz"));
        assertTrue(texts(showPage(5, "Pop")).contains("Directory"));
    }

    @Test
    public void tabIsRememberedAndSetTabsSwitchToGridAndSortFromThePopup() throws Exception {
        TestHost.library();
        // The first run records the tab, the grid mode and the sort order. It is then destroyed so
        // the second run has to restore them.
        ActivityController<MainActivity> first = start();
        showPage(3, "Nina Keys");
        clickMenuItem(activity.getString(R.string.base_view_grid));
        TestHost.waitFor(() -> isGrid(3));
        clickMenuItem(activity.getString(R.string.base_sort_count));
        // Sorting by count puts "The Band" ahead of "Ada Lane".
        TestHost.waitFor(() -> texts(page(3)).indexOf("The Band") < texts(page(3)).indexOf("Ada Lane"));
        first.pause().stop().destroy();

        start();
        // The pager reopens on the tab that was last shown.
        assertEquals(3, ((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem());
        showPage(3, "Nina Keys");
        assertTrue(isGrid(3));
        showPage(2, "Morning");
        // Tab 2 stays a list, so the grid setting applies only to the tab where it was chosen.
        assertFalse(isGrid(2));
    }

    @Test
    public void tappingASongPlaysItAndTheMiniPlayerAndControlBarDriveIt() throws Exception {
        TestHost.library();
        start();
        // The singleton player is read directly to confirm that each UI action reached playback.
        MusicPlayer player = MusicPlayer.getInstance();
        click(showPage(1, "Blue Hour").findViewById(R.id.recyclerview), "Blue Hour");
        TextView title = activity.findViewById(R.id.main_control_title);
        // All three must agree: the player is playing, the control bar title shows the song and
        // the mini player pager shows it too.
        TestHost.waitFor(() -> player.isPlaying() && "Blue Hour".contentEquals(title.getText())
                && texts(activity.findViewById(R.id.main_control_pager)).contains("Blue Hour"));

        activity.findViewById(R.id.main_play_pause).performClick();
        // main_play_pause pauses, and the control bar's play button mirrors the player through its
        // selected state.
        TestHost.waitFor(() -> !player.isPlaying() && !activity.findViewById(R.id.main_control_play_pause).isSelected());
        activity.findViewById(R.id.main_control_play_pause).performClick();
        ((SeekBar) activity.findViewById(R.id.main_control_progress)).setProgress(2000, true);
        TestHost.waitFor(() -> player.isPlaying() && player.getCurrentPosition() >= 2000);
        activity.findViewById(R.id.main_control_favorite).performClick();
        // Favorite is checked on both the song object and the button's selected state.
        TestHost.waitFor(() -> player.getCurrentMusic().isFavorite() && activity.findViewById(R.id.main_control_favorite).isSelected());

        activity.findViewById(R.id.main_control_next).performClick();
        // Next moves to another song, and the control bar title follows the player.
        TestHost.waitFor(() -> !"Blue Hour".equals(player.getCurrentMusic().getTitle())
                && title.getText().toString().equals(player.getCurrentMusic().getTitle()));
        activity.findViewById(R.id.main_control_previous).performClick();
        TestHost.waitFor(() -> "Blue Hour".equals(player.getCurrentMusic().getTitle()));

        LoopViewPager pager = activity.findViewById(R.id.main_control_pager);
        pager.beginFakeDrag();
        // Dragging left by 70% of the pager's width is enough to settle on the neighbouring page,
        // which changes the song.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        TestHost.waitFor(() -> !"Blue Hour".equals(player.getCurrentMusic().getTitle()));
    }

    private void waitForDrawer(boolean open) throws Exception {
        TestHost.waitFor(() -> {
            // computeScroll is called on each poll so the drawer's settling scroll keeps advancing
            // until it reaches the wanted state.
            activity.getDrawerLayout().computeScroll();
            return activity.getDrawerLayout().isDrawerOpen(GravityCompat.START) == open;
        });
    }

    @Test
    public void drawerShowsTheSongAndEachRowOpensItsScreenOrToggles() throws Exception {
        TestHost.library();
        start();
        // Playback is started first so the drawer header has a song name to show.
        click(showPage(1, "Blue Hour").findViewById(R.id.recyclerview), "Blue Hour");
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is clicked, and the wait below only checks that the
        // drawer ends up open.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        waitForDrawer(true);
        TestHost.waitFor(() -> "Blue Hour".contentEquals(((TextView) activity.findViewById(R.id.sliddingmenu_name)).getText()));

        // This array and screens are parallel: the row at index i must start the screen or action
        // at index i. The last row starts an implicit VIEW intent, not an activity class.
        int[] rows = {R.id.sliding_menu_playlist, R.id.sliding_menu_queue, R.id.sliding_menu_equalizer,
                R.id.sliding_menu_drive_mode, R.id.sliding_menu_sleep, R.id.sliding_menu_scan, R.id.sliding_menu_theme,
                R.id.sliding_menu_setting, R.id.sliding_menu_widget, R.id.sliding_menu_hidden_folders, R.id.sliding_menu_rate_for_us};
        String[] screens = {"ActivityPlayList", "ActivityQueue", "ActivityEqualizer", "ActivityDriveMode", "ActivitySleep",
                "ScanMusicActivity", "ActivityTheme", "SettingActivity", "ActivityWidget", "ActivityHiddenFolders", Intent.ACTION_VIEW};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i], started());
        }

        // Each pair holds a clickable row and the label that must change when the row is clicked.
        int[][] toggles = {{R.id.sliding_menu_mode, R.id.sliding_menu_mode_text}, {R.id.sliding_menu_night_mode, R.id.sliding_menu_theme_def}};
        for (int[] toggle : toggles) {
            // The label is captured before the click, and the wait then runs until the text
            // differs from it.
            String before = ((TextView) activity.findViewById(toggle[1])).getText().toString();
            activity.findViewById(toggle[0]).performClick();
            TestHost.waitFor(() -> !before.contentEquals(((TextView) activity.findViewById(toggle[1])).getText()));
        }
        // The library row closes the drawer.
        activity.findViewById(R.id.sliding_menu_library).performClick();
        waitForDrawer(false);
        SleepTimerManager.getInstance().start(activity, 10, TimeUnit.MINUTES, null);
        TestHost.waitFor(() -> ((TextView) activity.findViewById(R.id.sliding_menu_sleep_surplus_time)).getText()
                .toString().matches("10:00|09:5\\d"));

        activity.findViewById(R.id.sliding_menu_quit).performClick();
        // Quitting asks for confirmation. The positive button must finish the activity and stop
        // playback.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> activity.isFinishing() && !MusicPlayer.getInstance().isPlaying());
    }

    /**
     * Only a dialog whose view exists counts, so a dialog that was added but not yet shown or
     * already torn down reads as null.
     */
    private ResumePlayDialog resumeDialog() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ResumePlayDialog && fragment.getView() != null) {
                return (ResumePlayDialog) fragment;
            }
        }
        return null;
    }

    /**
     * Requires playback to be running. The song is paused, the activity destroyed, the host reset
     * and a new activity started. The wait ends only when a valid current song has been restored.
     */
    private ActivityController<MainActivity> restartPaused(ActivityController<MainActivity> run) throws Exception {
        TestHost.waitFor(() -> MusicPlayer.getInstance().isPlaying());
        MusicPlayer.getInstance().togglePlay();
        run.pause().stop().destroy();
        TestHost.reset();
        run = start();
        TestHost.waitFor(() -> MusicPlayer.getInstance().getCurrentMusic().isValid());
        return run;
    }

    @Test
    public void restoredSongIsOfferedAtStartUntilTheBoxIsTicked() throws Exception {
        TestHost.library();
        ActivityController<MainActivity> run = start();
        // Plays index 1 of the full song list, and the last assert checks that this index survives
        // the restarts.
        MusicPlayer.getInstance().playAt(MusicManager.getInstance().getMusicList(-1), 1);
        run = restartPaused(run);
        TestHost.waitFor(() -> resumeDialog() != null);
        // OK resumes playback, which the next restartPaused call needs.
        resumeDialog().getView().findViewById(R.id.dialog_button_ok).performClick();
        run = restartPaused(run);
        TestHost.waitFor(() -> resumeDialog() != null);
        // The extra row is tapped before cancelling. Cancel does not resume playback, so the next
        // line starts it again, because restartPaused waits for playback.
        resumeDialog().getView().findViewById(R.id.dialog_extra_layout).performClick();
        resumeDialog().getView().findViewById(R.id.dialog_button_cancel).performClick();
        MusicPlayer.getInstance().togglePlay();
        restartPaused(run);
        // An always-true wait is used only to let pending work run before asserting that no dialog
        // appeared.
        TestHost.waitFor(() -> true);
        assertNull(resumeDialog());
        assertEquals(1, MusicPlayer.getInstance().getCurrentIndex());
    }
}
