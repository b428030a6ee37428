package player;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.musicplay.module.AudioFocusManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.base.MusicObserver;
import app.playmode.PlayingInfo;
import data.BackgroundTask;
import data.MusicManager;
import equalizer.EqualizerManager;
import event.LyricSettings;
import event.MusicChangedEvent;
import event.MusicInfoChangedEvent;
import helper.SettingsManager;
import listener.ThemeChangeListener;
import music.mp3.audioplayer.R;
import service.ServiceManager;
import util.CollectionUtils;
import util.ToastUtil;
import utils.AppContext;

/**
 * The app's player. It plays the play queue with MediaPlayer, keeps the queue, the current song
 * and the play mode (saved in its own preferences), and tells the registered MusicObservers of
 * every change on the main thread. It also applies fade, gapless hand-over, replay gain, tempo,
 * balance and ducking, and delivers the events of postEvent.
 */
public class MusicPlayer {
    private static final String TAG = "MusicPlayer";
    private static final String PREFS = "player";
    private static final String KEY_QUEUE = "queue";
    private static final String KEY_CURRENT = "current";
    private static final String KEY_POSITION = "position";
    private static final String KEY_MODE = "mode";
    private static final String KEY_SPEED = "speed";
    private static final String KEY_PITCH = "pitch";

    private static final int CHANGE_MUSIC = 1;
    private static final int CHANGE_LIST = 2;
    private static final int CHANGE_MODE = 4;
    private static final int CHANGE_POSITION = 8;
    private static final int CHANGE_LIBRARY = 16;

    private static final int PROGRESS_INTERVAL = 500;
    private static final int FADE_INTERVAL = 50;
    private static final float DUCK_VOLUME = 0.2f;
    private static final int HISTORY_SIZE = 100;

    private static volatile MusicPlayer instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MusicObserver> observers = new CopyOnWriteArrayList<>();
    private final List<ThemeChangeListener> themeListeners = new CopyOnWriteArrayList<>();
    private final PlayerListener listener = new PlayerListener();
    private final Random random = new Random();
    private final int audioSessionId;

    /**
     * The live queue. Adapters hold it (getMusicQueue(false)), so it is only changed in place.
     */
    private final List<Music> queue = new ArrayList<>();
    /**
     * Songs played before in shuffle mode, for previous().
     */
    private final List<Music> history = new ArrayList<>();
    private MusicSet queueSource;
    private int currentIndex = -1;
    private Music currentMusic;
    private PlayingInfo<Music> playMode;
    /**
     * Counts queue replacements, so a slow reload does not undo a newer queue.
     */
    private int queueVersion;
    /**
     * False until the saved queue was read, so nothing overwrites it before then.
     */
    private boolean restored;
    /**
     * Play was asked for before the saved queue was read (a shortcut or widget starting the app).
     */
    private boolean resumeWhenRestored;

    private MediaPlayer player;
    private boolean prepared;
    /**
     * True while the user wants music: playing, preparing to play, or fading in.
     */
    private boolean playWhenReady;
    /**
     * Position to start from once the current song is opened; -1 for none.
     */
    private int pendingSeek = -1;
    private boolean playCounted;
    private int errorCount;
    private TagMatcher tagMatcher;

    /**
     * The song after the current one, prepared for a gapless hand-over.
     */
    private MediaPlayer nextPlayer;
    private boolean nextPrepared;
    private Music nextMusic;

    private int fadeDuration;
    private float fadeVolume = 1f;
    private float fadeTarget = 1f;
    private Runnable fadeDone;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private boolean ducked;
    private float speed;
    private float pitch;

    private int pendingChanges;

    private final Runnable dispatchTask = new Runnable() {
        @Override
        public void run() {
            dispatchChanges();
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (playWhenReady && prepared) {
                int position = getCurrentPosition();
                for (MusicObserver observer : observers) {
                    observer.updateProgress(position);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private final Runnable fadeTask = new Runnable() {
        @Override
        public void run() {
            float step = FADE_INTERVAL / (float) Math.max(fadeDuration, FADE_INTERVAL);
            if (fadeVolume < fadeTarget) {
                fadeVolume = Math.min(fadeTarget, fadeVolume + step);
            } else {
                fadeVolume = Math.max(fadeTarget, fadeVolume - step);
            }
            applyVolume();
            if (fadeVolume == fadeTarget) {
                Runnable done = fadeDone;
                fadeDone = null;
                if (done != null) {
                    done.run();
                }
            } else {
                handler.postDelayed(this, FADE_INTERVAL);
            }
        }
    };

    private final Runnable pauseTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && player.isPlaying()) {
                player.pause();
            }
        }
    };

    /**
     * After drags: the new order is saved and the song that follows is prepared again.
     */
    private final Runnable swapDoneTask = new Runnable() {
        @Override
        public void run() {
            saveQueue();
            prepareNext();
        }
    };

    public static MusicPlayer getInstance() {
        if (instance == null) {
            synchronized (MusicPlayer.class) {
                if (instance == null) {
                    instance = new MusicPlayer(AppContext.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    private MusicPlayer(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        currentMusic = Music.createEmpty();
        playMode = new PlayingInfo<>(prefs.getInt(KEY_MODE, PlayingInfo.MODE_LIST_LOOP));
        speed = prefs.getFloat(KEY_SPEED, 1f);
        pitch = prefs.getFloat(KEY_PITCH, 1f);
        SettingsManager settings = SettingsManager.getInstance();
        fadeDuration = settings.getBoolean("gapless_playback", true) ? 0 : settings.getInt("fade_duration", 3000);
        // One audio session for every MediaPlayer, so the effects stay attached across songs.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int session = audioManager.generateAudioSessionId();
        audioSessionId = session > 0 ? session : 0;
        reloadQueue();
    }

    // ---------------------------------------------------------------------------------------
    // transport

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            resumePlayback();
        }
    }

    /**
     * Plays the current song from where it stopped. Nothing happens with an empty queue.
     */
    public void resumePlayback() {
        if (playWhenReady || currentIndex < 0) {
            resumeWhenRestored = !restored;
            return;
        }
        playWhenReady = true;
        ServiceManager.getInstance().start();
        notifyPlaying();
        if (player == null) {
            openCurrent(true, Math.max(0, pendingSeek));
        } else if (prepared) {
            startPlayback();
        }
    }

    /**
     * Pauses, fading out first when a fade duration is set.
     */
    public void pause() {
        if (!playWhenReady) {
            return;
        }
        playWhenReady = false;
        handler.removeCallbacks(progressTask);
        ShakeManager.getInstance().setActive(false);
        if (player != null && prepared && player.isPlaying() && fadeDuration > 0) {
            fadeTo(0f, pauseTask);
        } else {
            cancelFade();
            pauseTask.run();
        }
        notifyPlaying();
        saveQueue();
    }

    /**
     * Stops playing at once and ends the playback service with its notification. The queue and
     * position are kept.
     */
    public void stop() {
        cancelFade();
        playWhenReady = false;
        pauseTask.run();
        handler.removeCallbacks(progressTask);
        ShakeManager.getInstance().setActive(false);
        AudioFocusManager.getInstance().abandonFocus();
        saveQueue();
        notifyPlaying();
        ServiceManager.getInstance().stop();
    }

    public void next() {
        moveTo(nextIndex(false), true);
    }

    public void previous() {
        // Not remembered for shuffle, or previous would go back and forth between two songs.
        moveTo(previousIndex(), false);
    }

    /**
     * startPlaying also starts playback when paused.
     */
    public void seekTo(int positionMs, boolean startPlaying) {
        int position = Math.max(0, positionMs);
        if (player != null && prepared) {
            player.seekTo(position);
        } else {
            pendingSeek = position;
        }
        for (MusicObserver observer : observers) {
            observer.updateProgress(position);
        }
        if (startPlaying) {
            resumePlayback();
        }
    }

    public void seekBy(int deltaMs, boolean startPlaying) {
        int duration = player != null && prepared ? player.getDuration() : currentMusic.getDuration();
        int position = getCurrentPosition() + deltaMs;
        seekTo(Math.min(Math.max(0, position), Math.max(0, duration)), startPlaying);
    }

    // ---------------------------------------------------------------------------------------
    // state

    public boolean isPlaying() {
        return playWhenReady;
    }

    public int getCurrentPosition() {
        if (player != null && prepared) {
            return player.getCurrentPosition();
        }
        return Math.max(0, pendingSeek);
    }

    /**
     * Never null: an empty queue gives the placeholder song (id -1).
     */
    public Music getCurrentMusic() {
        return currentMusic;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getQueueSize() {
        return queue.size();
    }

    public boolean isInQueue(Music music) {
        return queue.contains(music);
    }

    /**
     * The audio session of the played songs, for the sound effects.
     */
    public int getAudioSessionId() {
        if (audioSessionId > 0) {
            return audioSessionId;
        }
        return player != null ? player.getAudioSessionId() : 0;
    }

    // ---------------------------------------------------------------------------------------
    // starting playback

    /**
     * Plays the song at index of the list, which becomes the queue; a null list means the current
     * queue. Choosing the current song of the queue again only resumes it.
     */
    public void playAt(List<Music> list, int index) {
        if (list != null) {
            play(null, list, index, 2);
            return;
        }
        if (index < 0 || index >= queue.size()) {
            return;
        }
        if (index == currentIndex && player != null) {
            resumePlayback();
            return;
        }
        pushHistory();
        setCurrent(index);
        openCurrent(true, 0);
        notifyChanged(CHANGE_MUSIC);
    }

    public void playListAt(List<Music> list, int startIndex, int request) {
        play(null, list, startIndex, request);
    }

    public void playMusic(List<Music> list, Music start, int request) {
        playMusic(null, list, start, request);
    }

    /**
     * Request 1 opens the play page as well: when start is the song already playing from the same
     * list, it keeps playing instead of starting again.
     */
    public void playMusic(MusicSet source, List<Music> list, Music start, int request) {
        if (list == null) {
            return;
        }
        play(source, list, Math.max(0, MusicFormatter.indexOf(list, start)), request);
    }

    /**
     * Loads the songs of the set and plays them from startIndex; a null index shuffles them.
     */
    public void playSet(final MusicSet set, final Integer startIndex) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<Music> musics = MusicManager.getInstance().getMusicList(set);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (musics.isEmpty()) {
                            ToastUtil.show(context, R.string.list_is_empty);
                        } else if (startIndex == null) {
                            shufflePlay(set, musics);
                        } else {
                            play(set, musics, startIndex, 2);
                        }
                    }
                });
            }
        });
    }

    /**
     * Switches to shuffle mode and plays the list from a random song.
     */
    public void shufflePlay(MusicSet set, List<Music> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (playMode.getMode() != PlayingInfo.MODE_SHUFFLE) {
            setPlayMode(new PlayingInfo<Music>(PlayingInfo.MODE_SHUFFLE));
        }
        play(set, list, random.nextInt(list.size()), 2);
    }

    private void play(MusicSet source, List<Music> list, int index, int request) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = Math.min(Math.max(0, index), list.size() - 1);
        if (request == 1 && player != null && list.get(start).equals(currentMusic)
                && (source == null || source.equals(queueSource)) && list.equals(queue)) {
            resumePlayback();
            return;
        }
        setQueue(list, source);
        setCurrent(start);
        openCurrent(true, 0);
        notifyChanged(CHANGE_LIST | CHANGE_MUSIC);
    }

    // ---------------------------------------------------------------------------------------
    // queue

    /**
     * With copy false the live queue is returned, which the queue screens reorder in place and
     * then report with swapMusic.
     */
    public List<Music> getMusicQueue(boolean copy) {
        return copy ? new ArrayList<>(queue) : queue;
    }

    public void addToQueue(Music music) {
        addToQueue(Collections.singletonList(music));
    }

    /**
     * Appends the songs that are not queued yet.
     */
    public void addToQueue(List<Music> musics) {
        Set<Music> queued = new HashSet<>(queue);
        boolean wasEmpty = queue.isEmpty();
        for (Music music : musics) {
            if (queued.add(music)) {
                queue.add(music);
            }
        }
        queueChanged();
        if (wasEmpty && !queue.isEmpty()) {
            setCurrent(0);
            pendingSeek = 0;
            notifyChanged(CHANGE_MUSIC);
        }
    }

    public void playNext(Music music) {
        playNext(Collections.singletonList(music));
    }

    /**
     * Moves the songs (adding those not queued) right after the current one.
     */
    public void playNext(List<Music> musics) {
        if (queue.isEmpty()) {
            addToQueue(musics);
            return;
        }
        Set<Music> incoming = new LinkedHashSet<>(musics);
        incoming.remove(currentMusic);
        for (Music music : incoming) {
            int index = queue.indexOf(music);
            if (index >= 0) {
                queue.remove(index);
                if (index < currentIndex) {
                    currentIndex--;
                }
            }
        }
        queue.addAll(currentIndex + 1, incoming);
        queueChanged();
        notifyChanged(CHANGE_POSITION);
    }

    /**
     * Removing the current song goes on with the one after it, playing if it played.
     */
    public void removeFromQueue(Music music) {
        int index = queue.indexOf(music);
        if (index < 0) {
            return;
        }
        queue.remove(index);
        history.remove(music);
        queueChanged();
        if (index < currentIndex) {
            currentIndex--;
            notifyChanged(CHANGE_POSITION);
        } else if (index == currentIndex) {
            if (queue.isEmpty()) {
                cancelFade();
                releasePlayer();
                playWhenReady = false;
                pendingSeek = -1;
                setCurrent(-1);
                ShakeManager.getInstance().setActive(false);
                notifyPlaying();
            } else {
                setCurrent(index % queue.size());
                // Posted, so removing many songs in a row opens only the last current one.
                final boolean play = playWhenReady;
                releasePlayer();
                playWhenReady = play;
                pendingSeek = 0;
                handler.removeCallbacks(openTask);
                handler.post(openTask);
            }
            notifyChanged(CHANGE_MUSIC);
        }
    }

    private final Runnable openTask = new Runnable() {
        @Override
        public void run() {
            if (playWhenReady && player == null) {
                openCurrent(true, 0);
            }
        }
    };

    /**
     * Removes the songs whose file lies directly in this folder.
     */
    public void removeFolder(final String path) {
        if (postToMain(new Runnable() {
            @Override
            public void run() {
                removeFolder(path);
            }
        })) {
            return;
        }
        for (Music music : new ArrayList<>(queue)) {
            String songPath = music.getPath();
            if (songPath != null && path.equals(new File(songPath).getParent())) {
                removeFromQueue(music);
            }
        }
    }

    /**
     * The queue screens already swapped the live list; this keeps the play index on the same song.
     */
    public void swapMusic(int from, int to) {
        if (currentIndex == from) {
            currentIndex = to;
        } else if (currentIndex == to) {
            currentIndex = from;
        }
        queueVersion++;
        handler.removeCallbacks(swapDoneTask);
        handler.postDelayed(swapDoneTask, 500);
    }

    /**
     * Finds the current song in the queue again after the queue was reordered.
     */
    public void updatePlayingIndex() {
        int index = queue.indexOf(currentMusic);
        if (index >= 0 && index != currentIndex) {
            currentIndex = index;
            notifyChanged(CHANGE_POSITION);
        }
        prepareNext();
    }

    public void saveQueue() {
        if (!restored) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (Music music : queue) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(music.getId());
        }
        prefs.edit()
                .putString(KEY_QUEUE, ids.toString())
                .putInt(KEY_CURRENT, currentMusic.getId())
                .putInt(KEY_POSITION, getCurrentPosition())
                .apply();
    }

    /**
     * Reads the saved queue again with fresh song data from the library. The first time it also
     * restores the current song and its position; later the playing song goes on. The callers have
     * just changed playlists, so the song lists load again too.
     */
    public void reloadQueue() {
        saveQueue();
        final int version = queueVersion;
        final String ids = prefs.getString(KEY_QUEUE, "");
        final int currentId = prefs.getInt(KEY_CURRENT, -1);
        final int position = prefs.getInt(KEY_POSITION, 0);
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                Map<Integer, Music> library = new HashMap<>();
                if (ids.length() > 0) {
                    for (Music music : MusicManager.getInstance().getMusicList(-1)) {
                        library.put(music.getId(), music);
                    }
                }
                final List<Music> musics = new ArrayList<>();
                for (String id : ids.split(",")) {
                    Music music = id.isEmpty() ? null : library.get(Integer.parseInt(id));
                    if (music != null) {
                        musics.add(music);
                    }
                }
                final boolean unreadable = ids.length() > 0 && library.isEmpty();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyReloadedQueue(musics, version, currentId, position, unreadable);
                    }
                });
            }
        });
    }

    private void applyReloadedQueue(List<Music> musics, int version, int currentId, int position, boolean unreadable) {
        if (version != queueVersion || unreadable) {
            // A newer queue was set meanwhile, or the library could not be read: the saved queue
            // stays as it is.
            return;
        }
        boolean first = !restored;
        restored = true;
        Music playing = currentMusic;
        queue.clear();
        queue.addAll(musics);
        int index = -1;
        if (!first && currentIndex >= 0) {
            index = queue.indexOf(playing);
        } else {
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).getId() == currentId) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0 && !queue.isEmpty()) {
            index = Math.min(Math.max(0, currentIndex), queue.size() - 1);
        }
        boolean sameSong = index >= 0 && queue.get(index).equals(playing);
        setCurrent(index);
        if (first) {
            // The saved position belongs to the saved song only.
            pendingSeek = index >= 0 && currentMusic.getId() == currentId ? position : 0;
        } else if (!sameSong && player != null) {
            openCurrent(playWhenReady, 0);
        }
        if (index < 0 && playWhenReady) {
            releasePlayer();
            playWhenReady = false;
            notifyPlaying();
        }
        notifyChanged(CHANGE_LIST | CHANGE_MUSIC | CHANGE_LIBRARY);
        if (first && resumeWhenRestored) {
            resumeWhenRestored = false;
            resumePlayback();
        }
    }

    // ---------------------------------------------------------------------------------------
    // play mode

    /**
     * In favourites-only mode its song list holds the favourites of the queue, in queue order.
     */
    public PlayingInfo<Music> getPlayMode() {
        if (playMode.isFavoritesOnly()) {
            List<Music> favorites = new ArrayList<>();
            for (Music music : queue) {
                if (music.isFavorite()) {
                    favorites.add(music);
                }
            }
            playMode.setMusics(favorites);
        }
        return playMode;
    }

    public void setPlayMode(PlayingInfo<Music> mode) {
        playMode = mode;
        history.clear();
        prefs.edit().putInt(KEY_MODE, mode.getMode()).apply();
        notifyChanged(CHANGE_MODE);
    }

    // ---------------------------------------------------------------------------------------
    // favourites and songs

    /**
     * Flips the song's favourite flag, on the song, its queued copy and in the library. False only
     * when there is no real song.
     */
    public boolean toggleFavorite(final Music music) {
        if (music == null || music.getId() == -1) {
            return false;
        }
        final boolean favorite = !music.isFavorite();
        music.setFavorite(favorite);
        int index = queue.indexOf(music);
        if (index >= 0) {
            queue.get(index).setFavorite(favorite);
        }
        notifyChanged(CHANGE_LIST | CHANGE_MUSIC);
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                MusicManager.getInstance().setFavorite(music, favorite);
                notifyMusicSetsChanged();
            }
        });
        return true;
    }

    /**
     * Takes changed copies of songs into the queue in place of the queued ones.
     */
    public void updateMusics(final List<Music> musics) {
        if (postToMain(new Runnable() {
            @Override
            public void run() {
                updateMusics(musics);
            }
        })) {
            return;
        }
        for (Music music : musics) {
            int index = queue.indexOf(music);
            if (index >= 0) {
                queue.set(index, music);
                if (index == currentIndex) {
                    currentMusic = music;
                }
            }
        }
        notifyChanged(CHANGE_LIST | CHANGE_MUSIC);
        postEvent(new MusicChangedEvent());
    }

    /**
     * Runs the filter over the queued songs; onDone runs afterwards on the main thread.
     */
    public void updateMusic(final MusicUpdater.Filter<Music> filter, final Runnable onDone) {
        if (postToMain(new Runnable() {
            @Override
            public void run() {
                updateMusic(filter, onDone);
            }
        })) {
            return;
        }
        boolean changed = false;
        for (int i = 0; i < queue.size(); i++) {
            if (filter.apply(queue.get(i), i)) {
                changed = true;
            }
        }
        if (changed) {
            notifyChanged(CHANGE_LIST | CHANGE_MUSIC);
            postEvent(new MusicChangedEvent());
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    /**
     * Re-applies the replay gain of the current song when accept takes its matcher; reread reads
     * its tag from the file again.
     */
    public void updateTags(final CollectionUtils.Predicate<TagMatcher> accept, final boolean reread) {
        if (postToMain(new Runnable() {
            @Override
            public void run() {
                updateTags(accept, reread);
            }
        })) {
            return;
        }
        TagMatcher matcher = tagMatcher;
        if (matcher != null && accept.test(matcher)) {
            if (reread) {
                loadTrackGain(matcher, currentMusic);
            } else {
                applyVolume();
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // artwork and views

    /**
     * The library already holds the new artwork; the queued copy of the song takes it too.
     */
    public void updateMusicArtwork(final int musicId, final String path) {
        if (postToMain(new Runnable() {
            @Override
            public void run() {
                updateMusicArtwork(musicId, path);
            }
        })) {
            return;
        }
        for (Music music : queue) {
            if (music.getId() == musicId) {
                music.setArtworkPath(path);
            }
        }
        notifyArtworkChanged();
    }

    public void updateMusicListArtwork(final ArrayList<Music> musics, final String path) {
        if (postToMain(new Runnable() {
            @Override
            public void run() {
                updateMusicListArtwork(musics, path);
            }
        })) {
            return;
        }
        Set<Music> changed = new HashSet<>(musics);
        for (Music music : queue) {
            if (changed.contains(music)) {
                music.setArtworkPath(path);
            }
        }
        notifyArtworkChanged();
    }

    public void notifyArtworkChanged() {
        if (postToMain(new Runnable() {
            @Override
            public void run() {
                notifyArtworkChanged();
            }
        })) {
            return;
        }
        notifyChanged(CHANGE_LIST | CHANGE_MUSIC | CHANGE_LIBRARY);
    }

    /**
     * The library or the playlists changed: the observers load their lists again.
     */
    public void notifyMusicSetsChanged() {
        if (postToMain(new Runnable() {
            @Override
            public void run() {
                notifyMusicSetsChanged();
            }
        })) {
            return;
        }
        notifyChanged(CHANGE_LIBRARY);
    }

    /**
     * Hands the player's whole state to every observer again, after a theme change.
     */
    public void refreshAllViews() {
        int position = getCurrentPosition();
        for (MusicObserver observer : observers) {
            observer.onMusicChanged(currentMusic);
            observer.setPlaying(playWhenReady);
            observer.updateModeView();
            observer.updateProgress(position);
        }
    }

    // ---------------------------------------------------------------------------------------
    // effects

    /**
     * 0 means gapless: no fades, and the next song is handed over without a gap.
     */
    public void setFadeDuration(int ms) {
        fadeDuration = Math.max(0, ms);
        if (fadeDuration > 0) {
            releaseNextPlayer();
        } else {
            cancelFade();
            fadeVolume = 1f;
            applyVolume();
            prepareNext();
        }
    }

    /**
     * 1.0 is the normal pitch. save keeps it for the next start.
     */
    public void setPitch(float pitch, boolean save) {
        this.pitch = pitch;
        applyTempo();
        if (save) {
            prefs.edit().putFloat(KEY_PITCH, pitch).apply();
        }
        postEvent(new TempoHelper.TempoState(false, true, TempoHelper.speedToProgress(speed), TempoHelper.pitchToProgress(pitch)));
    }

    /**
     * 1.0 is the normal speed. save keeps it for the next start.
     */
    public void setSpeed(float speed, boolean save) {
        this.speed = speed;
        applyTempo();
        if (save) {
            prefs.edit().putFloat(KEY_SPEED, speed).apply();
        }
        postEvent(new TempoHelper.TempoState(true, false, TempoHelper.speedToProgress(speed), TempoHelper.pitchToProgress(pitch)));
    }

    float getSpeed() {
        return speed;
    }

    float getPitch() {
        return pitch;
    }

    /**
     * The left/right balance, 0..1 each.
     */
    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        applyVolume();
    }

    /**
     * Another app asked to lower our volume for a while.
     */
    public void setDucked(boolean ducked) {
        this.ducked = ducked;
        applyVolume();
    }

    // ---------------------------------------------------------------------------------------
    // lyrics, observers and events

    public void notifyLyricChanged(LyricSettings settings) {
        postEvent(settings);
    }

    public List<MusicObserver> getObservers() {
        return observers;
    }

    public List<ThemeChangeListener> getThemeListeners() {
        return themeListeners;
    }

    /**
     * Delivers the event to every observer's onEventReceived on the main thread.
     */
    public void postEvent(final Object event) {
        if (postToMain(new Runnable() {
            @Override
            public void run() {
                postEvent(event);
            }
        })) {
            return;
        }
        for (MusicObserver observer : observers) {
            observer.onEventReceived(event);
        }
    }

    // ---------------------------------------------------------------------------------------
    // the engine

    private void setQueue(List<Music> musics, MusicSet source) {
        if (musics != queue) {
            queue.clear();
            queue.addAll(musics);
        }
        queueSource = source;
        history.clear();
        queueVersion++;
        restored = true;
    }

    private void queueChanged() {
        queueVersion++;
        restored = true;
        notifyChanged(CHANGE_LIST);
    }

    private void setCurrent(int index) {
        currentIndex = index;
        currentMusic = index >= 0 ? queue.get(index) : Music.createEmpty();
    }

    private void moveTo(int index, boolean remember) {
        if (index < 0) {
            return;
        }
        if (remember) {
            pushHistory();
        }
        setCurrent(index);
        openCurrent(true, 0);
        notifyChanged(CHANGE_MUSIC);
    }

    private void pushHistory() {
        if (currentIndex >= 0 && playMode.getMode() == PlayingInfo.MODE_SHUFFLE) {
            history.remove(currentMusic);
            history.add(currentMusic);
            if (history.size() > HISTORY_SIZE) {
                history.remove(0);
            }
        }
    }

    /**
     * The song after the current one; auto is true when the current one ended by itself.
     */
    private int nextIndex(boolean auto) {
        int size = queue.size();
        if (size == 0) {
            return -1;
        }
        switch (playMode.getMode()) {
            case PlayingInfo.MODE_SINGLE_LOOP:
                return auto ? currentIndex : (currentIndex + 1) % size;
            case PlayingInfo.MODE_SHUFFLE:
                if (size == 1) {
                    return 0;
                }
                int index = random.nextInt(size - 1);
                return index >= currentIndex ? index + 1 : index;
            case PlayingInfo.MODE_FAVORITES:
                for (int i = 1; i <= size; i++) {
                    int candidate = (currentIndex + i) % size;
                    if (queue.get(candidate).isFavorite()) {
                        return candidate;
                    }
                }
                // With no favourite in the queue the list order is kept.
                return (currentIndex + 1) % size;
            default:
                return (currentIndex + 1) % size;
        }
    }

    private int previousIndex() {
        int size = queue.size();
        if (size == 0) {
            return -1;
        }
        if (playMode.getMode() == PlayingInfo.MODE_SHUFFLE) {
            while (!history.isEmpty()) {
                Music music = history.remove(history.size() - 1);
                int index = queue.indexOf(music);
                if (index >= 0) {
                    return index;
                }
            }
            return nextIndex(false);
        }
        if (playMode.getMode() == PlayingInfo.MODE_FAVORITES) {
            for (int i = 1; i <= size; i++) {
                int candidate = ((currentIndex - i) % size + size) % size;
                if (queue.get(candidate).isFavorite()) {
                    return candidate;
                }
            }
        }
        return ((currentIndex - 1) % size + size) % size;
    }

    /**
     * Opens the current song in a new MediaPlayer, from position, and plays it when play is set.
     */
    private void openCurrent(boolean play, int position) {
        handler.removeCallbacks(openTask);
        cancelFade();
        releasePlayer();
        boolean wasPlaying = playWhenReady;
        playWhenReady = play && currentIndex >= 0;
        if (wasPlaying != playWhenReady) {
            notifyPlaying();
        }
        if (currentIndex < 0) {
            return;
        }
        pendingSeek = position;
        playCounted = false;
        SettingsManager settings = SettingsManager.getInstance();
        tagMatcher = new TagMatcher(settings.getFloat("preamp_with_tag", 0f), settings.getFloat("preamp_without_tag", 0f));
        loadTrackGain(tagMatcher, currentMusic);
        if (playWhenReady) {
            ServiceManager.getInstance().start();
        }
        try {
            player = createPlayer(currentMusic);
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + currentMusic.getPath(), e);
            onPlayError();
        }
    }

    private MediaPlayer createPlayer(Music music) throws Exception {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            if (audioSessionId > 0) {
                mediaPlayer.setAudioSessionId(audioSessionId);
            }
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mediaPlayer.setOnPreparedListener(listener);
            mediaPlayer.setOnCompletionListener(listener);
            mediaPlayer.setOnErrorListener(listener);
            mediaPlayer.setDataSource(music.getPath());
        } catch (Exception e) {
            mediaPlayer.release();
            throw e;
        }
        return mediaPlayer;
    }

    private void startPlayback() {
        if (!AudioFocusManager.getInstance().requestFocus()) {
            playWhenReady = false;
            notifyPlaying();
            return;
        }
        // Still running while it fades out for a pause: it then only fades in again.
        if (!player.isPlaying()) {
            fadeVolume = fadeDuration > 0 ? 0f : 1f;
            player.start();
        }
        applyTempo();
        if (fadeDuration > 0) {
            fadeTo(1f, null);
        } else {
            cancelFade();
            fadeVolume = 1f;
        }
        applyVolume();
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        ShakeManager.getInstance().setActive(true);
        countPlay();
    }

    private void countPlay() {
        if (playCounted) {
            return;
        }
        playCounted = true;
        final Music music = currentMusic;
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                MusicManager.getInstance().recordPlay(music);
            }
        });
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        if (mediaPlayer == nextPlayer) {
            nextPrepared = true;
            if (player != null && prepared) {
                player.setNextMediaPlayer(mediaPlayer);
            }
            return;
        }
        if (mediaPlayer != player) {
            return;
        }
        prepared = true;
        errorCount = 0;
        if (pendingSeek > 0) {
            player.seekTo(pendingSeek);
        }
        pendingSeek = -1;
        // The library's length can be off; the screens showing it are told the real one.
        int duration = player.getDuration();
        if (duration > 0 && duration != currentMusic.getDuration()) {
            currentMusic.setDuration(duration);
            postEvent(new MusicInfoChangedEvent(currentMusic));
        }
        EqualizerManager.getInstance().onAudioSessionChanged(getAudioSessionId());
        applyVolume();
        if (playWhenReady) {
            startPlayback();
        }
        prepareNext();
    }

    private void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != player) {
            return;
        }
        if (nextPlayer != null && nextPrepared && queue.contains(nextMusic)) {
            handOver();
            return;
        }
        if (SleepTimerManager.getInstance().finishOnTrackEnd()) {
            return;
        }
        int index = nextIndex(true);
        if (index == currentIndex && index >= 0) {
            // Single loop: the same player starts again.
            player.seekTo(0);
            playCounted = false;
            startPlayback();
            return;
        }
        moveTo(index, true);
    }

    /**
     * The next player started by itself when the current song ended; it becomes the current one.
     */
    private void handOver() {
        MediaPlayer old = player;
        player = nextPlayer;
        nextPlayer = null;
        nextPrepared = false;
        old.release();
        // MediaPlayer started it already where setNextMediaPlayer is supported.
        if (!player.isPlaying()) {
            player.start();
        }
        pushHistory();
        setCurrent(queue.indexOf(nextMusic));
        nextMusic = null;
        prepared = true;
        playCounted = false;
        SettingsManager settings = SettingsManager.getInstance();
        tagMatcher = new TagMatcher(settings.getFloat("preamp_with_tag", 0f), settings.getFloat("preamp_without_tag", 0f));
        loadTrackGain(tagMatcher, currentMusic);
        applyTempo();
        applyVolume();
        countPlay();
        notifyChanged(CHANGE_MUSIC);
        prepareNext();
    }

    private boolean onError(MediaPlayer mediaPlayer) {
        if (mediaPlayer == nextPlayer) {
            releaseNextPlayer();
        } else if (mediaPlayer == player) {
            onPlayError();
        }
        return true;
    }

    /**
     * The current song cannot be played: while music is wanted the next one is tried, until every
     * song of the queue failed once.
     */
    private void onPlayError() {
        releasePlayer();
        errorCount++;
        ToastUtil.show(context, R.string.player_error_file);
        if (playWhenReady && errorCount < queue.size()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playWhenReady && player == null) {
                        moveTo(nextIndex(false), true);
                    }
                }
            });
        } else {
            errorCount = 0;
            playWhenReady = false;
            notifyPlaying();
        }
    }

    /**
     * Prepares the song that follows when the current one ends, for a gapless hand-over. Only
     * without fades, and not while the sleep timer waits for the current song to end.
     */
    private void prepareNext() {
        releaseNextPlayer();
        if (fadeDuration > 0 || player == null || !prepared
                || SleepTimerManager.getInstance().getState() == SleepTimerManager.STATE_ENDED) {
            return;
        }
        int index = nextIndex(true);
        if (index < 0 || index == currentIndex) {
            return;
        }
        nextMusic = queue.get(index);
        try {
            nextPlayer = createPlayer(nextMusic);
            nextPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + nextMusic.getPath(), e);
            nextPlayer = null;
            nextMusic = null;
        }
    }

    /**
     * The current song will be the last: the sleep timer waits for its end.
     */
    void dropNextPlayer() {
        releaseNextPlayer();
    }

    private void releaseNextPlayer() {
        if (nextPlayer != null) {
            if (player != null && prepared) {
                player.setNextMediaPlayer(null);
            }
            nextPlayer.release();
            nextPlayer = null;
        }
        nextPrepared = false;
        nextMusic = null;
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        releaseNextPlayer();
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void fadeTo(float target, Runnable done) {
        handler.removeCallbacks(fadeTask);
        fadeTarget = target;
        fadeDone = done;
        handler.post(fadeTask);
    }

    private void cancelFade() {
        handler.removeCallbacks(fadeTask);
        fadeDone = null;
    }

    private void applyVolume() {
        if (player == null) {
            return;
        }
        float gain = tagMatcher != null ? Math.min(1f, GainUtil.toVolume(tagMatcher.getGain())) : 1f;
        float volume = fadeVolume * gain * (ducked ? DUCK_VOLUME : 1f);
        player.setVolume(leftVolume * volume, rightVolume * volume);
    }

    /**
     * Speed and pitch are set only on a running player, since setting them starts a paused one.
     */
    private void applyTempo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || player == null || !prepared || !player.isPlaying()) {
            return;
        }
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "tempo not supported", e);
        }
    }

    private void loadTrackGain(final TagMatcher matcher, final Music music) {
        final String path = music.getPath();
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final Float gain = TagMatcher.readTrackGain(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        matcher.setTrackGain(gain);
                        if (matcher == tagMatcher) {
                            applyVolume();
                        }
                    }
                });
            }
        });
    }

    private void notifyPlaying() {
        for (MusicObserver observer : observers) {
            observer.setPlaying(playWhenReady);
        }
    }

    /**
     * Collects changes and tells the observers once, on the next pass of the main loop.
     */
    private void notifyChanged(int changes) {
        if (pendingChanges == 0) {
            handler.post(dispatchTask);
        }
        pendingChanges |= changes;
    }

    private void dispatchChanges() {
        int changes = pendingChanges;
        pendingChanges = 0;
        if ((changes & (CHANGE_LIST | CHANGE_MODE)) != 0 && player != null && prepared) {
            prepareNext();
        }
        if ((changes & (CHANGE_LIST | CHANGE_MUSIC | CHANGE_POSITION)) != 0) {
            saveQueue();
        }
        for (MusicObserver observer : observers) {
            if ((changes & CHANGE_LIST) != 0) {
                observer.onPlayListChanged();
            }
            if ((changes & CHANGE_MUSIC) != 0) {
                observer.onMusicChanged(currentMusic);
            }
            if ((changes & CHANGE_POSITION) != 0) {
                observer.onPlayPositionChanged();
            }
            if ((changes & CHANGE_MODE) != 0) {
                observer.updateModeView();
            }
            if ((changes & CHANGE_LIBRARY) != 0) {
                observer.onMusicListChanged();
            }
        }
    }

    /**
     * Off the main thread the task is posted to it and true returned.
     */
    private boolean postToMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        handler.post(task);
        return true;
    }

    private class PlayerListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            MusicPlayer.this.onPrepared(mediaPlayer);
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            MusicPlayer.this.onCompletion(mediaPlayer);
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            return MusicPlayer.this.onError(mediaPlayer);
        }
    }
}
