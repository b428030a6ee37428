/*
 * Exercises theme selection, picture themes, remote downloads, accent colours and night mode,
 * reading colours from drawn pixels instead of from stored fields. Each test starts from
 * TestHost.reset and a local HTTP server that serves one two-colour PNG for any path. The one
 * exception is paths containing "bg_005", which get 404, and every response can be held back by
 * the release latch. Screens are opened by building activities from the intents their predecessors
 * started. Tests that use remote themes must call useSkinServer() before the theme list loads, so
 * the list points at this server. Helpers such as tile, dialog and idle flush the main looper so
 * views and fragments exist when read.
 */
package themes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.crop.ImageCropActivity;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityThemeEdit;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.model.download.DownloadProgressView;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.view.ColorPickerView;
import com.prisario.music.view.SeekBar;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.download.DownloadListener;
import app.theme.ColorTheme;
import app.theme.ThemeManager;
import app.theme.ThemePreferences;
import download.DownloadManager;
import host.TestHost;
import music.mp3.audioplayer.R;
import theme.Theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesTest {
    /**
     * Set by openThemes or nightModeFromDrawer and read by later checks in the same test.
     */
    private MainActivity main;
    private ActivityTheme themes;
    private HttpServer server;
    /**
     * A count of zero makes await return at once, so responses are immediate unless downloadStates
     * swaps in a latch of one to hold them.
     */
    private CountDownLatch release = new CountDownLatch(0);

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // Both halves share one colour, so any pixel of a served theme image has that colour.
        byte[] png = png(Color.rgb(120, 80, 40), Color.rgb(120, 80, 40));
        // Port 0 lets the system choose a free port; the URLs built later read it back from
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = !exchange.getRequestURI().getPath().contains("bg_005");
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // For the 404 case, -1 tells HttpServer there is no body, and the empty write keeps
            // the handler on one code path before close.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            exchange.getResponseBody().write(found ? png : new byte[0]);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void chooseThemeRestylesScreensAndSurvivesRestart() throws Exception {
        RecyclerView list = openThemes();
        // Position 5 is the selected tile on a fresh start. After tapping tile 2, its check
        // becomes visible and the old one is hidden.
        assertEquals(View.VISIBLE, tile(list, 5, R.id.theme_check).getVisibility());
        tile(list, 2, R.id.theme_image).performClick();
        TestHost.waitFor(() -> "skin/res/bg_001.webp".equals(path()));
        assertEquals(View.VISIBLE, tile(list, 2, R.id.theme_check).getVisibility());
        assertEquals(View.INVISIBLE, tile(list, 5, R.id.theme_check).getVisibility());
        // The picture's top-left pixel is the reference colour. Both the main content background
        // and the themes screen's tagged background must draw it, so the theme reaches
        // already-open screens.
        int picture = ((PictureColorTheme) current()).getBitmap().getPixel(0, 0);
        assertEquals(picture, shownColour(content(main)));
        assertEquals(picture, shownColour(themes.getWindow().getDecorView().findViewWithTag("activityBackgroundColor")));

        TestHost.reset();
        // After a reset the saved path must come back and a newly built main screen must draw the
        // same colour.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("skin/res/bg_001.webp", path());
        assertEquals(picture, shownColour(content(restarted)));
    }

    @Test
    @Config(shadows = ShadowNoRenderScript.class)
    public void addEditAndDeletePictureTheme() throws Exception {
        RecyclerView list = openThemes();
        // The first tile starts an image picker for a result. The result is faked with a temporary
        // red-over-blue PNG, and the screen then starts the crop activity.
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(themes).getNextStartedActivityForResult();
        File picture = new File(Files.createTempDirectory("pic").toFile(), "pic.png");
        Files.write(picture.toPath(), png(Color.rgb(200, 40, 40), Color.rgb(30, 60, 200)));
        shadowOf(themes).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(themes).getNextStartedActivityForResult();
        // The crop activity is run for real from the intent the themes screen started. OK is
        // clicked only once enabled, and its result code and intent are handed back to the themes
        // screen by hand.
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        View ok = findText(cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok));
        TestHost.waitFor(ok::isEnabled);
        ok.performClick();
        TestHost.waitFor(cropper::isFinishing);
        shadowOf(themes).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        TestHost.waitFor(() -> current().getType() == PictureColorTheme.TYPE_LOCAL);
        // The new local theme is expected as the last adapter item and is checked as selected once
        // the list has settled.
        int added = list.getAdapter().getItemCount() - 1;
        idle();
        assertTrue(list.findViewHolderForAdapterPosition(added) != null);
        assertEquals(View.VISIBLE, tile(list, added, R.id.theme_check).getVisibility());
        int accent = current().getAccentColor();

        ((Toolbar) themes.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_edit, 0);
        ActivityThemeEdit editor = Robolectric.buildActivity(ActivityThemeEdit.class,
                shadowOf(themes).getNextStartedActivity()).setup().get();
        ((SeekBar) editor.findViewById(R.id.image_edit_alpha)).setProgress(128, true);
        ((SeekBar) editor.findViewById(R.id.image_edit_blur)).setProgress(20, true);
        editor.findViewById(R.id.crop_image_save).performClick();
        TestHost.waitFor(() -> ((PictureColorTheme) current()).getSize() == 20);
        PictureColorTheme edited = (PictureColorTheme) current();
        // Alpha 128 is expected to give a tint of 0x80000000 and blur 20 a size of 20, both in the
        // current theme and in the saved one.
        assertEquals(0x80000000, edited.getTintColor());
        assertEquals(accent, edited.getAccentColor());
        assertEquals(accent, edited.getDefaultAccentColor());
        Bitmap blurred = edited.getBitmap();
        // The centre row lies on the split between the top rgb(200,40,40) half and the bottom
        // rgb(30,60,200) half. Unblurred, either blue is 40 or red is 30, so both channels above
        // 80 proves the halves were mixed.
        int middle = blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2);
        assertTrue(Color.red(middle) > 80 && Color.blue(middle) > 80);
        assertEquals(20, ((PictureColorTheme) ThemePreferences.getInstance().getSavedTheme()).getSize());

        // Long-pressing the tile opens a dialog whose delete button removes the theme. Selection
        // then falls back to bg_000, the list loses one item and tile 1 is checked.
        tile(list, added, R.id.theme_image).performLongClick();
        idle();
        dialog(themes).getDialog().findViewById(R.id.skin_delete).performClick();
        TestHost.waitFor(() -> "skin/res/bg_000.webp".equals(path()));
        assertEquals(added, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tile(list, 1, R.id.theme_check).getVisibility());
    }

    @Test
    public void downloadRemoteTheme() throws Exception {
        useSkinServer();
        RecyclerView list = openThemes();
        // Tile 5 is downloaded from the local server and must reach state 3 with the success toast
        // before selecting it gives an HTTP picture theme.
        DownloadProgressView progress = (DownloadProgressView) tile(list, 5, R.id.theme_progress);
        assertEquals(0, progress.getState());
        progress.performClick();
        TestHost.waitFor(() -> progress.getState() == 3);
        assertEquals(themes.getString(R.string.download_succeed), ShadowToast.getTextOfLatestToast());
        tile(list, 5, R.id.theme_image).performClick();
        TestHost.waitFor(() -> current().getType() == PictureColorTheme.TYPE_HTTP);

        // Tile 6 is expected to ask for the bg_005 path, so the server answers 404 and the view
        // returns to state 0 with the failure toast.
        DownloadProgressView failing = (DownloadProgressView) tile(list, 6, R.id.theme_progress);
        failing.performClick();
        TestHost.waitFor(() -> themes.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, failing.getState());
    }

    @Test
    public void accentFromPaletteAndPicker() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView palette = openAccentDialog(settings).getDialog().findViewById(R.id.accent_color_recycler);
        // Palette item 3 is picked and confirmed, so the accent must equal THEME_COLORS[3].
        // Reopening must show item 3 marked as selected.
        palette.getChildAt(3).findViewById(R.id.accent_color_image).performClick();
        dialog(settings).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertEquals(ThemeManager.THEME_COLORS[3], current().getAccentColor());

        DialogFragment accent = openAccentDialog(settings);
        palette = accent.getDialog().findViewById(R.id.accent_color_recycler);
        assertEquals(View.VISIBLE, palette.getChildAt(3).findViewById(R.id.accent_color_select).getVisibility());
        // The item at index THEME_COLORS.length comes after the fixed colours and reveals the
        // colour picker.
        palette.getChildAt(ThemeManager.THEME_COLORS.length).findViewById(R.id.accent_color_image).performClick();
        idle();
        ColorPickerView picker = accent.getDialog().findViewById(R.id.accent_color_picker);
        // Two touches set the start point, and the last move goes past the right and top edges of
        // the picker. After OK the accent is expected to be Color.RED, and to survive a reset.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() - 1, 0);
        touch(picker, MotionEvent.ACTION_DOWN, 1, 1);
        touch(picker, MotionEvent.ACTION_MOVE, picker.getWidth(), -50);
        accent.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertEquals(Color.RED, current().getAccentColor());
        TestHost.reset();
        assertEquals(Color.RED, current().getAccentColor());

        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        accent = openAccentDialog(settings);
        View defaultText = accent.getDialog().findViewById(R.id.accent_color_default_text);
        // The default-text option starts unselected because a custom accent is set. Choosing it
        // must restore the default theme's accent.
        assertFalse(defaultText.isSelected());
        defaultText.performClick();
        accent.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertEquals(ThemeManager.createDefaultTheme().getAccentColor(), current().getAccentColor());
    }

    @Test
    public void nightModeFromDrawer() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView label = main.findViewById(R.id.sliding_menu_theme_def);
        // The first tap switches to the default theme with the day-mode label and the default
        // background; the second switches back with a white background.
        main.findViewById(R.id.sliding_menu_night_mode).performClick();
        idle();
        assertTrue(ThemeManager.getInstance().isUsingDefault());
        assertEquals(main.getString(R.string.day_mode), label.getText().toString());
        assertEquals(ThemeManager.defaultTheme.getBackgroundColor(), ((ColorDrawable) content(main).getBackground()).getColor());
        main.findViewById(R.id.sliding_menu_night_mode).performClick();
        idle();
        assertFalse(ThemeManager.getInstance().isUsingDefault());
        assertEquals(main.getString(R.string.night_mode), label.getText().toString());
        assertEquals(Color.WHITE, ((ColorDrawable) content(main).getBackground()).getColor());
    }

    @Test
    public void themeListOrderSavedColourAndRemoval() {
        // A fresh list holds five ids. Two picture themes are then added, the first applied, and
        // the second removed through a newly created equal theme. Afterwards the list holds eight
        // ids, with the applied picture theme last at index 7.
        assertEquals(Arrays.asList(100, 101, 102, 103, 0), ids(ThemeManager.getAllThemes()));
        useSkinServer();
        PictureColorTheme a = ThemeManager.createImageTheme("/p/a.png");
        ThemeManager.addCustomTheme(a);
        ThemeManager.addCustomTheme(ThemeManager.createImageTheme("/p/b.png"));
        ThemeManager.getInstance().applyTheme(a);
        ThemeManager.getInstance().removeCustomTheme(ThemeManager.createImageTheme("/p/b.png"));
        ThemeManager.getInstance().setThemeAccent(0xFF123456);
        List<ColorTheme> all = ThemeManager.getAllThemes();
        assertEquals(Arrays.asList(100, 101, 102, 103, 104, 105, 0, -1), ids(all));
        assertEquals(a, all.get(7));
        assertEquals(a, current());
        // Index 4 is expected to be a remote theme whose URL comes from the local server set just
        // above.
        assertTrue(((PictureColorTheme) all.get(4)).getImagePath().startsWith("http://127.0.0.1:"));
        for (ColorTheme theme : all) {
            // Setting the accent once must change the default colour of every theme in the list,
            // not only the current one.
            assertEquals(0xFF123456, theme.getDefaultColor());
        }
    }

    @Test
    public void downloadStates() throws Exception {
        // Holding responses keeps /a in progress long enough to check the states while it is still
        // running.
        release = new CountDownLatch(1);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<String> events = new ArrayList<>();
        DownloadListener listener = new DownloadListener() {
            public void onDownloadStarted(String url) {
                events.add("start");
            }

            public void onDownloadProgress(String url, long current, long total) {
            }

            public void onDownloadFinished(String url, int result) {
                events.add("end" + result);
            }
        };
        assertEquals(0, DownloadManager.getState(base + "/a"));
        DownloadManager.download(base + "/a", listener);
        TestHost.waitFor(() -> DownloadManager.getState(base + "/a") == 2);
        // A repeat request for /a while it runs adds no event, and /bg_005 sits at state 1 until
        // /a finishes. The four events after release are therefore start and end0 for /a, then
        // start and end1 for the 404 of /bg_005.
        DownloadManager.download(base + "/a", listener);
        DownloadManager.download(base + "/bg_005", listener);
        assertEquals(1, DownloadManager.getState(base + "/bg_005"));
        release.countDown();
        TestHost.waitFor(() -> events.size() == 4);
        assertEquals(3, DownloadManager.getState(base + "/a"));
        assertEquals(0, DownloadManager.getState(base + "/bg_005"));
        // With the server stopped, /a is already at state 3 and ends at once with end0 and no
        // start, while /c starts and ends with end2, giving seven events in all.
        server.stop(0);
        DownloadManager.download(base + "/a", listener);
        DownloadManager.download(base + "/c", listener);
        TestHost.waitFor(() -> events.size() == 7);
        assertEquals(Arrays.asList("start", "end0", "start", "end1", "end0", "start", "end2"), events);
    }

    private RecyclerView openThemes() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.sliding_menu_theme).performClick();
        themes = Robolectric.buildActivity(ActivityTheme.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = themes.findViewById(R.id.recyclerview);
        // Waiting for more than one child means the adapter has bound more than the first tile
        // before tests read positions.
        TestHost.waitFor(() -> list.getChildCount() > 1);
        return list;
    }

    private DialogFragment openAccentDialog(SettingActivity settings) {
        View row = findText(settings.getWindow().getDecorView(), settings.getString(R.string.txt_accent_color));
        // The label itself is not clickable, so the walk goes up through parents until one has a
        // click listener; a row without any would end in a ClassCastException at the root.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
        return dialog(settings);
    }

    private void useSkinServer() {
        // commit writes synchronously, so the theme list loaded right after already sees the
        // server address.
        RuntimeEnvironment.getApplication().getSharedPreferences("theme", 0).edit()
                .putString("skin_server", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    private static View tile(RecyclerView list, int position, int id) {
        // Scrolling and then idling lets the RecyclerView lay out and bind that position;
        // otherwise findViewHolderForAdapterPosition returns null and the call throws.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int shownColour(View view) {
        // Draws the view's background into a 20 by 20 bitmap and reads the centre pixel. This
        // works for bitmap and colour drawables alike, unlike casting to ColorDrawable.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        view.getBackground().setBounds(0, 0, 20, 20);
        view.getBackground().draw(new Canvas(bitmap));
        return bitmap.getPixel(10, 10);
    }

    private static View content(MainActivity activity) {
        // The parent of the fragment container is the view that carries the themed background.
        return (View) activity.findViewById(R.id.main_fragment_container).getParent();
    }

    private static Theme current() {
        return ThemeManager.getInstance().getCurrentTheme();
    }

    private static String path() {
        // Returns null for themes without a picture, so comparisons with an expected path simply
        // fail instead of throwing.
        return current() instanceof PictureColorTheme ? ((PictureColorTheme) current()).getImagePath() : null;
    }

    private static List<Integer> ids(List<ColorTheme> list) {
        List<Integer> ids = new ArrayList<>();
        for (ColorTheme theme : list) {
            ids.add(theme.getThemeId());
        }
        return ids;
    }

    private static byte[] png(int top, int bottom) {
        // 300 by 400 pixels: rows 0 to 199 keep the top colour from eraseColor and rows 200 to 399
        // are painted with the bottom one.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(top);
        for (int y = 200; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, bottom);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void touch(View view, int action, float x, float y) {
        // Uses downTime 0 and the current uptime, with no pointer metadata; the event is
        // dispatched straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        // Returns the first DialogFragment in fragment order, or null when none is attached;
        // callers assume only one dialog is open.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        // Depth first, returning the first TextView whose text equals the string exactly, or null
        // if none matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
