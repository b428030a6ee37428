/*
 * Host set-up for the tests: Robolectric keeps one class loader for many tests, so the app's singletons
 * would outlive the Application they were made for; reset() drops them before each test. library()
 * fills the device's "media store" with a few tagged songs and scans them in, as the scan screen does.
 */
package host;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import data.MusicManager;

import static org.robolectric.Shadows.shadowOf;

public final class TestHost {
    private static final String[] SINGLETONS = {
            "bus.EventBusManager", "util.PolicyManager", "util.BackgroundExecutor", "provider.WidgetUpdater",
            "equalizer.EqualizerManager", "desklyric.DeskLyricManager", "app.model.AudioInfoReader",
            "app.theme.ThemeManager", "app.theme.ThemePreferences", "lyric.StatusBarLyricManager",
            "lyric.LyricManager", "data.MusicManager", "helper.SuggestionManager", "helper.ClickAnimator",
            "helper.SettingsManager", "service.ServiceManager", "volume.VolumeManager",
            "com.prisario.music.model.musicplay.module.HeadsetPlugController",
            "com.prisario.music.model.musicplay.module.AudioFocusManager",
            "com.prisario.music.model.musicplay.module.PlaybackController", "player.SleepTimerManager",
            "player.MusicPlayer", "player.ShakeManager", "ad.AdManager", "com.prisario.appwall.GiftManager"};

    private TestHost() {
    }

    /** Forgets every app singleton, so the next getInstance() builds it on this test's Application. */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Writes four songs (two albums of one artist in "Rock", one in "Jazz", one untagged genre in "Pop"), serves
     * them as the device's audio and scans them into the library. Returns the music folder.
     */
    public static File library() throws Exception {
        File dir = Files.createTempDirectory("music").toFile();
        AudioFiles.writeSong(new File(dir, "Rock"), "one.wav", "First Light", "The Band", "Morning", "Rock", 3);
        AudioFiles.writeSong(new File(dir, "Rock"), "two.wav", "Second Wind", "The Band", "Noon", "Rock", 4);
        AudioFiles.writeSong(new File(dir, "Jazz"), "three.wav", "Blue Hour", "Nina Keys", "Evening", "Jazz", 5);
        AudioFiles.writeSong(new File(dir, "Pop"), "four.wav", "Alpha Song", "Ada Lane", "Daylight", "Pop", 6);
        FolderMediaProvider.install(dir);
        MusicManager.getInstance().scanMedia(RuntimeEnvironment.getApplication());
        return dir;
    }

    /**
     * Runs the main looper (paused under Robolectric) until {@code done} holds, giving worker threads time;
     * fails after five seconds.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 5 s");
            }
            Thread.sleep(10);
        }
    }
}
