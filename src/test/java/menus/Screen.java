/*
 * Static helpers that drive screens by their shown text, for the menu tests. open builds an
 * activity through setup and visible, and tap clicks the row found by Ui.row. Both then call idle
 * so the effects of the step are in place before the next one. choose climbs from a text to its
 * list row and opens that row's menu. dialog returns the latest shown DialogFragment, which tap
 * then targets. pickArtwork plays both sides of the gallery and crop round trip through the
 * activity shadow's started-for-result intents. song, titles and queue read the library and the
 * play queue straight from MusicManager and MusicPlayer.
 */
package menus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prisario.crop.ImageCropActivity;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import data.MusicManager;
import host.Ui;
import music.mp3.audioplayer.R;
import player.MusicPlayer;

import static host.TestHost.waitFor;
import static host.Ui.find;
import static org.robolectric.Shadows.shadowOf;

/** Drives the screens as a user does: finds shown texts, taps them, opens a row's menu, follows started screens. */
final class Screen {
    /**
     * An always-true condition is used only for waitFor's pass over pending work.
     */
    static void idle() throws Exception {
        waitFor(() -> true);
    }

    static <A extends Activity> A open(Class<A> type, Intent intent) throws Exception {
        // visible() attaches the window, so views are laid out and can take clicks.
        A activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return activity;
    }

    /** The library on the given tab, once {@code shown} is listed. */
    static MainActivity library(String tab, String shown) throws Exception {
        MainActivity main = open(MainActivity.class, null);
        // The tab label only shows once the library screen has built its tabs, so the wait comes
        // before the tap.
        waitFor(() -> find(main, tab) != null);
        tap(main, tab);
        waitFor(() -> find(main, shown) != null);
        return main;
    }

    static <A extends Activity> A follow(Activity from, Class<A> type) throws Exception {
        // Consumes the activity's next started intent and opens it as the given screen.
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    static DialogFragment dialog(FragmentActivity activity) {
        DialogFragment top = null;
        // Fragments are scanned in manager order and the last one with a live dialog wins, so the
        // most recently added dialog is returned.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                top = (DialogFragment) fragment;
            }
        }
        return top;
    }

    /** Taps the "more" button of the row showing {@code row}, then the menu's {@code entry}. */
    static void choose(FragmentActivity activity, String row, String entry) throws Exception {
        View view = find(activity, row);
        // Walks up from the matched text to the ancestor that holds the row's menu button.
        while (view.findViewById(R.id.music_item_menu) == null) {
            view = (View) view.getParent();
        }
        view.findViewById(R.id.music_item_menu).performClick();
        idle();
        // The menu opened by the button is the latest dialog, and its entry is tapped by text.
        tap(dialog(activity), entry);
    }

    static void confirm(FragmentActivity activity) throws Exception {
        dialog(activity).getView().findViewById(R.id.dialog_button_ok).performClick();
        idle();
    }

    /** In the open artwork dialog: picks a 300x200 picture from the gallery, crops it and hands it back. */
    static void pickArtwork(FragmentActivity activity, File folder) throws Exception {
        File picture = new File(folder, "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 300x200 PNG is written into the folder, so the gallery answer points at a
            // real file.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(dialog(activity), "Pick from gallery");
        ShadowActivity host = shadowOf(activity);
        Intent pick = host.getNextStartedActivityForResult().intent;
        // The recorded gallery request is answered with RESULT_OK and the picture's file Uri.
        // Receiving that result leads the activity to request cropping next.
        host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        Intent cropping = host.getNextStartedActivityForResult().intent;
        ImageCropActivity crop = open(ImageCropActivity.class, cropping);
        // OK is enabled only once the crop screen has loaded the picture.
        waitFor(() -> find(crop, "OK").isEnabled());
        tap(crop, "OK");
        waitFor(crop::isFinishing);
        // The crop screen's own result code and intent are relayed back to the activity that asked
        // for them.
        host.receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
    }

    static Music song(String title) {
        // Searches the full list, which is list -1, by exact title, and returns null when the
        // title is absent, for example after its folder is hidden.
        for (Music music : MusicManager.getInstance().getMusicList(-1)) {
            if (title.equals(music.getTitle())) {
                return music;
            }
        }
        return null;
    }

    static List<String> titles(List<Music> musics) {
        List<String> out = new ArrayList<>();
        musics.forEach(music -> out.add(music.getTitle()));
        return out;
    }

    static String queue() {
        // Reads as the bracketed list form, such as "[A, B]", which the tests compare as a string.
        return titles(MusicPlayer.getInstance().getMusicQueue(true)).toString();
    }

    static void tap(Object screen, String text) throws Exception {
        Ui.row(screen, text).performClick();
        idle();
    }
}
