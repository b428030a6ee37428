/*
 * Hides a folder through the hidden-folders screens. It then checks that the folder and its songs
 * leave the main folder and track tabs and the directory screen, that other folders still open,
 * and that toggling the folder again brings it back.
 */
package library;

import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityHiddenFoldersAdd;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityPlayListMusic;
import com.prisario.music.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.TestHost;
import host.Ui;
import music.mp3.audioplayer.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HiddenFoldersTest {
    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.library();
    }

    /**
     * Opens the add screen, taps the folder and saves. Tapping a folder that is already hidden
     * unhides it, which the second call in the test relies on.
     */
    private static void toggle(ActivityHiddenFolders hidden, String folder) throws Exception {
        Ui.menu(hidden, R.id.menu_add);
        ActivityHiddenFoldersAdd add = Ui.follow(hidden, ActivityHiddenFoldersAdd.class);
        Ui.tap(add, folder);
        Ui.menu(add, R.id.menu_save);
    }

    @Test
    public void hiddenFolderLeavesTheListsUntilShownAgainAndTheDirectoryOpensFolders() throws Exception {
        MainActivity main = Ui.open(MainActivity.class, null);
        Ui.tap(main, "Folders");
        Ui.tap(main, "Hidden folders");
        ActivityHiddenFolders hidden = Ui.follow(main, ActivityHiddenFolders.class);
        toggle(hidden, "Jazz");
        assertTrue(Ui.texts(hidden).contains("Jazz"));
        // The main activity, still alive below, shows the change without being reopened.
        assertFalse(Ui.texts(main).contains("Jazz"));
        Ui.tap(main, "Tracks");
        assertFalse(Ui.texts(main).contains("Blue Hour"));

        Ui.tap(main, "Folders");
        Ui.tap(main, "Directory");
        ActivityMusicDirectory directory = Ui.follow(main, ActivityMusicDirectory.class);
        assertFalse(Ui.texts(directory).contains("Jazz"));
        Ui.tap(directory, "Rock");
        assertTrue(Ui.texts(Ui.follow(directory, ActivityPlayListMusic.class)).contains("Second Wind"));

        // Reuses the hidden-folders screen opened earlier; its menu still starts the add screen.
        toggle(hidden, "Jazz");
        assertTrue(Ui.texts(hidden).contains("No hidden folders"));
        Ui.tap(main, "Folders");
        assertTrue(Ui.texts(main).contains("Jazz"));
    }
}
