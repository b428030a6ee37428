/*
 * Checks the MusicPlayer singleton itself: queue order, what each play mode does when the last
 * song ends, seeking, restoring the queue after a reset, empty-queue handling, the sleep timer,
 * fade and replay-gain volume, and the shake, audio-focus and headset hooks. Playback runs on
 * Robolectric's ShadowMediaPlayer, so time moves only when idle() advances the main looper. Every
 * timing check follows from the song lengths noted on songs. setUp resets the host, builds the
 * four-song library and keeps the full list as songs without starting playback.
 */
package player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.base.MusicObserver;
import app.playmode.PlayingInfo;
import data.MusicManager;
import helper.SettingsManager;
import host.TestHost;
import music.mp3.audioplayer.R;
import service.PlaybackService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicPlayer player;
    /** Alpha Song 6 s, Blue Hour 5 s, First Light 3 s, Second Wind 4 s. */
    private List<Music> songs;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.library();
        songs = MusicManager.getInstance().getMusicList(-1);
        player = MusicPlayer.getInstance();
        TestHost.waitFor(() -> true);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String current() {
        return player.getCurrentMusic().getTitle();
    }

    private static List<String> titles(List<Music> musics) {
        List<String> result = new ArrayList<>();
        for (Music music : musics) {
            result.add(music.getTitle());
        }
        return result;
    }

    @Test
    public void playsTheListInOrderSkipsUnplayableSongsAndCountsPlays() throws Exception {
        // Loading First Light, the third song, throws IOException, so the player shows the file
        // error toast and skips it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(songs.get(2).getPath()), new IOException());
        List<Music> told = new ArrayList<>();
        player.getObservers().add(new MusicObserver() {
            @Override
            public void onMusicChanged(Music music) {
                told.add(music);
            }
        });
        player.playMusic(songs, songs.get(0), 2);
        // 11100 ms covers Alpha Song (6 s) and Blue Hour (5 s) plus 100 ms, so playback is already
        // inside Second Wind.
        idle(11100);
        assertTrue(player.isPlaying());
        assertEquals(Arrays.asList("Alpha Song", "Blue Hour", "Second Wind"), titles(told));
        assertEquals(app.getString(R.string.player_error_file), ShadowToast.getTextOfLatestToast());
        // Both counts read 3, one for each song that actually started; First Light is not counted.
        TestHost.waitFor(() -> MusicManager.getInstance().queryMusicCount(-2) == 3);
        assertEquals(3, MusicManager.getInstance().queryMusicCount(-11));
    }

    @Test
    public void lastSongOfTheQueueInEachMode() throws Exception {
        // No song is current yet, so toggling returns false; Blue Hour becomes a favorite and is
        // then the only entry of set 1.
        assertFalse(player.toggleFavorite(player.getCurrentMusic()));
        assertTrue(player.toggleFavorite(songs.get(1)));
        TestHost.waitFor(() -> MusicManager.getInstance().queryMusicCount(1) == 1);
        // Index after the last song, Second Wind, ends in each mode: list loop wraps to 0, single
        // loop repeats 3, shuffle picks any index but 3 (marked -1), favorites goes to Blue Hour
        // at 1.
        int[] expected = {0, 3, -1, 1};
        for (int mode = 0; mode < 4; mode++) {
            player.setPlayMode(new PlayingInfo<Music>(mode));
            player.playAt(songs, 3);
            idle(100);
            // Seeking to 3800 in the 4000 ms song and idling 400 ms runs past its end; a position
            // under 1000 shows that the next song has started.
            player.seekTo(3800, false);
            idle(400);
            assertTrue(player.isPlaying());
            assertTrue(player.getCurrentPosition() < 1000);
            if (expected[mode] < 0) {
                assertNotEquals(3, player.getCurrentIndex());
            } else {
                assertEquals("mode " + mode, expected[mode], player.getCurrentIndex());
            }
        }
        player.setPlayMode(new PlayingInfo<Music>(PlayingInfo.MODE_SINGLE_LOOP));
        // In single loop a manual next still advances, wrapping from index 3 to 0.
        player.playAt(null, 3);
        player.next();
        assertEquals(0, player.getCurrentIndex());
    }

    @Test
    public void seekMovesWithinTheSong() throws Exception {
        player.playAt(songs, 0);
        player.seekTo(2000, false);
        idle(100);
        // seekTo 2000 followed by 100 ms of play gives about 2100.
        assertEquals(2100, player.getCurrentPosition(), 50);
        // Seeking back 5000 from about 2100 stops at 0, so 10 ms later the position is about 10.
        player.seekBy(-5000, false);
        idle(10);
        assertEquals(10, player.getCurrentPosition(), 10);
        player.pause();
        // Seeking with true while paused also resumes playback from the new position.
        player.seekTo(3000, true);
        idle(100);
        assertTrue(player.isPlaying());
        assertEquals(3100, player.getCurrentPosition(), 50);
    }

    @Test
    public void queueSurvivesARestartOfThePlayer() throws Exception {
        player.setPlayMode(new PlayingInfo<Music>(PlayingInfo.MODE_SHUFFLE));
        player.playAt(songs, 2);
        player.seekTo(1500, false);
        player.setSpeed(1.25f, true);
        idle(100);
        player.pause();
        // The reset rebuilds the player; the queue, song, position, pause state, mode and speed
        // must all come back as they were saved.
        TestHost.reset();
        player = MusicPlayer.getInstance();
        TestHost.waitFor(() -> player.getQueueSize() == 4);
        assertEquals("First Light", current());
        assertEquals(1600, player.getCurrentPosition(), 20);
        assertFalse(player.isPlaying());
        assertEquals(PlayingInfo.MODE_SHUFFLE, player.getPlayMode().getMode());
        // Speed 1.25 reads as progress 0.75, matching the tempo popup, where progress 0.5 is the
        // reset value and 1 reads 1.50 x.
        assertEquals(0.75f, TempoHelper.getState().getSpeedProgress(), 0.001f);
        player.togglePlay();
        idle(100);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 1600);
    }

    @Test
    public void emptyQueueSetsWithoutSongsAndQueueEdits() throws Exception {
        // With nothing queued the current song has id -1, and play, next and previous leave
        // playback stopped.
        assertEquals(-1, player.getCurrentMusic().getId());
        player.togglePlay();
        player.next();
        player.previous();
        assertFalse(player.isPlaying());
        // A set with no songs only shows the empty-list toast and leaves the queue empty.
        player.playSet(new MusicSet(42), 0);
        TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, player.getQueueSize());
        // The set for The Band holds First Light and Second Wind; index 1 starts Second Wind.
        player.playSet(MusicManager.getInstance().getMusicSet(-4, "The Band"), 1);
        TestHost.waitFor(() -> player.isPlaying());
        assertEquals("Second Wind", current());
        player.playNext(songs.get(0));
        player.addToQueue(songs.get(2));
        // Play next puts Alpha Song after Second Wind, and adding First Light, which is already
        // queued, does not add a second copy.
        assertEquals(Arrays.asList("First Light", "Second Wind", "Alpha Song"), titles(player.getMusicQueue(true)));
        // Removing the current song moves playback on to Alpha Song.
        player.removeFromQueue(songs.get(3));
        idle(100);
        assertEquals("Alpha Song", current());
        assertTrue(player.isPlaying());
        List<Music> live = player.getMusicQueue(false);
        // The live queue list is reordered by hand, moving Alpha Song to the front; swapMusic(1,
        // 0) then moves the current index with it to 0.
        live.add(0, live.remove(1));
        player.swapMusic(1, 0);
        assertEquals(0, player.getCurrentIndex());
        player.removeFromQueue(songs.get(0));
        player.removeFromQueue(songs.get(2));
        // Once the queue is empty the current song falls back to id -1 and playback stops.
        assertEquals(-1, player.getCurrentMusic().getId());
        assertFalse(player.isPlaying());
    }

    @Test
    public void sleepTimerStopsAtItsTime() throws Exception {
        player.playAt(songs, 0);
        SleepTimerManager timer = SleepTimerManager.getInstance();
        timer.start(app, 1, TimeUnit.MINUTES, null);
        idle(59000);
        assertTrue(player.isPlaying());
        assertEquals(SleepTimerManager.STATE_RUNNING, timer.getState());
        // At 60.1 s the one-minute timer has fired: playback stops, the timer is off, and
        // PlaybackService is stopped.
        idle(1100);
        assertFalse(player.isPlaying());
        assertEquals(SleepTimerManager.STATE_OFF, timer.getState());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(PlaybackService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void sleepTimerExitsAfterTheSongEnds() throws Exception {
        // Operation 1 with the check set lets the timer wait for the song playing when it fires,
        // then stop and close the main screen.
        SettingsManager.getInstance().setSleepOperation(1);
        SettingsManager.getInstance().setSleepOperationChecked(true);
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // From the fourth song the minute ends inside a song (Alpha Song, 58-64 s), not on a change.
        player.playAt(songs, 3);
        SleepTimerManager timer = SleepTimerManager.getInstance();
        timer.start(app, 1, TimeUnit.MINUTES, null);
        // The timer is ENDED, not OFF, while Alpha Song plays on.
        idle(60100);
        assertEquals(SleepTimerManager.STATE_ENDED, timer.getState());
        assertTrue(player.isPlaying());
        String last = current();
        // 6.5 s more passes Alpha Song's end at 64 s; playback stops on the same song instead of
        // moving on.
        idle(6500);
        assertFalse(player.isPlaying());
        assertEquals(last, current());
        assertEquals(SleepTimerManager.STATE_OFF, timer.getState());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void volumeFollowsFadeAndReplayGain() throws Exception {
        List<ShadowMediaPlayer> made = new ArrayList<>();
        // Records the shadow of every MediaPlayer created, so the last one belongs to the song
        // just started.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> made.add(shadow));
        player.setFadeDuration(1000);
        player.playAt(songs, 0);
        idle(60);
        ShadowMediaPlayer shadow = made.get(made.size() - 1);
        // With a 1000 ms fade the volume is still under 0.2 at 60 ms and reaches full volume by
        // 1060 ms.
        assertTrue(shadow.getLeftVolume() < 0.2f);
        idle(1000);
        assertEquals(1f, shadow.getLeftVolume(), 0.01f);
        SettingsManager.getInstance().putAll(Collections.<String, Object>singletonMap("preamp_without_tag", -6f));
        player.updateTags(matcher -> matcher.matchesWith(0f) | matcher.matchesWithout(-6f), false);
        // The -6 dB preamp for songs without tags gives 10^(-6/20), about 0.5 in volume.
        assertEquals(0.5f, shadow.getLeftVolume(), 0.01f);
        player.pause();
        idle(500);
        // Pause fades out first, so the media player is still playing at 500 ms and has stopped by
        // 1100 ms.
        assertTrue(shadow.isReallyPlaying());
        idle(600);
        assertFalse(shadow.isReallyPlaying());
    }

    @Test
    public void shakeAudioFocusAndHeadsetSteerPlayback() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        idle(1000);
        player.playAt(songs, 0);
        idle(100);
        // Gravity alone, 9.8 on z, is no shake; adding 30 on x counts as one and skips to Blue
        // Hour.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        assertEquals("Alpha Song", current());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0, 9.8f}).build());
        assertEquals("Blue Hour", current());

        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A transient focus loss pauses playback and unregisters the shake listener; regaining
        // focus resumes playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        assertFalse(sensors.hasListener(ShakeManager.getInstance()));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());

        assertEquals(PlaybackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The service started by playback is built here, and its foreground notification is titled
        // with the current song, Blue Hour.
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create().startCommand(0, 1);
        assertEquals("Blue Hour", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title"));
        Thread.sleep(1000);
        // A headset plug broadcast with state 0, an unplug, pauses playback.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(10);
        assertFalse(player.isPlaying());
        // Destroying the service unregisters its headset receiver.
        service.destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).isEmpty());
    }
}
