/*
 * Edits the tags of one song passed in the intent, or of every song of a set, and writes the
 * changed fields into the audio files through jaudiotagger. A single song is shown at once in
 * initViews; for a set, startLoading leads to loadData, which fetches the set's songs, and
 * onDataLoaded hands them to showValues. showValues fills the fields and records initialValues,
 * which onClick compares against the trimmed text to decide what changed. save then runs on a
 * BackgroundTask, writing each file before updating its Music object, the library, the media
 * scanner and the player, and finally closes the screen.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.wav.WavSaveOptions;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import data.BackgroundTask;
import data.MusicManager;
import dialog.DialogUtil;
import music.mp3.audioplayer.R;
import player.MusicPlayer;
import theme.Theme;
import util.AppLog;
import util.BackgroundExecutor;
import util.MusicUtils;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * Edits the title, artist, album and genre of one song, or the artist, album and genre of every
 * song of a set. Saving writes the changed fields into the files and the library. For a set, a
 * field the songs disagree on starts empty, and a field left as it was stays as each file has it.
 */
public class ActivityEditTags extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ActivityEditTags";
    private static final String KEY_MUSIC = "KEY_MUSIC";
    private static final String KEY_MUSIC_SET = "KEY_MUSIC_SET";
    /**
     * Indexes into fields, initialValues and FIELD_KEYS and the cases of getValue and setValue, so
     * all of them must keep this order.
     */
    private static final int TITLE = 0;
    private static final int ARTIST = 1;
    private static final int ALBUM = 2;
    private static final int GENRE = 3;
    private static final FieldKey[] FIELD_KEYS = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.GENRE};

    private Music music;
    private MusicSet musicSet;
    /**
     * The songs being edited; null until the songs of a set are loaded.
     */
    private List<Music> musics;
    /**
     * Filled in initViews before showValues or onClick can read them.
     */
    private final EditText[] fields = new EditText[4];
    /**
     * The value each field started with; null when the songs differ.
     */
    private final String[] initialValues = new String[4];
    /**
     * Set when a save starts and not cleared, so further clicks on Save return at once until the
     * screen finishes.
     */
    private boolean saving;

    public static void open(Activity activity, Music music) {
        Intent intent = new Intent(activity, ActivityEditTags.class);
        intent.putExtra(KEY_MUSIC, music);
        activity.startActivity(intent);
    }

    public static void open(Activity activity, MusicSet musicSet) {
        Intent intent = new Intent(activity, ActivityEditTags.class);
        intent.putExtra(KEY_MUSIC_SET, musicSet);
        activity.startActivity(intent);
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra(KEY_MUSIC);
        musicSet = getIntent().getParcelableExtra(KEY_MUSIC_SET);
        // True only when the intent carries neither a song nor a set.
        return music == null && musicSet == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_tags;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.edit_tags);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        fields[TITLE] = rootView.findViewById(R.id.edit_tags_title);
        fields[ARTIST] = rootView.findViewById(R.id.edit_tags_artist);
        fields[ALBUM] = rootView.findViewById(R.id.edit_tags_album);
        fields[GENRE] = rootView.findViewById(R.id.edit_tags_genre);
        rootView.findViewById(R.id.edit_tags_save).setOnClickListener(this);
        // A single song fills musics synchronously, so Save works at once; for a set musics stays
        // null until onDataLoaded, and onClick ignores clicks until then.
        if (music != null) {
            showValues(Collections.singletonList(music));
        } else {
            // The songs of a set share no title.
            rootView.findViewById(R.id.edit_tags_title_group).setVisibility(View.GONE);
            startLoading();
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        StatusBarUtil.setLightStatusBar(this, theme.isLightStatusBar());
    }

    @Override
    protected Object loadData(Object tag) {
        // The returned list reaches onDataLoaded as its result.
        return MusicManager.getInstance().getMusicList(musicSet);
    }

    @Override
    protected void onDataLoaded(Object tag, Object result) {
        showValues((List<Music>) result);
    }

    /**
     * For each field the first song's value is the candidate, reset to null at the first song that
     * differs by MusicUtils.isEqual; with artists "A", "A", "B" the artist field ends empty with
     * the unchanged hint. An empty list leaves every value null and shows no hint.
     */
    private void showValues(List<Music> list) {
        musics = list;
        for (int i = 0; i < fields.length; i++) {
            String common = null;
            for (int j = 0; j < list.size(); j++) {
                String value = getValue(list.get(j), i);
                if (j == 0) {
                    common = value;
                } else if (!MusicUtils.isEqual(common, value)) {
                    common = null;
                    break;
                }
            }
            initialValues[i] = common;
            fields[i].setText(common);
            // A lone song with a missing value just shows an empty field, since there is nothing
            // to disagree with.
            if (common == null && list.size() > 1) {
                fields[i].setHint(R.string.edit_tags_unchanged);
            }
        }
    }

    private static String getValue(Music music, int field) {
        switch (field) {
            case TITLE:
                return music.getTitle();
            case ARTIST:
                return music.getArtist();
            case ALBUM:
                return music.getAlbum();
            // GENRE and any other index fall here.
            default:
                return music.getGenre();
        }
    }

    private static void setValue(Music music, int field, String value) {
        switch (field) {
            case TITLE:
                music.setTitle(value);
                break;
            case ARTIST:
                music.setArtist(value);
                break;
            case ALBUM:
                music.setAlbum(value);
                break;
            default:
                music.setGenre(value);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (musics == null || saving) {
            return;
        }
        final String[] values = new String[fields.length];
        final boolean[] changed = new boolean[fields.length];
        boolean anyChanged = false;
        for (int i = 0; i < fields.length; i++) {
            // Text is trimmed before comparing and writing.
            values[i] = fields[i].getText().toString().trim();
            // A null start counts as empty, so a field that began empty (songs differing, or no
            // value) is changed only if something is typed; left blank, each file keeps its own
            // value.
            String initial = initialValues[i] == null ? "" : initialValues[i];
            // The title of a set's songs is not edited.
            changed[i] = (music != null || i != TITLE) && !values[i].equals(initial);
            anyChanged |= changed[i];
        }
        // Nothing changed: the screen closes without touching any file.
        if (!anyChanged) {
            finish();
            return;
        }
        saving = true;
        DialogUtil.showLoadingDialog(this, getString(R.string.edit_tags_saving));
        // The list is captured for the worker thread.
        final List<Music> targets = musics;
        BackgroundTask.execute(() -> save(targets, values, changed));
    }

    /**
     * Worker thread: writes the changed fields into each file, then into the library, and closes
     * the screen.
     */
    private void save(List<Music> targets, String[] values, boolean[] changed) {
        // saved and paths hold only songs whose file was written.
        List<Music> saved = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        // Holds the title of the last song whose file failed; that song's Music object and library
        // entry are left untouched.
        String failed = null;
        for (Music target : targets) {
            if (!writeTags(target.getPath(), values, changed)) {
                failed = target.getTitle();
                continue;
            }
            // The Music object is updated only after its file was committed, so memory matches the
            // file.
            for (int i = 0; i < values.length; i++) {
                if (changed[i]) {
                    setValue(target, i, values[i]);
                }
            }
            MusicManager.getInstance().updateMusicTags(target);
            saved.add(target);
            paths.add(target.getPath());
        }
        // Skipped when every write failed, so the scanner and player see only written files.
        if (!paths.isEmpty()) {
            // The media library reads the files again, so a later scan keeps the new tags.
            MediaScannerConnection.scanFile(getApplicationContext(), paths.toArray(new String[0]), null, null);
            MusicPlayer.getInstance().updateMusics(saved);
            MusicPlayer.getInstance().notifyMusicSetsChanged();
        }
        // Any single failure shows the failure toast naming one song, even if others were saved.
        if (failed != null) {
            ToastUtil.showText(getApplicationContext(), getString(R.string.edit_tags_failed, failed));
        } else {
            ToastUtil.show(getApplicationContext(), R.string.succeed);
        }
        // finish is handed to BackgroundExecutor rather than called from this worker thread.
        BackgroundExecutor.getInstance().execute(this::finish);
    }

    /**
     * Returns false on any exception, after logging it, which makes save skip that song.
     */
    private static boolean writeTags(String path, String[] values, boolean[] changed) {
        try {
            // A WAV keeps the tag chunks it has: one tagged by a RIFF INFO chunk alone gets no empty
            // ID3 chunk, which a later read would prefer.
            TagOptionSingleton.getInstance().setWavSaveOptions(WavSaveOptions.SAVE_EXISTING_AND_ACTIVE);
            AudioFile audioFile = AudioFileIO.read(new File(path));
            // A file with no tag gets a default one here, so the fields can still be set.
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            for (int i = 0; i < values.length; i++) {
                if (!changed[i]) {
                    continue;
                }
                // An emptied field deletes the tag field instead of writing an empty string.
                if (values[i].isEmpty()) {
                    tag.deleteField(FIELD_KEYS[i]);
                } else {
                    tag.setField(FIELD_KEYS[i], values[i]);
                }
            }
            // Changes reach the file only here; before commit they exist only in memory.
            audioFile.commit();
            return true;
        } catch (Exception e) {
            AppLog.logError(TAG, e);
            return false;
        }
    }
}
