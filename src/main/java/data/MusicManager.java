package data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.MusicObserver;
import helper.SettingsManager;
import music.mp3.audioplayer.R;
import player.MusicPlayer;
import util.AppLog;
import util.BackgroundExecutor;
import utils.AppContext;

/**
 * The music library: the device's songs as last scanned, with what the user added to them
 * (favourites, playlists, pictures, lyrics, play counts, hidden folders), kept in the app's own
 * SQLite database. Every call blocks, so callers run them off the main thread.
 * <p>
 * Songs of hidden folders are left out of every list except their own folder, set -14 and set
 * -18. The sort of a list is read from the settings under "sort_" + set id (the values of
 * popup.SortPopupMenu).
 */
public class MusicManager {
    private static final String TAG = "MusicManager";
    /**
     * The built-in lists of recent and most played songs hold at most this many songs.
     */
    private static final int RECENT_LIMIT = 100;

    // Sort values, as stored by popup.SortPopupMenu.
    private static final int SORT_TITLE = 0;
    private static final int SORT_ARTIST = 1;
    private static final int SORT_ALBUM = 2;
    private static final int SORT_DATE_ADDED = 3;
    private static final int SORT_DURATION = 4;
    private static final int SORT_SONG_COUNT = 5;

    private static final String SONG_COLUMNS = "s._id, s.path, s.title, s.artist, s.album, s.album_id, s.genre,"
            + " s.folder, s.duration, s.size, s.date_added, s.artwork, s.lyric_path, s.lyric_offset, s.favorite,"
            + " s.play_count, s.last_played, s.hidden";

    private static volatile MusicManager instance;
    private final Context application;
    private final Database database;

    private MusicManager(Context application) {
        this.application = application;
        this.database = new Database(application);
    }

    /**
     * The instance of the current application. A new application object (as each Robolectric
     * test creates) gets a new instance.
     */
    public static MusicManager getInstance() {
        Context application = AppContext.getInstance().getApplication();
        MusicManager current = instance;
        if (current == null || current.application != application) {
            synchronized (MusicManager.class) {
                current = instance;
                if (current == null || current.application != application) {
                    current = new MusicManager(application);
                    instance = current;
                }
            }
        }
        return current;
    }

    /**
     * The database: songs, playlists (row 1 is the favourites) with their songs in order, hidden
     * folders, and pictures chosen for albums, artists, genres and folders.
     */
    private static class Database extends SQLiteOpenHelper {
        Database(Context context) {
            super(context, "music.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE songs ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "path TEXT NOT NULL UNIQUE,"
                    + "title TEXT,"
                    + "artist TEXT,"
                    + "album TEXT,"
                    + "album_id INTEGER NOT NULL DEFAULT 0,"
                    + "genre TEXT,"
                    + "folder TEXT,"
                    + "duration INTEGER NOT NULL DEFAULT 0,"
                    + "size INTEGER NOT NULL DEFAULT 0,"
                    + "date_added INTEGER NOT NULL DEFAULT 0,"
                    + "artwork TEXT,"
                    + "lyric_path TEXT,"
                    + "lyric_offset INTEGER NOT NULL DEFAULT 0,"
                    + "favorite INTEGER NOT NULL DEFAULT 0,"
                    + "play_count INTEGER NOT NULL DEFAULT 0,"
                    + "last_played INTEGER NOT NULL DEFAULT 0,"
                    + "hidden INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE playlists ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "name TEXT,"
                    + "sort INTEGER NOT NULL DEFAULT 0,"
                    + "artwork TEXT)");
            db.execSQL("CREATE TABLE playlist_songs ("
                    + "playlist_id INTEGER NOT NULL,"
                    + "song_id INTEGER NOT NULL,"
                    + "position INTEGER NOT NULL DEFAULT 0,"
                    + "PRIMARY KEY (playlist_id, song_id))");
            db.execSQL("CREATE TABLE hidden_folders (path TEXT PRIMARY KEY)");
            db.execSQL("CREATE TABLE set_artwork ("
                    + "type INTEGER NOT NULL,"
                    + "name TEXT NOT NULL,"
                    + "artwork TEXT,"
                    + "PRIMARY KEY (type, name))");
            // The favourites are playlist 1; their name comes from the resources.
            ContentValues values = new ContentValues();
            values.put("_id", 1);
            values.put("sort", 0);
            db.insert("playlists", null, values);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // ---------------------------------------------------------------------------------------
    // song lists

    /**
     * The parts of a query for the songs of one set.
     */
    private static class SongQuery {
        String from = "songs s";
        String where;
        final List<String> args = new ArrayList<>();
        String order = "s.title COLLATE NOCASE";
        String limit;

        SongQuery(String where, String... args) {
            this.where = where;
            for (String arg : args) {
                this.args.add(arg);
            }
        }

        /**
         * Adds "column = value" to the condition; a null value matches NULL.
         */
        SongQuery and(String column, String value) {
            if (value == null) {
                where += " AND " + column + " IS NULL";
            } else {
                where += " AND " + column + " = ?";
                args.add(value);
            }
            return this;
        }

        String select(String columns) {
            return "SELECT " + columns + " FROM " + from + " WHERE " + where + " ORDER BY " + order
                    + (limit == null ? "" : " LIMIT " + limit);
        }

        String[] argArray() {
            return args.toArray(new String[0]);
        }
    }

    /**
     * The query for the songs of the set, or null for a set that has no songs of its own.
     */
    private SongQuery buildQuery(MusicSet set) {
        int id = set.getId();
        SongQuery query;
        if (id == -1) {
            query = new SongQuery("s.hidden = 0");
            query.order = songOrder(-1);
        } else if (id == -2) {
            query = new SongQuery("s.hidden = 0 AND s.last_played > 0");
            query.order = "s.last_played DESC";
            query.limit = String.valueOf(RECENT_LIMIT);
        } else if (id == -3) {
            query = new SongQuery("s.hidden = 0");
            query.order = "s.date_added DESC, s.title COLLATE NOCASE";
            query.limit = String.valueOf(RECENT_LIMIT);
        } else if (id == -11) {
            query = new SongQuery("s.hidden = 0 AND s.play_count > 0");
            query.order = "s.play_count DESC, s.last_played DESC";
            query.limit = String.valueOf(RECENT_LIMIT);
        } else if (id >= 1) {
            query = new SongQuery("ps.playlist_id = ? AND s.hidden = 0", String.valueOf(id));
            query.from = "songs s JOIN playlist_songs ps ON ps.song_id = s._id";
            query.order = "ps.position, ps.rowid";
        } else if (id == -4) {
            query = new SongQuery("s.hidden = 0").and("s.artist", set.getName());
            query.order = songOrder(-4);
        } else if (id == -5) {
            query = new SongQuery("s.hidden = 0").and("s.album", set.getName());
            if (!TextUtils.isEmpty(set.getPath())) {
                // an album opened from an artist: that artist's songs of the album
                query.and("s.artist", set.getPath());
            }
            query.order = songOrder(-5);
        } else if (id == -8) {
            query = new SongQuery("s.hidden = 0").and("s.genre", set.getName());
            query.order = songOrder(-8);
        } else if (id == -6) {
            // A folder opened by name lists its songs even while it is hidden.
            query = new SongQuery("1").and("s.folder", set.getName());
            query.order = songOrder(-6);
        } else if (id == -14) {
            query = new SongQuery("s.hidden = 1");
            query.order = "s.folder, s.title COLLATE NOCASE";
        } else {
            return null;
        }
        return query;
    }

    private static String songOrder(int setId) {
        switch (SettingsManager.getInstance().getInt("sort_" + setId, SORT_TITLE)) {
            case SORT_ARTIST:
                return "s.artist COLLATE NOCASE, s.title COLLATE NOCASE";
            case SORT_ALBUM:
                return "s.album COLLATE NOCASE, s.title COLLATE NOCASE";
            case SORT_DATE_ADDED:
                return "s.date_added DESC, s.title COLLATE NOCASE";
            case SORT_DURATION:
                return "s.duration, s.title COLLATE NOCASE";
            default:
                return "s.title COLLATE NOCASE";
        }
    }

    /**
     * The songs of the set; never null.
     */
    public ArrayList<Music> getMusicList(MusicSet set) {
        ArrayList<Music> result = new ArrayList<>();
        SongQuery query = buildQuery(set);
        if (query == null) {
            return result;
        }
        try (Cursor cursor = database.getReadableDatabase().rawQuery(query.select(SONG_COLUMNS), query.argArray())) {
            while (cursor.moveToNext()) {
                result.add(readMusic(cursor));
            }
        }
        return result;
    }

    public ArrayList<Music> getMusicList(int setId) {
        return getMusicList(new MusicSet(setId));
    }

    private static Music readMusic(Cursor cursor) {
        Music music = new Music();
        music.setId(cursor.getInt(0));
        music.setPath(cursor.getString(1));
        music.setTitle(cursor.getString(2));
        music.setArtist(cursor.getString(3));
        music.setAlbum(cursor.getString(4));
        music.setAlbumId(cursor.getLong(5));
        music.setGenre(cursor.getString(6));
        music.setFolder(cursor.getString(7));
        music.setDuration(cursor.getInt(8));
        music.setSize(cursor.getLong(9));
        music.setDate(cursor.getLong(10));
        music.setArtworkPath(cursor.getString(11));
        music.setLyricPath(cursor.getString(12));
        music.setLyricOffset(cursor.getInt(13));
        music.setFavorite(cursor.getInt(14) != 0);
        music.setPlayCount(cursor.getInt(15));
        music.setLastPlayed(cursor.getLong(16));
        music.setHidden(cursor.getInt(17) != 0);
        return music;
    }

    private int countSongs(MusicSet set) {
        SongQuery query = buildQuery(set);
        if (query == null) {
            return 0;
        }
        String sql = "SELECT COUNT(*) FROM (" + query.select("s._id") + ")";
        try (Cursor cursor = database.getReadableDatabase().rawQuery(sql, query.argArray())) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * Sets the song count of the set.
     */
    public void loadMusicCount(MusicSet set) {
        set.setSongCount(countSongs(set));
    }

    public int queryMusicCount(int setId) {
        return countSongs(new MusicSet(setId));
    }

    /**
     * The songs already in the target playlist (all of them, hidden ones too), which cannot be
     * added again. Empty for a set that is not a playlist.
     */
    public List<Music> getDisabledMusics(MusicSet target) {
        List<Music> result = new ArrayList<>();
        if (target == null || target.getId() < 1) {
            return result;
        }
        String sql = "SELECT " + SONG_COLUMNS + " FROM songs s JOIN playlist_songs ps ON ps.song_id = s._id"
                + " WHERE ps.playlist_id = ?";
        try (Cursor cursor = database.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(target.getId())})) {
            while (cursor.moveToNext()) {
                result.add(readMusic(cursor));
            }
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------
    // sets

    private static String setOrder(int setType) {
        int sort = SettingsManager.getInstance().getInt("sort_" + setType, SORT_TITLE);
        return sort == SORT_SONG_COUNT ? "cnt DESC, name COLLATE NOCASE" : "name COLLATE NOCASE";
    }

    /**
     * The albums (-5), artists (-4), genres (-8) or folders (-6) with their song counts, or the
     * hidden folders (-18, as folder sets). The list may be changed by the caller.
     */
    public List<MusicSet> getMusicSetList(int setType) {
        List<MusicSet> result = new ArrayList<>();
        String sql;
        int id = setType;
        if (setType == -5) {
            sql = "SELECT album AS name, COUNT(*) AS cnt, MIN(album_id) FROM songs WHERE hidden = 0 GROUP BY album";
        } else if (setType == -4) {
            sql = "SELECT artist AS name, COUNT(*) AS cnt, 0 FROM songs WHERE hidden = 0 GROUP BY artist";
        } else if (setType == -8) {
            sql = "SELECT genre AS name, COUNT(*) AS cnt, 0 FROM songs WHERE hidden = 0 AND genre IS NOT NULL AND genre != ''"
                    + " GROUP BY genre";
        } else if (setType == -6) {
            sql = "SELECT folder AS name, COUNT(*) AS cnt, 0 FROM songs WHERE hidden = 0 GROUP BY folder";
        } else if (setType == -18) {
            id = -6;
            sql = "SELECT h.path AS name, COUNT(s._id) AS cnt, 0 FROM hidden_folders h LEFT JOIN songs s ON s.folder = h.path"
                    + " GROUP BY h.path";
        } else {
            return result;
        }
        sql += " ORDER BY " + (setType == -18 ? "name" : setOrder(setType));
        Map<String, String> artwork = queryArtworkMap(id);
        try (Cursor cursor = database.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                MusicSet set = new MusicSet(id);
                set.setName(cursor.getString(0));
                set.setSongCount(cursor.getInt(1));
                set.setAlbumId(cursor.getLong(2));
                set.setArtworkPath(artwork.get(set.getName()));
                result.add(set);
            }
        }
        return result;
    }

    private Map<String, String> queryArtworkMap(int setType) {
        Map<String, String> result = new HashMap<>();
        try (Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT name, artwork FROM set_artwork WHERE type = ?", new String[]{String.valueOf(setType)})) {
            while (cursor.moveToNext()) {
                result.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return result;
    }

    /**
     * The albums of the artist, each limited to that artist's songs (the set's path is the
     * artist).
     */
    public ArrayList<MusicSet> getArtistAlbums(String artist) {
        ArrayList<MusicSet> result = new ArrayList<>();
        Map<String, String> artwork = queryArtworkMap(-5);
        SongQuery query = new SongQuery("s.hidden = 0").and("s.artist", artist);
        String sql = "SELECT s.album, COUNT(*), MIN(s.album_id) FROM songs s WHERE " + query.where
                + " GROUP BY s.album ORDER BY s.album COLLATE NOCASE";
        try (Cursor cursor = database.getReadableDatabase().rawQuery(sql, query.argArray())) {
            while (cursor.moveToNext()) {
                MusicSet set = new MusicSet(-5);
                set.setName(cursor.getString(0));
                set.setSongCount(cursor.getInt(1));
                set.setAlbumId(cursor.getLong(2));
                set.setPath(artist);
                set.setArtworkPath(artwork.get(set.getName()));
                result.add(set);
            }
        }
        return result;
    }

    /**
     * The artist, album, genre or folder set of that name, with its count and picture.
     */
    public MusicSet getMusicSet(int setType, String name) {
        MusicSet set = new MusicSet(setType);
        set.setName(name);
        updateMusicSet(set);
        return set;
    }

    /**
     * The album set of the album id (named by the album of its songs).
     */
    public MusicSet getMusicSet(int setType, long albumId) {
        MusicSet set = new MusicSet(setType);
        set.setAlbumId(albumId);
        try (Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT album FROM songs WHERE album_id = ? LIMIT 1", new String[]{String.valueOf(albumId)})) {
            if (cursor.moveToFirst()) {
                set.setName(cursor.getString(0));
            }
        }
        updateMusicSet(set);
        return set;
    }

    /**
     * Reads the set's count and picture again, and a playlist's name.
     */
    public void updateMusicSet(MusicSet set) {
        if (set.getId() > 1) {
            try (Cursor cursor = database.getReadableDatabase().rawQuery(
                    "SELECT name, artwork, sort FROM playlists WHERE _id = ?", new String[]{String.valueOf(set.getId())})) {
                if (cursor.moveToFirst()) {
                    set.setName(cursor.getString(0));
                    set.setArtworkPath(cursor.getString(1));
                    set.setSort(cursor.getInt(2));
                }
            }
        } else if (set.getId() == -4 || set.getId() == -5 || set.getId() == -6 || set.getId() == -8) {
            set.setArtworkPath(queryArtwork(set.getId(), set.getName()));
            if (set.getId() == -5 && set.getAlbumId() == 0) {
                SongQuery query = new SongQuery("1").and("s.album", set.getName());
                try (Cursor cursor = database.getReadableDatabase().rawQuery(
                        "SELECT MIN(s.album_id) FROM songs s WHERE " + query.where, query.argArray())) {
                    if (cursor.moveToFirst()) {
                        set.setAlbumId(cursor.getLong(0));
                    }
                }
            }
        }
        loadMusicCount(set);
    }

    // ---------------------------------------------------------------------------------------
    // playlists

    /**
     * The playlists in their sort order; with includeFavorite the favourites (set 1) too.
     */
    public List<MusicSet> queryPlaylists(boolean includeFavorite) {
        List<MusicSet> result = new ArrayList<>();
        String sql = "SELECT p._id, p.name, p.sort, p.artwork,"
                + " (SELECT COUNT(*) FROM playlist_songs ps JOIN songs s ON s._id = ps.song_id"
                + " WHERE ps.playlist_id = p._id AND s.hidden = 0)"
                + " FROM playlists p WHERE p._id >= ? ORDER BY p.sort, p._id";
        String fromId = includeFavorite ? "1" : "2";
        try (Cursor cursor = database.getReadableDatabase().rawQuery(sql, new String[]{fromId})) {
            while (cursor.moveToNext()) {
                MusicSet set = new MusicSet(cursor.getInt(0));
                set.setName(set.getId() == 1 ? application.getString(R.string.data_favorites) : cursor.getString(1));
                set.setSort(cursor.getInt(2));
                set.setArtworkPath(cursor.getString(3));
                set.setSongCount(cursor.getInt(4));
                result.add(set);
            }
        }
        return result;
    }

    /**
     * The stored playlist, or Boolean.FALSE when it no longer exists.
     */
    public Object findPlaylist(MusicSet set) {
        try (Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT _id FROM playlists WHERE _id = ?", new String[]{String.valueOf(set.getId())})) {
            if (!cursor.moveToFirst()) {
                return Boolean.FALSE;
            }
        }
        MusicSet found = new MusicSet(set.getId());
        found.setName(set.getName());
        updateMusicSet(found);
        return found;
    }

    /**
     * Whether a playlist already has this name (ignoring case).
     */
    public boolean isNameExists(String name) {
        try (Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT 1 FROM playlists WHERE _id > 1 AND name = ? COLLATE NOCASE LIMIT 1", new String[]{name})) {
            return cursor.moveToFirst();
        }
    }

    /**
     * A new, empty playlist at the end of the list.
     */
    public MusicSet createPlaylist(String name) {
        SQLiteDatabase db = database.getWritableDatabase();
        int sort = 0;
        try (Cursor cursor = db.rawQuery("SELECT MAX(sort) FROM playlists", null)) {
            if (cursor.moveToFirst()) {
                sort = cursor.getInt(0) + 1;
            }
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("sort", sort);
        long id = db.insert("playlists", null, values);
        MusicSet set = new MusicSet((int) id);
        set.setName(name);
        set.setSort(sort);
        return set;
    }

    /**
     * Renames a playlist, or rewrites the album, artist or genre of the songs of an album (-5),
     * artist (-4) or genre (-8) set.
     */
    public void renameMusicSet(MusicSet set, String name) {
        SQLiteDatabase db = database.getWritableDatabase();
        String column;
        if (set.getId() > 1) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            db.update("playlists", values, "_id = ?", new String[]{String.valueOf(set.getId())});
            return;
        } else if (set.getId() == -5) {
            column = "album";
        } else if (set.getId() == -4) {
            column = "artist";
        } else if (set.getId() == -8) {
            column = "genre";
        } else {
            return;
        }
        if (set.getName() == null) {
            return;
        }
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(column, name);
            db.update("songs", values, column + " = ?", new String[]{set.getName()});
            ContentValues artwork = new ContentValues();
            artwork.put("name", name);
            db.updateWithOnConflict("set_artwork", artwork, "type = ? AND name = ?",
                    new String[]{String.valueOf(set.getId()), set.getName()}, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the playlists (ids above 1) and their song lists.
     */
    public void removeMusicSets(List<MusicSet> sets) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                if (set.getId() > 1) {
                    String[] args = {String.valueOf(set.getId())};
                    db.delete("playlist_songs", "playlist_id = ?", args);
                    db.delete("playlists", "_id = ?", args);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores each playlist's sort (its place in the playlist list).
     */
    public void updatePlaylistSort(List<MusicSet> sets) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                if (set.getId() >= 1) {
                    ContentValues values = new ContentValues();
                    values.put("sort", set.getSort());
                    db.update("playlists", values, "_id = ?", new String[]{String.valueOf(set.getId())});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Brings a playlist up to date after the library changed: drops songs that are gone, closes
     * the gaps in the order, and reads the set's fields again.
     */
    public void syncPlaylist(MusicSet set) {
        SQLiteDatabase db = database.getWritableDatabase();
        String[] args = {String.valueOf(set.getId())};
        db.beginTransaction();
        try {
            db.delete("playlist_songs", "playlist_id = ? AND song_id NOT IN (SELECT _id FROM songs)", args);
            List<Integer> songIds = new ArrayList<>();
            try (Cursor cursor = db.rawQuery("SELECT song_id FROM playlist_songs WHERE playlist_id = ?"
                    + " ORDER BY position, rowid", args)) {
                while (cursor.moveToNext()) {
                    songIds.add(cursor.getInt(0));
                }
            }
            for (int i = 0; i < songIds.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("position", i);
                db.update("playlist_songs", values, "playlist_id = ? AND song_id = ?",
                        new String[]{args[0], String.valueOf(songIds.get(i))});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        updateMusicSet(set);
    }

    /**
     * Stores the order of the songs of a playlist (1 or above), as shown after a drag.
     */
    void savePlaylistOrder(int setId, List<Music> order) {
        if (setId < 1) {
            return;
        }
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < order.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("position", i);
                db.update("playlist_songs", values, "playlist_id = ? AND song_id = ?",
                        new String[]{String.valueOf(setId), String.valueOf(order.get(i).getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds the songs to the end of a playlist (1 = favourites).
     *
     * @return false when every song was in the playlist already
     */
    public boolean addMusicsToSet(List<Music> musics, MusicSet set) {
        if (set.getId() < 1 || musics == null) {
            return false;
        }
        SQLiteDatabase db = database.getWritableDatabase();
        boolean added = false;
        db.beginTransaction();
        try {
            String setId = String.valueOf(set.getId());
            int position = 0;
            try (Cursor cursor = db.rawQuery("SELECT MAX(position) FROM playlist_songs WHERE playlist_id = ?", new String[]{setId})) {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    position = cursor.getInt(0) + 1;
                }
            }
            for (Music music : musics) {
                ContentValues values = new ContentValues();
                values.put("playlist_id", set.getId());
                values.put("song_id", music.getId());
                values.put("position", position);
                if (db.insertWithOnConflict("playlist_songs", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    position++;
                    added = true;
                }
                if (set.getId() == 1) {
                    setFavoriteColumn(db, music.getId(), true);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    /**
     * Adds the songs to each of the playlists; true when any song was new to any of them.
     */
    public boolean addMusicsToSets(List<Music> musics, List<MusicSet> sets) {
        boolean added = false;
        for (MusicSet set : sets) {
            added |= addMusicsToSet(musics, set);
        }
        return added;
    }

    /**
     * Takes the songs out of the set: out of a playlist or the favourites, or out of the recently
     * played (-2) or most played (-11) list by forgetting their plays.
     */
    public void removeMusicsFromSet(List<Music> musics, MusicSet set) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                String songId = String.valueOf(music.getId());
                if (set.getId() >= 1) {
                    db.delete("playlist_songs", "playlist_id = ? AND song_id = ?", new String[]{String.valueOf(set.getId()), songId});
                    if (set.getId() == 1) {
                        setFavoriteColumn(db, music.getId(), false);
                        music.setFavorite(false);
                    }
                } else if (set.getId() == -2) {
                    ContentValues values = new ContentValues();
                    values.put("last_played", 0);
                    db.update("songs", values, "_id = ?", new String[]{songId});
                } else if (set.getId() == -11) {
                    ContentValues values = new ContentValues();
                    values.put("play_count", 0);
                    db.update("songs", values, "_id = ?", new String[]{songId});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------------------------------
    // songs

    private static void setFavoriteColumn(SQLiteDatabase db, int musicId, boolean favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite ? 1 : 0);
        db.update("songs", values, "_id = ?", new String[]{String.valueOf(musicId)});
    }

    /**
     * Marks the song as a favourite or not: it joins or leaves playlist 1.
     */
    public void setFavorite(Music music, boolean favorite) {
        music.setFavorite(favorite);
        if (favorite) {
            List<Music> list = new ArrayList<>(1);
            list.add(music);
            addMusicsToSet(list, new MusicSet(1));
        } else {
            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete("playlist_songs", "playlist_id = 1 AND song_id = ?", new String[]{String.valueOf(music.getId())});
                setFavoriteColumn(db, music.getId(), false);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Hides the one song: like the songs of a hidden folder, it leaves the library's lists.
     */
    public void hideMusic(Music music) {
        music.setHidden(true);
        ContentValues values = new ContentValues();
        values.put("hidden", 1);
        database.getWritableDatabase().update("songs", values, "_id = ?", new String[]{String.valueOf(music.getId())});
    }

    /**
     * Counts one more play of the song, now.
     */
    public void recordPlay(Music music) {
        database.getWritableDatabase().execSQL("UPDATE songs SET play_count = play_count + 1, last_played = ? WHERE _id = ?",
                new Object[]{System.currentTimeMillis(), music.getId()});
    }

    /**
     * Stores the song's title, artist, album and genre after its tags were edited.
     */
    public void updateMusicTags(Music music) {
        ContentValues values = new ContentValues();
        values.put("title", music.getTitle());
        values.put("artist", music.getArtist());
        values.put("album", music.getAlbum());
        values.put("genre", music.getGenre());
        database.getWritableDatabase().update("songs", values, "_id = ?", new String[]{String.valueOf(music.getId())});
    }

    public void saveLyricOffset(int musicId, int offsetMs) {
        ContentValues values = new ContentValues();
        values.put("lyric_offset", offsetMs);
        database.getWritableDatabase().update("songs", values, "_id = ?", new String[]{String.valueOf(musicId)});
    }

    /**
     * Stores the lyric file of the song; null forgets it.
     */
    public void saveLyricPath(int musicId, String path) {
        ContentValues values = new ContentValues();
        values.put("lyric_path", path);
        database.getWritableDatabase().update("songs", values, "_id = ?", new String[]{String.valueOf(musicId)});
    }

    /**
     * Removes the songs from the library and from every playlist; with deleteFiles the files are
     * deleted from the storage and the media library as well.
     */
    public void deleteMusics(List<Music> musics, boolean deleteFiles) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                String[] args = {String.valueOf(music.getId())};
                db.delete("playlist_songs", "song_id = ?", args);
                db.delete("songs", "_id = ?", args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (deleteFiles) {
            ContentResolver resolver = application.getContentResolver();
            for (Music music : musics) {
                if (!TextUtils.isEmpty(music.getPath())) {
                    new File(music.getPath()).delete();
                }
                try {
                    resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + " = ?",
                            new String[]{String.valueOf(music.getId())});
                } catch (RuntimeException e) {
                    // the media library may refuse; the song is out of this library anyway
                    AppLog.logError(TAG, e);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // pictures

    public void updateMusicArtwork(Music music, String path) {
        music.setArtworkPath(path);
        ContentValues values = new ContentValues();
        values.put("artwork", path);
        database.getWritableDatabase().update("songs", values, "_id = ?", new String[]{String.valueOf(music.getId())});
    }

    /**
     * Stores the picture of the set (null removes it); with applyAll every song of the set gets
     * it too.
     */
    public void updateMusicSetArtwork(MusicSet set, String path, boolean applyAll) {
        set.setArtworkPath(path);
        SQLiteDatabase db = database.getWritableDatabase();
        List<Music> musics = applyAll ? getMusicList(set) : null;
        db.beginTransaction();
        try {
            if (set.getId() >= 1) {
                ContentValues values = new ContentValues();
                values.put("artwork", path);
                db.update("playlists", values, "_id = ?", new String[]{String.valueOf(set.getId())});
            } else if (set.getName() != null) {
                if (path == null) {
                    db.delete("set_artwork", "type = ? AND name = ?", new String[]{String.valueOf(set.getId()), set.getName()});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("type", set.getId());
                    values.put("name", set.getName());
                    values.put("artwork", path);
                    db.insertWithOnConflict("set_artwork", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            if (musics != null) {
                for (Music music : musics) {
                    ContentValues values = new ContentValues();
                    values.put("artwork", path);
                    db.update("songs", values, "_id = ?", new String[]{String.valueOf(music.getId())});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Whether any song, playlist or set still uses the picture file.
     */
    public boolean isArtworkInUse(String path) {
        String sql = "SELECT 1 FROM songs WHERE artwork = ?1"
                + " UNION ALL SELECT 1 FROM playlists WHERE artwork = ?1"
                + " UNION ALL SELECT 1 FROM set_artwork WHERE artwork = ?1 LIMIT 1";
        try (Cursor cursor = database.getReadableDatabase().rawQuery(sql, new String[]{path})) {
            return cursor.moveToFirst();
        }
    }

    /**
     * The picture chosen for the album (-5), artist (-4), genre (-8) or folder (-6) of that name,
     * or null.
     */
    public String queryArtwork(int setType, String name) {
        if (name == null) {
            return null;
        }
        try (Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT artwork FROM set_artwork WHERE type = ? AND name = ?", new String[]{String.valueOf(setType), name})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // hidden folders

    /**
     * Hides or shows again a folder set (-6, named by its path) and its songs.
     */
    public void setSetHidden(MusicSet set, boolean hidden) {
        if (set.getId() != -6 || set.getName() == null) {
            return;
        }
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            if (hidden) {
                ContentValues values = new ContentValues();
                values.put("path", set.getName());
                db.insertWithOnConflict("hidden_folders", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                db.delete("hidden_folders", "path = ?", new String[]{set.getName()});
            }
            ContentValues values = new ContentValues();
            values.put("hidden", hidden ? 1 : 0);
            db.update("songs", values, "folder = ?", new String[]{set.getName()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------------------------------
    // scan

    /**
     * Reads the device's music from the media library and brings the database up to date: new
     * files are added, changed ones updated and vanished ones removed, keeping what the user
     * added (favourites, playlists, pictures, lyrics, play counts). The observers of the player
     * are told afterwards on the main thread. Blocking.
     *
     * @return the number of songs in the library afterwards
     */
    public int scanMedia(Context context) {
        Map<String, ContentValues> found = queryMediaStore(context.getContentResolver());
        if (found == null) {
            // the media library could not be read; the library stays as it is
            return queryMusicCount(-1);
        }
        SQLiteDatabase db = database.getWritableDatabase();
        int total = found.size();
        db.beginTransaction();
        try {
            List<String> hiddenFolders = new ArrayList<>();
            try (Cursor cursor = db.rawQuery("SELECT path FROM hidden_folders", null)) {
                while (cursor.moveToNext()) {
                    hiddenFolders.add(cursor.getString(0));
                }
            }
            Map<String, ContentValues> existing = new HashMap<>();
            try (Cursor cursor = db.rawQuery("SELECT _id, path, title, artist, album, album_id, genre, folder,"
                    + " duration, size, date_added FROM songs", null)) {
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put("_id", cursor.getInt(0));
                    values.put("path", cursor.getString(1));
                    values.put("title", cursor.getString(2));
                    values.put("artist", cursor.getString(3));
                    values.put("album", cursor.getString(4));
                    values.put("album_id", cursor.getLong(5));
                    values.put("genre", cursor.getString(6));
                    values.put("folder", cursor.getString(7));
                    values.put("duration", cursor.getInt(8));
                    values.put("size", cursor.getLong(9));
                    values.put("date_added", cursor.getLong(10));
                    existing.put(cursor.getString(1), values);
                }
            }
            // vanished files first, so their ids are free for new rows
            for (Map.Entry<String, ContentValues> entry : existing.entrySet()) {
                if (!found.containsKey(entry.getKey())) {
                    String[] args = {String.valueOf(entry.getValue().getAsInteger("_id"))};
                    db.delete("playlist_songs", "song_id = ?", args);
                    db.delete("songs", "_id = ?", args);
                }
            }
            for (Map.Entry<String, ContentValues> entry : found.entrySet()) {
                ContentValues values = entry.getValue();
                ContentValues old = existing.get(entry.getKey());
                try {
                    if (old == null) {
                        values.put("hidden", hiddenFolders.contains(values.getAsString("folder")) ? 1 : 0);
                        db.insertOrThrow("songs", null, values);
                    } else if (!values.equals(old)) {
                        int oldId = old.getAsInteger("_id");
                        int newId = values.getAsInteger("_id");
                        db.update("songs", values, "_id = ?", new String[]{String.valueOf(oldId)});
                        if (oldId != newId) {
                            ContentValues idValues = new ContentValues();
                            idValues.put("song_id", newId);
                            db.update("playlist_songs", idValues, "song_id = ?", new String[]{String.valueOf(oldId)});
                        }
                    }
                } catch (SQLiteException e) {
                    // e.g. the media library gave one id to two files; that file is left out
                    AppLog.logError(TAG, e);
                    total--;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (MusicObserver observer : new ArrayList<>(MusicPlayer.getInstance().getObservers())) {
                    observer.onMusicListChanged();
                }
            }
        });
        return total;
    }

    /**
     * The music files of the media library by path, as rows of the songs table (without the
     * user's columns), or null when the media library cannot be read.
     */
    private static Map<String, ContentValues> queryMediaStore(ContentResolver resolver) {
        Map<String, ContentValues> result = new HashMap<>();
        List<String> columns = new ArrayList<>();
        columns.add(MediaStore.Audio.Media._ID);
        columns.add(MediaStore.Audio.Media.DATA);
        columns.add(MediaStore.Audio.Media.TITLE);
        columns.add(MediaStore.Audio.Media.ARTIST);
        columns.add(MediaStore.Audio.Media.ALBUM);
        columns.add(MediaStore.Audio.Media.ALBUM_ID);
        columns.add(MediaStore.Audio.Media.DURATION);
        columns.add(MediaStore.Audio.Media.SIZE);
        columns.add(MediaStore.Audio.Media.DATE_ADDED);
        // The audio table has a genre column from Android 11 (API 30). Before that the genre is
        // left empty rather than looked up song by song in MediaStore.Audio.Genres.
        boolean hasGenre = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        if (hasGenre) {
            columns.add(MediaStore.Audio.Media.GENRE);
        }
        try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns.toArray(new String[0]),
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, null)) {
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("_id", cursor.getInt(0));
                values.put("path", path);
                values.put("title", cursor.getString(2));
                values.put("artist", cursor.getString(3));
                values.put("album", cursor.getString(4));
                values.put("album_id", cursor.getLong(5));
                values.put("genre", hasGenre ? cursor.getString(9) : null);
                values.put("folder", new File(path).getParent());
                values.put("duration", cursor.getInt(6));
                values.put("size", cursor.getLong(7));
                // seconds in the media library, milliseconds here
                values.put("date_added", cursor.getLong(8) * 1000);
                result.put(path, values);
            }
        } catch (RuntimeException e) {
            // no permission to read the media library yet
            AppLog.logError(TAG, e);
            return null;
        }
        return result;
    }
}
