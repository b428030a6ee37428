/*
 * Host stand-in: Robolectric, the Android host here, has no media provider and plays no real audio.
 * This provider serves the audio files of a folder as MediaStore.Audio.Media rows (tags and duration
 * read from the files with jaudiotagger), and tells the shadowed MediaPlayer each file's duration.
 * Pictures inserted into it (a saved cover) are written as files into a Pictures folder beside that folder.
 * HostMediaScanner reports the files it serves as scanned.
 * Registered by the start command and the tests, never by the app.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FolderMediaProvider extends ContentProvider {
    private static final String[] EXTENSIONS = {".mp3", ".wav", ".flac", ".ogg", ".m4a"};
    private static final String[] ALL_COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.GENRE};

    private static final Logger TAG_LOG = Logger.getLogger("org.jaudiotagger");
    private static File folder;
    private static final List<File> pictures = new ArrayList<>();

    /** Serves the audio files under {@code musicFolder} and gives the shadowed MediaPlayer their durations. */
    public static void install(File musicFolder) {
        folder = musicFolder;
        pictures.clear();
        TAG_LOG.setLevel(Level.OFF);
        Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(FolderMediaProvider::mediaInfo);
    }

    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        for (File file : listAudio(folder)) {
            if (DataSource.toDataSource(file.getAbsolutePath()).equals(source)) {
                return new ShadowMediaPlayer.MediaInfo(readSong(file).duration, 0);
            }
        }
        return new ShadowMediaPlayer.MediaInfo(0, 0);
    }

    /** The row of a file this provider serves, or null for any other file (as a failed scan reports it). */
    static Uri uriOf(File file) {
        if (!listAudio(folder).contains(file.getAbsoluteFile())) {
            return null;
        }
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                (Long) new Song(file.getAbsoluteFile()).get(MediaStore.Audio.Media._ID));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : ALL_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File file : listAudio(folder)) {
            Song song = readSong(file);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = song.get(columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static List<File> listAudio(File dir) {
        List<File> result = new ArrayList<>();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return result;
        }
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                result.addAll(listAudio(file));
                continue;
            }
            String name = file.getName().toLowerCase();
            for (String extension : EXTENSIONS) {
                if (name.endsWith(extension)) {
                    result.add(file);
                    break;
                }
            }
        }
        return result;
    }

    private static Song readSong(File file) {
        Song song = new Song(file);
        try {
            AudioFile audio = AudioFileIO.read(file);
            song.duration = (int) Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audio.getTag();
            if (tag != null) {
                song.title = value(tag, FieldKey.TITLE);
                song.artist = value(tag, FieldKey.ARTIST);
                song.album = value(tag, FieldKey.ALBUM);
                song.genre = value(tag, FieldKey.GENRE);
            }
        } catch (Exception e) {
            // an unreadable file is still listed, as a media scanner would list it
        }
        return song;
    }

    /** A tag value as a media store serves it: without the NULs that end and pad a RIFF INFO value. */
    private static String value(Tag tag, FieldKey key) {
        return tag.getFirst(key).replaceFirst("\0+$", "");
    }

    /** One row of the audio table, named by MediaStore's column names. */
    private static class Song {
        final File file;
        String title = "";
        String artist = "";
        String album = "";
        String genre = "";
        int duration;

        Song(File file) {
            this.file = file;
        }

        Object get(String column) {
            String base = file.getName().replaceFirst("\\.[^.]*$", "");
            switch (column) {
                case MediaStore.Audio.Media._ID:
                    return (long) (file.getAbsolutePath().hashCode() & 0x7fffffff);
                case MediaStore.Audio.Media.DATA:
                    return file.getAbsolutePath();
                case MediaStore.Audio.Media.TITLE:
                    return title.isEmpty() ? base : title;
                case MediaStore.Audio.Media.ARTIST:
                    return artist.isEmpty() ? MediaStore.UNKNOWN_STRING : artist;
                case MediaStore.Audio.Media.ALBUM:
                    return album.isEmpty() ? file.getParentFile().getName() : album;
                case MediaStore.Audio.Media.ALBUM_ID:
                    return (long) ((album.isEmpty() ? file.getParent() : album).hashCode() & 0x7fffffff);
                case MediaStore.Audio.Media.DURATION:
                    return duration;
                case MediaStore.Audio.Media.SIZE:
                    return file.length();
                case MediaStore.Audio.Media.DATE_ADDED:
                case MediaStore.Audio.Media.DATE_MODIFIED:
                    return file.lastModified() / 1000;
                case MediaStore.Audio.Media.IS_MUSIC:
                    return 1;
                case MediaStore.Audio.Media.MIME_TYPE:
                    return file.getName().endsWith(".wav") ? "audio/x-wav" : "audio/mpeg";
                case MediaStore.Audio.Media.DISPLAY_NAME:
                    return file.getName();
                case MediaStore.Audio.Media.GENRE:
                    return genre;
                default:
                    return null;
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(new File(folder.getParentFile(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        file.getParentFile().mkdirs();
        pictures.add(file);
        return ContentUris.withAppendedId(uri, pictures.size() - 1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(pictures.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
