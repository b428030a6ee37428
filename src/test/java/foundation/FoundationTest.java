/*
 * Checks shared helpers under Robolectric: event bus delivery, MusicSet equality, dialog data
 * surviving activity recreation and toasts raised from a worker thread. Each test starts from
 * TestHost.reset. Worker threads are joined before the main looper is idled, so anything they
 * posted is already waiting in the queue when the idle runs.
 */
package foundation;

import android.os.Looper;
import android.widget.TextView;

import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.binding.DialogData;
import app.dialog.CommonDialog;
import bus.EventBusManager;
import host.TestHost;
import music.mp3.audioplayer.R;
import observer.Subscribe;
import util.ToastUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    /**
     * Records each delivered string tagged with the thread it arrived on.
     */
    public static class Listener {
        final List<String> received = new ArrayList<>();

        @Subscribe
        public void onText(String text) {
            received.add(text + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@worker"));
        }
    }

    @Test
    public void busDeliversToSubscribeMethodsOfTheEventTypeOnTheMainThread() throws Exception {
        Listener listener = new Listener();
        EventBusManager bus = EventBusManager.getInstance();
        bus.register(listener);
        // Registering the same object twice must still deliver only once: the result is a single
        // a@main.
        bus.register(listener);
        Thread worker = new Thread(() -> {
            bus.post("a");
            // The Integer event reaches no method, since onText takes a String.
            bus.post(1);
        });
        worker.start();
        worker.join();
        // Nothing has arrived before the main looper runs, so a post from a worker only queues
        // delivery on the main thread.
        assertTrue(listener.received.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        bus.unregister(listener);
        // After unregister, the event b is not delivered.
        bus.post("b");
        assertEquals(Arrays.asList("a@main"), listener.received);
    }

    @Test
    public void setsEqualByIdAndNamedSetsAlsoByName() {
        MusicSet playlist = new MusicSet(1);
        playlist.setName("Road");
        // Sets with the same id 1 are equal even though only one has a name.
        assertTrue(Arrays.asList(new MusicSet(2), playlist).contains(new MusicSet(1)));
        MusicSet morning = new MusicSet(-5);
        morning.setName("Morning");
        MusicSet noon = new MusicSet(-5);
        noon.setName("Noon");
        MusicSet morningAgain = new MusicSet(-5);
        morningAgain.setName("Morning");
        // Sets with id -5 also compare names: different names are unequal, and the same name gives
        // equal sets with equal hash codes.
        assertFalse(morning.equals(noon));
        assertEquals(morning, morningAgain);
        assertEquals(morning.hashCode(), morningAgain.hashCode());
    }

    @Test
    public void dialogDataIsHandedToTheDialogAndAgainAfterRecreation() throws Exception {
        Music music = new Music();
        music.setTitle("Blue Hour");
        ActivityController<ScanMusicActivity> controller = Robolectric.buildActivity(ScanMusicActivity.class).setup();
        CommonDialog.newInstanceWithData(1, new DialogData().setMusic(music))
                .show(controller.get().getSupportFragmentManager(), "delete");
        // Two rounds: the first checks the dialog after it is shown and the second checks it after
        // recreation.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CommonDialog dialog = (CommonDialog) controller.get().getSupportFragmentManager().findFragmentByTag("delete");
            TextView message = dialog.getView().findViewById(R.id.dialog_message);
            assertEquals("Delete the song Blue Hour?", message.getText().toString());
            // The store lookup under that key is null in both rounds, so the data is not left
            // there once the dialog holds it.
            assertNull(util.ArgumentStore.get("BaseDialogBinding_DATA", false));
            controller.recreate();
        }
    }

    @Test
    public void toastFromAWorkerThreadShowsOnTheMainThread() throws Exception {
        Thread worker = new Thread(() -> ToastUtil.show(RuntimeEnvironment.getApplication(), R.string.list_is_empty));
        worker.start();
        worker.join();
        // No toast yet: the call from the worker only posts the toast to the main looper.
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());
    }
}
