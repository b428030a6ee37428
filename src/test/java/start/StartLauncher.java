/*
 * Starts the main screen inside a simulated Android host, so it can be seen without a device. It
 * grants the storage, audio-media and recording permissions first and optionally fills the music
 * library. It then builds MainActivity through its whole lifecycle and lets two seconds of
 * simulated main-thread time pass. Only then does it read the window: texts first, then a forced
 * 1080 by 1920 layout that is drawn into the saved picture. Reading texts before the forced layout
 * means they reflect whatever size the host gave the window.
 */
package start;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import data.MusicManager;
import host.FolderMediaProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the program in Robolectric, its host here. With -Dmusic.dir=FOLDER the
 * audio files of that folder are first scanned into the library through the replacement media provider.
 * Prints the visible texts of the main screen and saves a picture of it to target/start.png.
 * Kept out of the plain test run (pom.xml excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before anything scans or opens screens, so permission checks made during the
        // scan or in onCreate already pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
        String dir = System.getProperty("music.dir");
        // An unset or empty property skips scanning entirely, and the screen then opens on
        // whatever library the host starts with.
        if (dir != null && !dir.isEmpty()) {
            FolderMediaProvider.install(new File(dir));
            System.out.println("Scanned " + MusicManager.getInstance().scanMedia(app) + " songs from " + dir);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        // Twenty idle steps of 100 ms advance the main looper by 2 s of fake time. This runs
        // delayed posts such as loaders and animations that a single idle() would leave pending.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        View root = controller.get().getWindow().getDecorView();
        System.out.println("== visible texts ==");
        printTexts(root);
        // EXACTLY specs pin the decor view to 1080 by 1920 whatever size the simulated window had,
        // so the bitmap created from getWidth and getHeight below is never zero-sized.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // FileOutputStream cannot create missing folders, so target/ is made first; mkdirs simply
        // returns false if it already exists.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first, parent before children, printing each non-empty TextView text in
     * drawing order. isShown is false when the view or any ancestor is not VISIBLE, so a hidden
     * container cuts off its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
