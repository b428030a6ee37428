/*
 * Runs the lyric features end to end in Robolectric with native graphics. play writes an .lrc
 * beside the songs, starts a song, opens MusicPlayActivity and turns to its lyric page; every test
 * calls it first because it fills the library, controller and player fields. Lyric lines are read
 * by drawing a view into a recording Canvas, which also leaves the current line's paint and left
 * edge in two static fields. Dialog fragments are found by polling the fragment tree, and the
 * desktop and status-bar lyric are read from windows added through the shadow window manager.
 */
package lyrics;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.*;

import com.prisario.music.activity.*;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.view.lyric.LyricView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.dialog.*;
import data.MusicManager;
import helper.SettingsManager;
import host.TestHost;
import music.mp3.audioplayer.R;
import player.MusicPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The lyric jobs as a user runs them: player pages, settings and offset, files, desktop and status-bar lyric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LyricJobsTest {
    private File library;
    /**
     * Kept so that grantOnReturn can take the player activity through its lifecycle steps.
     */
    private ActivityController<MusicPlayActivity> controller;
    private MusicPlayActivity player;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    /**
     * Creates missing parent folders and overwrites the file with the text's bytes in the default
     * charset, then returns the same path as a File.
     */
    static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), text.getBytes()).toFile();
    }

    /** Plays the song with Rock/one.lrc beside "First Light" and opens the player's lyric page. */
    private void play(String title) throws Exception {
        library = TestHost.library();
        // This is LRC: a title tag, "Hello one" at 0.5 s, and one "Twice" line with two time tags,
        // which the views show as two lines at 1.5 s and 2.5 s.
        write(new File(library, "Rock/one.lrc"), "[ti:First]\n[00:00.50]Hello one\n[00:01.50][00:02.50]Twice\n");
        List<Music> songs = MusicManager.getInstance().getMusicList(-1);
        // Starts the song with the matching title, with the whole list as the queue. If several
        // songs shared the title, the last one would win.
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getTitle().equals(title)) {
                MusicPlayer.getInstance().playAt(songs, i);
            }
        }
        TestHost.waitFor(() -> MusicPlayer.getInstance().isPlaying());
        // The activity is built only after playback is running, so it opens on the current song.
        controller = Robolectric.buildActivity(MusicPlayActivity.class).setup().visible();
        player = controller.get();
        idle(200);
        player.findViewById(R.id.play_pager_lyric).performClick();
        idle(200);
    }

    private View page() {
        // Searching from the grandparent of the lyric settings button limits the lookup to the
        // subtree that holds the player's lyric page.
        return ((View) player.findViewById(R.id.music_lyric_setting).getParent().getParent()).findViewById(R.id.music_play_lrc);
    }

    private static void ready(View lyricView) throws Exception {
        TestHost.waitFor(((LyricView) lyricView)::hasLyric);
    }

    private static void seek(int ms) {
        // The 250 ms idle lets the new position reach the lyric views before they are drawn.
        MusicPlayer.getInstance().seekTo(ms, false);
        idle(250);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The paint and left edge of the current line last drawn. */
    private static Paint paint;
    /**
     * shown sets both fields whenever it draws a line in the lyric colour. If a draw highlights no
     * line, they keep the values from an earlier call.
     */
    private static float left;

    /** The lines a lyric view draws; the current one, in the lyric colour, starts with "*". */
    private static String shown(View view) {
        // A line counts as current when its paint colour equals the stored lyric colour, so the
        // check follows whatever colour the settings chose.
        int highlight = SettingsManager.getInstance().getLyricTextColor();
        List<String> lines = new ArrayList<>();
        // The Canvas subclass records text instead of pixels; the bitmap gives the drawing a
        // surface the size of the view.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                lines.add(text);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint textPaint) {
                boolean current = textPaint.getColor() == highlight;
                lines.add((current ? "*" : "") + text.subSequence(start, end));
                if (current) {
                    paint = new Paint(textPaint);
                    left = x;
                }
            }
        });
        // Returns the list in toString form, for example [*Hello one, Twice, Twice] at 600 ms.
        return lines.toString();
    }

    private void waitPage(String lines) throws Exception {
        TestHost.waitFor(() -> shown(page()).equals(lines));
    }

    /** Opens the full lyric page from the player's lyric page. */
    private View full() throws Exception {
        // Tapping the lyric page opens the full lyric view. With no lyric loaded no full view
        // appears, as the first test checks.
        page().performClick();
        idle(100);
        View full = player.findViewById(R.id.full_lyric_view);
        ready(full);
        return full;
    }

    private static View dialog(FragmentActivity activity, Class<? extends DialogFragment> type) throws Exception {
        DialogFragment[] found = new DialogFragment[1];
        // Waits until a fragment of the given type exists and has created its dialog. Unlike
        // Ui.dialog, it does not require the dialog to be showing; a one-element array lets the
        // lambda keep the match.
        TestHost.waitFor(() -> (found[0] = find(activity.getSupportFragmentManager().getFragments(), type)) != null
                && found[0].getDialog() != null);
        return found[0].getDialog().getWindow().getDecorView();
    }

    private static DialogFragment find(List<Fragment> fragments, Class<?> type) {
        // Searches depth-first. A fragment that matches by type is returned before its children
        // are searched.
        for (Fragment fragment : fragments) {
            DialogFragment found = type.isInstance(fragment) ? (DialogFragment) fragment
                    : find(fragment.getChildFragmentManager().getFragments(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Touches the view at its right end. */
    private static void tap(View view) {
        // Sends DOWN then UP at x = width - 1, mid-height, with both event times zero, so a seek
        // bar is touched at its far right end.
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() - 1, view.getHeight() / 2f, 0));
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Unlike Ui.follow it does not settle first, so the caller's action must already have
        // started the activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    @Test
    public void playerPagesFollowPlaybackAndSayWhenThereIsNone() throws Exception {
        play("First Light");
        ready(page());
        // At 600 ms the 0.5 s line is current; at 1600 ms the first of the two Twice lines is
        // current.
        seek(600);
        assertEquals("[*Hello one, Twice, Twice]", shown(page()));
        seek(1600);
        assertEquals("[Hello one, *Twice, Twice]", shown(page()));
        View full = full();
        seek(1600);
        assertEquals("[Hello one, *Twice, Twice]", shown(full));
        player.findViewById(R.id.full_lyric_back).performClick();
        idle(300);

        // The next song has no .lrc, so the page reports none and tapping it opens no full view.
        MusicPlayer.getInstance().next();
        waitPage("[No lyrics]");
        page().performClick();
        idle(300);
        assertNull(player.findViewById(R.id.full_lyric_view));
    }

    @Test
    public void settingsAndOffsetApplyAndTheOffsetIsKeptForTheSong() throws Exception {
        play("First Light");
        player.findViewById(R.id.music_lyric_setting).performClick();
        View settings = dialog(player, LyricSettingDialog.class);
        // Touching the size bar at its right end gives a text size that the current line's paint
        // reports as 22.
        tap(settings.findViewById(R.id.lyric_seek_bar));
        tap(settings.findViewById(R.id.lyric_color_select));
        ViewGroup align = settings.findViewById(R.id.lyric_align_layout);
        // After the first and sixth children of the alignment row are clicked, the checks below
        // find a bold typeface (style 1 is Typeface.BOLD) and the current line drawn from x = 0.
        align.getChildAt(0).performClick();
        align.getChildAt(5).performClick();
        ready(page());
        seek(600);
        assertEquals("[*Hello one, Twice, Twice]", shown(page()));
        assertNotEquals(0xFF1E88E5, SettingsManager.getInstance().getLyricTextColor());
        assertEquals(22f, paint.getTextSize(), 0.01);
        assertEquals(1, paint.getTypeface().getStyle());
        assertEquals(0f, left, 0.01);

        settings.findViewById(R.id.lyric_adjust_settings).performClick();
        View adjust = dialog(player, LyricAdjustDialog.class);
        TextView title = adjust.findViewById(R.id.lyric_adjust_title);
        View forward = adjust.findViewById(R.id.lrc_time_forward);
        // Holds the forward button: DOWN stays pressed while the looper advances in 50 ms steps,
        // at most 40 of them (2 s), until the title shows +1.0s. UP then ends the hold.
        touch(forward, MotionEvent.ACTION_DOWN);
        for (int i = 0; i < 40 && !title.getText().toString().endsWith("+1.0s"); i++) {
            idle(50);
        }
        touch(forward, MotionEvent.ACTION_UP);
        idle(300);
        assertEquals("Lyric offset : +1.0s", title.getText().toString());
        seek(600);
        // With the +1.0 s offset, position 600 ms counts as 1600 ms, so the first Twice line (1.5
        // s) is current instead of Hello one.
        assertEquals("[Hello one, *Twice, Twice]", shown(page()));
        // The stored offset reaches 1000 only after time passes, so the test idles 1.6 s and then
        // polls the song list.
        idle(1600);
        TestHost.waitFor(() -> MusicManager.getInstance().getMusicList(-1).stream()
                .anyMatch(song -> song.getTitle().equals("First Light") && song.getLyricOffset() == 1000));
        View full = full();
        seek(600);
        assertEquals("[Hello one, *Twice, Twice]", shown(full));

        adjust.findViewById(R.id.lrc_time_undo).performClick();
        assertEquals("Lyric offset : No offset", title.getText().toString());
    }

    private View openSearch() throws Exception {
        player.findViewById(R.id.music_play_search).performClick();
        return dialog(player, LyricSearchDialog.class);
    }

    @Test
    public void searchUseWriteResetAndSearchOnline() throws Exception {
        play("Second Wind");
        // The file is written after playback began, and its name is not the song title alone. The
        // page still shows no lyrics, and only the search below finds the file.
        write(new File(library, "Rock/Second Wind (live).lrc"), "[00:00.20]Wind line\n");
        waitPage("[No lyrics]");
        View search = openSearch();
        TestHost.waitFor(() -> search.findViewById(R.id.dialog_button_search_edit).isShown());
        search.findViewById(R.id.dialog_button_ok).performClick();
        ActivityLyricList list = follow(player, ActivityLyricList.class);
        ListView files = list.findViewById(R.id.lyric_list_view);
        // Polls the list until it holds the one file. Choosing that file closes the list and loads
        // the lyric on the page.
        TestHost.waitFor(() -> files.getCount() == 1);
        files.performItemClick(files.getChildAt(0), 0, 0);
        assertTrue(list.isFinishing());
        waitPage("[*Wind line]");

        // Reset drops the loaded lyric, and the page goes back to none.
        openSearch().findViewById(R.id.lrc_search_reset).performClick();
        waitPage("[No lyrics]");

        View edit = openSearch().findViewById(R.id.dialog_button_search_edit);
        TestHost.waitFor(edit::isShown);
        edit.performClick();
        View editor = dialog(player, LrcEditDialog.class);
        EditText input = editor.findViewById(R.id.lrc_edit_input);
        // The editor opens with the found file's text even after the reset, and saving the edited
        // text makes it the page's lyric.
        TestHost.waitFor(() -> input.getText().toString().equals("[00:00.20]Wind line"));
        input.setText("[00:00.10]My own line");
        editor.findViewById(R.id.dialog_button_ok).performClick();
        waitPage("[*My own line]");

        View online = openSearch();
        ((EditText) online.findViewById(R.id.edittext)).setText("Windy");
        // Online search starts an activity whose URI ends with the query plus " lyrics", with the
        // space encoded as %20.
        online.findViewById(R.id.dialog_button_search_online).performClick();
        assertTrue(shadowOf(player).getNextStartedActivity().getDataString().endsWith("?q=Windy%20lyrics"));
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((LyricFile) list.getItemAtPosition(i)).getName().equals(name)) {
                return i;
            }
        }
        // Fails the test when no LyricFile with that name is listed.
        throw new AssertionError(name + " not listed");
    }

    private static AlertDialog longPress(Activity browser, ListView list, String name, int action) throws Exception {
        int at = position(list, name);
        // Calls the list's long-click listener directly and passes the position as the id too. The
        // dialog that the chosen action opens is read as the latest AlertDialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(at), at, at);
        dialog((FragmentActivity) browser, LyricFileDialog.class).findViewById(action).performClick();
        idle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void browsePickRenameAndDelete() throws Exception {
        play("Second Wind");
        File folder = new File(Environment.getExternalStorageDirectory(), "Lyrics");
        write(new File(folder, "Second Wind.lrc"), "[00:00.20]Browsed line\n");
        write(new File(folder, "Other.lrc"), "[00:00.20]Other line\n");
        ActivityLyricList.startLyricList(player, MusicPlayer.getInstance().getCurrentMusic());
        ActivityLyricList list = follow(player, ActivityLyricList.class);
        list.findViewById(R.id.lyric_list_browse).performClick();
        ActivityLrcBrowse browser = follow(list, ActivityLrcBrowse.class);
        ListView files = browser.findViewById(R.id.lrc_browser_list);
        int lyrics = position(files, "Lyrics");
        files.performItemClick(files.getChildAt(lyrics), lyrics, lyrics);

        // The new name is typed without an extension; the file then lists as Renamed.lrc, which
        // the delete step looks for.
        AlertDialog rename = longPress(browser, files, "Other.lrc", R.id.lyric_rename);
        ((EditText) ((ViewGroup) rename.findViewById(R.id.custom)).getChildAt(0)).setText("Renamed");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> "Renamed".equals(ShadowToast.getTextOfLatestToast()));

        longPress(browser, files, "Renamed.lrc", R.id.lyric_delete).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(folder, "Renamed.lrc").exists());
        // Deleting leaves one entry in the browser list, so index 0 below is Second Wind.lrc.
        assertEquals(1, files.getCount());

        files.performItemClick(files.getChildAt(0), 0, 0);
        // Picking a file finishes both the browser and the lyric list that started it.
        assertTrue(browser.isFinishing() && list.isFinishing());
        waitPage("[*Browsed line]");
    }

    private static TextView overlay() {
        // Scans the windows added through the window manager and returns the first one that is a
        // TextView, which is how these checks read the desktop and status-bar lyric. Returns null
        // when there is none.
        Object manager = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (window instanceof TextView) {
                return (TextView) window;
            }
        }
        return null;
    }

    private static String line() {
        return overlay() == null ? null : overlay().getText().toString();
    }

    /** The overlay permission is asked for and granted; back in the app the lyric shows the line. */
    private static void grantOnReturn(Activity activity, ActivityController<?> controller) throws Exception {
        // The permission screen must have been started for a result, and no overlay may show
        // before the permission is granted.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(overlay());
        ShadowSettings.setCanDrawOverlays(true);
        // These lifecycle steps play the return from the permission screen, so the activity sees
        // the granted permission.
        controller.pause().stop().restart().start().resume();
        // The wait skips the song title, which the overlay can show before a lyric line.
        TestHost.waitFor(() -> line() != null && !line().equals("First Light"));
        seek(600);
        assertEquals("Hello one", line());
    }

    @Test
    public void deskLyricShowsTheLineTakesSettingsAndTurnsOff() throws Exception {
        play("First Light");
        player.findViewById(R.id.music_lyric_setting).performClick();
        View settings = dialog(player, LyricSettingDialog.class);
        View desk = settings.findViewById(R.id.lyric_desk_select);
        desk.performClick();
        grantOnReturn(player, controller);
        assertTrue(desk.isSelected());
        tap(settings.findViewById(R.id.lyric_color_select));
        idle(300);
        // After the colour touch, the overlay's text colour matches the stored lyric colour.
        assertEquals(SettingsManager.getInstance().getLyricTextColor(), overlay().getCurrentTextColor());

        desk.performClick();
        assertFalse(desk.isSelected());
        assertNull(overlay());
    }

    @Test
    public void statusBarLyricFromSettingsShowsTheLineTakesSettingsAndTurnsOff() throws Exception {
        play("First Light");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        ViewGroup rows = settings.findViewById(R.id.setting_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.setting_item_title);
            // Rows are matched by their title text from the string resource. The loop does not
            // stop at a match, so every matching row is clicked.
            if (title != null && title.getText().toString().equals(settings.getString(R.string.txt_sbar_lyric))) {
                rows.getChildAt(i).performClick();
            }
        }
        ActivityController<ActivityStatusBarLyrics> screen = Robolectric.buildActivity(ActivityStatusBarLyrics.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible();
        View enable = screen.get().findViewById(R.id.preference_sbar_lyric_enable);
        View fontSize = screen.get().findViewById(R.id.sbar_lyric_font_size_seek);
        // The font-size bar stays disabled until the lyric is enabled.
        assertFalse(fontSize.isEnabled());
        enable.performClick();
        grantOnReturn(screen.get(), screen);
        assertTrue(enable.isSelected());
        float size = overlay().getTextSize();
        tap(fontSize);
        assertTrue(overlay().getTextSize() > size);
        com.prisario.music.view.SeekBar x = screen.get().findViewById(R.id.sbar_lyric_x_seek);
        int[] at = new int[2];
        x.getLocationInWindow(at);
        // The drag goes DOWN at a quarter of the bar's width, moves 60 px up, moves right by half
        // the width, and ends UP there at three quarters. Progress must rise by more than a
        // quarter of the maximum.
        float left = at[0] + x.getWidth() / 4f;
        float y = at[1] + x.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        screen.get().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, left, y, 0));
        int start = x.getProgress();
        screen.get().dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, left, y - 60, 0));
        screen.get().dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, left + x.getWidth() / 2f, y - 60, 0));
        screen.get().dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, left + x.getWidth() / 2f, y - 60, 0));
        assertTrue(x.getProgress() > start + x.getMax() / 4);

        enable.performClick();
        assertFalse(enable.isSelected());
        assertNull(overlay());
    }
}
