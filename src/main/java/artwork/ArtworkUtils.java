package artwork;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns songs and sets into the image addresses the loaders use. A saved artwork path is used as
 * it is; otherwise the address is an "artwork://" one that {@link ArtworkGlideModule} resolves:
 * a song's embedded picture or its album art, or for a set the artwork of its first song.
 */
public class ArtworkUtils {
    static final String SCHEME = "artwork";
    static final String TYPE_MUSIC = "music";
    static final String TYPE_SET = "set";

    // The sets behind the set addresses handed out, so the loader finds their songs.
    private static final Map<String, MusicSet> SETS = new HashMap<>();

    /**
     * True when no image may be loaded for this context: none at all, or a destroyed activity.
     */
    public static boolean isInvalidContext(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        if (context == null) {
            return true;
        }
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

    public static String getMusicImageUrl(Music music) {
        if (music == null) {
            return null;
        }
        if (!TextUtils.isEmpty(music.getArtworkPath())) {
            return music.getArtworkPath();
        }
        if (TextUtils.isEmpty(music.getPath())) {
            return null;
        }
        return new Uri.Builder().scheme(SCHEME).authority(TYPE_MUSIC)
                .appendQueryParameter("path", music.getPath())
                .appendQueryParameter("album", String.valueOf(music.getAlbumId()))
                .build().toString();
    }

    public static String getMusicSetImageUrl(MusicSet musicSet) {
        if (musicSet == null) {
            return null;
        }
        if (!TextUtils.isEmpty(musicSet.getArtworkPath())) {
            return musicSet.getArtworkPath();
        }
        String url = new Uri.Builder().scheme(SCHEME).authority(TYPE_SET)
                .appendQueryParameter("id", String.valueOf(musicSet.getId()))
                .appendQueryParameter("name", musicSet.getName())
                .build().toString();
        synchronized (SETS) {
            SETS.put(url, musicSet);
        }
        return url;
    }

    /**
     * The set behind a set address handed out by {@link #getMusicSetImageUrl}.
     */
    static MusicSet findMusicSet(String url) {
        synchronized (SETS) {
            return SETS.get(url);
        }
    }
}
