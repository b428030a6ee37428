/*
 * Drives the equalizer, sound-effect and player screens end to end under Robolectric with native
 * graphics, and reads the resulting audio effects back through HostAudioEffect.live. Each test
 * resets TestHost, and setUp records every ShadowMediaPlayer as it is created, so the balance test
 * can later find the player that is started. The helpers send touches at fractions of a view's
 * size, read five band levels, find a band's bar in the recycler, pick a popup preset by its text
 * and save a preset through the name dialog. Most helpers idle the main looper afterwards, so
 * posted work finishes before the next assertion.
 */
package equalizer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.view.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import data.MusicManager;
import host.HostAudioEffect;
import host.TestHost;
import music.mp3.audioplayer.R;
import player.MusicPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EqualizerTest {
    /**
     * Filled by the create listener in setUp in creation order, which the started-player search
     * relies on.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // Registered before any activity or player exists, since players created before this call
        // would not be recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, so delayed messages and animations due within
        // that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * points holds x,y pairs as fractions of the view's width and height: the first pair is DOWN,
     * the last is UP and any pair between them is MOVE. For example, 0.5, 0.3, 0.5, 0.3 is a tap
     * in the middle, 30% from the top; a single pair would send only DOWN.
     */
    private static void touch(View view, float... points) {
        // All events share one timestamp, so the view sees no time pass between them.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i + 2 == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, points[i] * view.getWidth(), points[i + 1] * view.getHeight(), 0));
        }
        idle(200);
    }

    private static short[] levels() {
        // Always reads exactly bands 0 to 4, matching the five-value arrays the tests compare
        // against.
        Equalizer equalizer = HostAudioEffect.live(Equalizer.class);
        short[] levels = new short[5];
        for (short band = 0; band < 5; band++) {
            levels[band] = equalizer.getBandLevel(band);
        }
        return levels;
    }

    private static View band(View root, int index) {
        // getChildAt counts only the rows the recycler has laid out, so index must be a row that
        // is currently attached.
        return ((RecyclerView) root.findViewById(R.id.equalizer_recycler)).getChildAt(index).findViewById(R.id.equalizer_item_seek);
    }

    private static int barLevel(View view) {
        com.prisario.music.view.SeekBar bar = (com.prisario.music.view.SeekBar) view;
        // Checks that the bar sits above progress 55 before converting, so the callers only cover
        // a raised band.
        assertTrue(bar.getProgress() > 55);
        // Converts the bar's fraction to a band level with the app's own mapping, which the last
        // test shows clamps to -1500..1500.
        return EqualizerUtils.toBandLevel(bar.getProgress() / (float) bar.getMax());
    }

    private static void pickPreset(String name) {
        // Relies on the latest popup window being the preset list that the caller has just opened.
        ViewGroup list = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getChildCount(); i++) {
            // contentEquals compares the shown CharSequence with the name, whatever its concrete
            // type.
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.popup_menu_item_text)).getText())) {
                list.getChildAt(i).performClick();
                idle(100);
                return;
            }
        }
        // Fails with the missing preset name rather than clicking nothing.
        throw new AssertionError("no preset " + name);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ActivityEqualizer openEqualizer() {
        // Opens the equalizer the way a user does, through the main screen's sliding menu. The
        // activity is then built from the intent that the click started, so any extras the menu
        // sets are kept.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.sliding_menu_equalizer).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class, intent).setup().visible().get();
        idle(100);
        return activity;
    }

    private MusicPlayActivity play() throws Exception {
        // Builds the library, plays the first song and waits until the player reports playing, so
        // the screens open against a playing session.
        TestHost.library();
        MusicPlayer.getInstance().playAt(MusicManager.getInstance().getMusicList(-1), 0);
        TestHost.waitFor(() -> MusicPlayer.getInstance().isPlaying());
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().visible().get();
        idle(300);
        return activity;
    }

    private static void saveAs(ActivityEqualizer activity, String name) {
        // With a custom preset this image opens the name dialog. Its EditText is the first child
        // of the first child of the custom panel, so this lookup depends on that dialog layout.
        activity.findViewById(R.id.equalizer_text_image).performClick();
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) ((ViewGroup) custom.getChildAt(0)).getChildAt(0)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void turnOnMoveBandPickAndSavePresetChosenAgainAfterRestart() throws Exception {
        ActivityEqualizer activity = openEqualizer();
        activity.findViewById(R.id.equalizer_box).performClick();
        assertTrue(HostAudioEffect.live(Equalizer.class).getEnabled());
        // A tap 30% from the top on band 1, followed by a tap 70% from the top on band 2.
        touch(band(activity.getWindow().getDecorView(), 1), 0.5f, 0.3f, 0.5f, 0.3f);
        assertEquals(barLevel(band(activity.getWindow().getDecorView(), 1)), levels()[1]);
        touch(band(activity.getWindow().getDecorView(), 2), 0.5f, 0.7f, 0.5f, 0.7f);
        SeekBar high = (SeekBar) band(activity.getWindow().getDecorView(), 1);
        // The two taps are mirror positions, so the two bars' progress should add up to max within
        // 1.
        assertEquals(high.getMax(), high.getProgress() + ((SeekBar) band(activity.getWindow().getDecorView(), 2)).getProgress(), 1);

        activity.findViewById(R.id.equalizer_text_layout).performClick();
        pickPreset("Dance");
        assertEquals("Dance", text(activity.getWindow().getDecorView(), R.id.equalizer_text));
        // Dance preset levels for bands 0 to 4.
        assertArrayEquals(new short[]{600, 0, 200, 400, 100}, levels());

        touch(band(activity.getWindow().getDecorView(), 4), 0.5f, 0.9f, 0.5f, 0.9f);
        // Moving any band after choosing a preset switches the shown name to Custom.
        assertEquals("Custom", text(activity.getWindow().getDecorView(), R.id.equalizer_text));
        short[] mine = levels();
        // A name of a single space is refused with a toast. The dialog is dismissed by hand before
        // the second attempt.
        saveAs(activity, " ");
        assertEquals(activity.getString(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        saveAs(activity, "Mine");
        assertEquals("Mine", text(activity.getWindow().getDecorView(), R.id.equalizer_text));

        // After TestHost.reset the reopened screen must still show Mine, so the saved preset and
        // its selection persist across the reset.
        TestHost.reset();
        activity = openEqualizer();
        assertEquals("Mine", text(activity.getWindow().getDecorView(), R.id.equalizer_text));
        activity.findViewById(R.id.equalizer_text_layout).performClick();
        pickPreset("Rock");
        // With a named preset selected, the same image opens the preset popup rather than the save
        // dialog, as the pickPreset that follows relies on.
        activity.findViewById(R.id.equalizer_text_image).performClick();
        pickPreset("Mine");
        assertArrayEquals(mine, levels());
    }

    @Test
    public void dialsReverbBoostAndBalanceChangeTheChainAndOffTurnsItOff() throws Exception {
        play();
        ActivityEqualizer activity = openEqualizer();
        activity.findViewById(R.id.equalizer_box).performClick();
        // Drag on the bass dial from top centre to right centre, a quarter turn clockwise, which
        // sets strength 300.
        touch(activity.findViewById(R.id.equalizer_bass_rotate), 0.5f, 0f, 1f, 0.5f, 1f, 0.5f);
        // The virtualizer dragged from top to left centre, counterclockwise, stays at 0 rather
        // than going below it.
        touch(activity.findViewById(R.id.equalizer_virtual_rotate), 0.5f, 0f, 0f, 0.5f, 0f, 0.5f);
        assertEquals(300, HostAudioEffect.live(BassBoost.class).getRoundedStrength());
        assertEquals(0, HostAudioEffect.live(Virtualizer.class).getRoundedStrength());
        // Top, then right, then bottom: a half turn clockwise gives 700.
        touch(activity.findViewById(R.id.equalizer_virtual_rotate), 0.5f, 0f, 1f, 0.5f, 0.5f, 1f, 0.5f, 1f);
        assertEquals(700, HostAudioEffect.live(Virtualizer.class).getRoundedStrength());
        activity.findViewById(R.id.equalizer_reverb_layout).performClick();
        // Reverb list item 5 becomes PresetReverb preset 5, and the label shown is entry 5 of the
        // same string array.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(5);
        assertEquals(activity.getResources().getStringArray(R.array.equalizer_free_verb)[5], text(activity.getWindow().getDecorView(), R.id.equalizer_reverb));
        assertEquals(5, HostAudioEffect.live(PresetReverb.class).getPreset());

        activity.findViewById(R.id.equalizer_volume_boost_box).performClick();
        // A tap 90% along the boost bar; only a gain above 500 is asserted, not an exact value.
        touch(activity.findViewById(R.id.equalizer_volume_boost_progress), 0.9f, 0.5f, 0.9f, 0.5f);
        LoudnessEnhancer loudness = HostAudioEffect.live(LoudnessEnhancer.class);
        assertTrue(loudness.getEnabled() && loudness.getTargetGain() > 500);
        activity.findViewById(R.id.equalizer_balance_box).performClick();
        // A quarter turn counterclockwise on the left dial lowers the left volume to 0.7 and
        // leaves the right at 1.
        touch(activity.findViewById(R.id.equalizer_left_rotate), 0.5f, 0f, 0f, 0.5f, 0f, 0.5f);
        ShadowMediaPlayer player = null;
        // Keeps the last player in creation order whose state is STARTED.
        for (ShadowMediaPlayer each : players) {
            player = each.getState() == ShadowMediaPlayer.State.STARTED ? each : player;
        }
        assertEquals(0.7f, player.getLeftVolume(), 0.001f);
        assertEquals(1f, player.getRightVolume(), 0.001f);

        activity.findViewById(R.id.equalizer_box).performClick();
        activity.findViewById(R.id.equalizer_volume_boost_box).performClick();
        activity.findViewById(R.id.equalizer_balance_box).performClick();
        // With the three switches off, all five effects report disabled and the left volume
        // returns to 1.
        assertFalse(HostAudioEffect.live(Equalizer.class).getEnabled() || HostAudioEffect.live(BassBoost.class).getEnabled()
                || HostAudioEffect.live(Virtualizer.class).getEnabled() || HostAudioEffect.live(PresetReverb.class).getEnabled()
                || loudness.getEnabled());
        assertEquals(1f, player.getLeftVolume(), 0.001f);
        int[] at = new int[2];
        activity.findViewById(R.id.equalizer_bass_rotate).getLocationOnScreen(at);
        long time = SystemClock.uptimeMillis();
        // A touch 5 px inside the bass dial's screen position, sent through the activity while the
        // equalizer is off, shows the turn-on tip toast.
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        assertEquals(activity.getString(R.string.equalizer_turn_on_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundEffectIsChosenAndTurnedOff() throws Exception {
        MusicPlayActivity player = play();
        player.findViewById(R.id.music_play_effect).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        ActivityEffectGroup activity = Robolectric.buildActivity(ActivityEffectGroup.class, intent).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.effect_group_recycler);
        TextView tube = list.getChildAt(1).findViewById(R.id.group_effect_item_use);
        TextView use = list.getChildAt(2).findViewById(R.id.group_effect_item_use);
        // Using item 1 and then item 2 leaves only item 2 in use, so the use labels act as a
        // single choice.
        tube.performClick();
        use.performClick();
        idle(100);
        assertEquals(activity.getString(R.string.in_use), use.getText().toString());
        assertEquals(activity.getString(R.string.use), tube.getText().toString());
        // Effect type 1 sets band levels, virtualizer strength 1000 and reverb preset 2 together.
        assertEquals(1, EqualizerManager.getInstance().getSoundEffect().getEffectType());
        assertArrayEquals(new short[]{0, 0, 0, 100, 200}, levels());
        assertEquals(1000, HostAudioEffect.live(Virtualizer.class).getRoundedStrength());
        assertEquals(2, HostAudioEffect.live(PresetReverb.class).getPreset());

        // Clicking the item in use again turns the effect off and disables all three effects.
        use.performClick();
        idle(100);
        assertEquals(activity.getString(R.string.use), use.getText().toString());
        assertFalse(HostAudioEffect.live(Equalizer.class).getEnabled() || HostAudioEffect.live(Virtualizer.class).getEnabled()
                || HostAudioEffect.live(PresetReverb.class).getEnabled());
    }

    private static int drawnPixels(View view) {
        // Draws the view into a blank ARGB bitmap and counts pixels with non-zero alpha, taken
        // with the unsigned shift; a view that draws nothing gives 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) >>> 24 != 0 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void visualizerPageAndAlbumRingDrawTheMusic() throws Exception {
        MusicPlayActivity activity = play();
        View ring = activity.findViewById(R.id.effectView);
        // The ring draws nothing until it is switched on.
        assertEquals(0, drawnPixels(ring));
        activity.findViewById(R.id.play_pager_visualizer).performClick();
        idle(300);
        assertTrue(drawnPixels(activity.findViewById(R.id.visualizer_view)) > 1000);

        activity.findViewById(R.id.visualizer_ring_box).performClick();
        int silent = drawnPixels(ring);
        activity.findViewById(R.id.play_pager_album).performClick();
        idle(300);
        // The ring must draw more on the album page than it did just after being switched on, by
        // at least 20%: 500 pixels before needs more than 600 after.
        assertTrue(silent > 0 && drawnPixels(ring) > silent * 1.2);
    }

    @Test
    public void playerEqualizerPageFollowsTheSameEqualizer() throws Exception {
        MusicPlayActivity activity = play();
        activity.findViewById(R.id.play_pager_equalizer).performClick();
        idle(100);
        // getRootView gives the window root, so the band lookups search the whole window.
        View page = activity.findViewById(R.id.equalizer_toggle).getRootView();
        activity.findViewById(R.id.equalizer_toggle).performClick();
        assertTrue(EqualizerManager.getInstance().isEnabled());
        touch(band(page, 0), 0.5f, 0.3f, 0.5f, 0.3f);
        assertEquals(barLevel(band(page, 0)), levels()[0]);
        Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty rounds of drawing and idling, 600 ms in all, run frame-driven work before the
        // drag.
        for (int i = 0; i < 30; i++) {
            page.draw(canvas);
            idle(20);
        }
        SeekBar bar = (SeekBar) band(page, 1);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getWidth() / 2f;
        float y = at[1] + bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // The drag starts at the centre of band 1 and moves 80 px sideways and up a quarter of the
        // bar's height. The bar must end above 70% and the pager must stay on item 3, so the
        // mostly sideways drag goes to the bar, not the pager.
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x + 80, y - 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, x + 80, y - bar.getHeight() / 4f, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x + 80, y - bar.getHeight() / 4f, 0));
        idle(500);
        assertTrue(bar.getProgress() > bar.getMax() * 0.7f);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        activity.findViewById(R.id.equalizer_type_layout).performClick();
        pickPreset("Jazz");
        assertEquals("Jazz", text(page, R.id.equalizer_type_text));
        // Jazz preset levels for bands 0 to 4.
        assertArrayEquals(new short[]{400, 200, -200, 200, 500}, levels());
    }

    @Test
    public void bandLevelsMapToBarPositionsAndBackAndCarryOverToTenBandsAndBack() throws Exception {
        // Round trip over every whole percent: progress p becomes a level and back, and p must
        // survive truncation to int.
        for (int progress = 0; progress <= 100; progress++) {
            short level = EqualizerUtils.toBandLevel(progress / 100f);
            assertEquals(progress, (int) (EqualizerUtils.levelToProgress(level) * 100));
        }
        // Inputs outside 0..1 clamp to the ends, and 0.5 maps to 0.
        assertEquals(-1500, EqualizerUtils.toBandLevel(-1f));
        assertEquals(0, EqualizerUtils.toBandLevel(0.5f));
        assertEquals(1500, EqualizerUtils.toBandLevel(2f));

        play();
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.equalizer_box).performClick();
        activity.findViewById(R.id.equalizer_text_layout).performClick();
        pickPreset("Classical");
        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_equalizer_type, 0);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        idle(100);
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.equalizer_recycler)).getAdapter().getItemCount());
        // In ten-band mode row 1 is labelled 62Hz and its bar shows level 500.
        assertEquals("62Hz", text(((View) band(root, 1).getParent()), R.id.equalizer_item_text));
        assertEquals((int) (EqualizerUtils.levelToProgress(500) * 100), ((com.prisario.music.view.SeekBar) band(root, 1)).getProgress());
        // Band 5 of the current preset holds -200 after the switch.
        assertEquals(-200, EqualizerManager.getInstance().getEqualizer().getPreset().getLevel(5));

        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_equalizer_type, 0);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        idle(100);
        // Choosing item 0 returns to five rows, and the live equalizer then holds these levels.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.equalizer_recycler)).getAdapter().getItemCount());
        assertArrayEquals(new short[]{500, 300, -200, 400, 400}, levels());
    }

    @Test
    public void movedBandMakesPresetIndexZeroAndSavedPresetsAreDeletedOrSkippedWhenUnreadable() throws Exception {
        // Stores a string that cannot be parsed as the saved presets before the screen opens; the
        // screen must still open and work.
        RuntimeEnvironment.getApplication().getSharedPreferences("equalizer", 0).edit().putString("user_presets", "[{bad").commit();
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.equalizer_box).performClick();
        activity.findViewById(R.id.equalizer_text_layout).performClick();
        pickPreset("Pop");
        touch(band(root, 0), 0.5f, 0.1f, 0.5f, 0.1f);
        // Moving a band after choosing Pop sets the preset index to 0.
        assertEquals(0, EqualizerManager.getInstance().getEqualizer().getPresetIndex());
        activity.findViewById(R.id.equalizer_text_layout).performClick();
        pickPreset("Pop");
        // Choosing Pop again restores its levels.
        assertArrayEquals(new short[]{-100, 200, 500, 100, -200}, levels());

        touch(band(root, 0), 0.5f, 0.1f, 0.5f, 0.1f);
        saveAs(activity, "Loud");
        short[] loud = levels();
        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_more, 0);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The more menu offers two options; choosing option 1 shows Custom and keeps the saved
        // preset's levels.
        assertEquals(2, options.getListView().getCount());
        shadowOf(options.getListView()).performItemClick(1);
        idle(100);
        assertEquals("Custom", text(root, R.id.equalizer_text));
        assertArrayEquals(loud, levels());
        TestHost.reset();
        // After the reset, index 11 holds no preset.
        assertNull(EqualizerManager.getInstance().getEqualizer().getPresetAt(11));
    }
}
