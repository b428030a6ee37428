/*
 * Lets tests drive Robolectric screens the way a user does; a screen is an Activity or a
 * DialogFragment whose dialog exists. Text lookups walk the visible view tree under the screen's
 * decor view and collect its TextViews in depth-first order, and find, row and tap build on that
 * list. Every action that changes the UI ends with settle, so callers read results only after the
 * paused main looper has run the posted work. follow pairs with a preceding tap: it takes the next
 * started intent, checks its target class and opens it through open.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import music.mp3.audioplayer.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Drives the screens as a user does: follows the screen a tap started, finds shown texts and taps them. */
public final class Ui {
    private Ui() {
    }

    /**
     * Four rounds each advance the paused main looper by 250 ms and then sleep 30 ms of real time.
     * That is 1 s of looper time in all, and work that other threads post during a sleep runs in
     * the next round.
     */
    public static void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(30);
        }
    }

    /**
     * The intent may be null, as the tests pass it. Settling after setup runs work posted during
     * creation before the caller reads any views.
     */
    public static <A extends Activity> A open(Class<A> type, Intent intent) throws Exception {
        A activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        settle();
        return activity;
    }

    /** Opens the screen that the last tap started. */
    public static <A extends Activity> A follow(Activity from, Class<A> type) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // followed once. When nothing was started the intent is null and reading its component
        // throws.
        settle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    public static void menu(Activity activity, int itemId) throws Exception {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    public static void click(View view) throws Exception {
        view.performClick();
        settle();
    }

    /** The dialog showing over the activity or one of its fragments. */
    public static DialogFragment dialog(FragmentActivity activity) throws Exception {
        settle();
        return dialogIn(activity.getSupportFragmentManager());
    }

    /**
     * Searches depth-first. A fragment is returned if its dialog exists and is showing; otherwise
     * its child fragments are searched before the next sibling. Null means no dialog is showing
     * anywhere.
     */
    private static DialogFragment dialogIn(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (DialogFragment) fragment;
            }
            DialogFragment inner = dialogIn(fragment.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * Every visible EditText on the screen gets the text, not just the first one.
     */
    public static void type(Object screen, String text) throws Exception {
        for (TextView view : views(screen)) {
            if (view instanceof EditText) {
                view.setText(text);
            }
        }
        settle();
    }

    public static List<String> texts(Object screen) {
        List<String> out = new ArrayList<>();
        views(screen).forEach(view -> out.add(view.getText().toString()));
        // Empty texts are dropped, so index 0 is the first non-empty text in tree order, which the
        // tests read as a screen's header.
        out.removeIf(String::isEmpty);
        return out;
    }

    /** The shown text view with exactly this text, or null. */
    public static TextView find(Object screen, String text) {
        for (TextView view : views(screen)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    public static View row(Object screen, String text) {
        View row = find(screen, text);
        if (row == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(screen));
        }
        // Climbs from the matching text view to its nearest clickable ancestor, such as a list row
        // whose title is not clickable itself. If no ancestor is clickable it stops at the topmost
        // View parent.
        while (!row.isClickable() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        return row;
    }

    public static void tap(Object screen, String text) throws Exception {
        click(row(screen, text));
    }

    public static void click(Object screen, int id) throws Exception {
        click(root(screen).findViewById(id));
    }

    /**
     * Anything that is not an Activity is cast to DialogFragment, and its dialog must already have
     * been created.
     */
    public static View root(Object screen) {
        return screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                : ((DialogFragment) screen).getDialog().getWindow().getDecorView();
    }

    private static List<TextView> views(Object screen) {
        List<TextView> out = new ArrayList<>();
        collect(root(screen), out);
        return out;
    }

    private static void collect(View view, List<TextView> out) {
        // A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped together with its
        // whole subtree.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE
                && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
