package lyric;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.prisario.music.entity.Music;

import util.AppLog;

/**
 * Opens a web search for a song's lyrics in the browser.
 */
public class LyricSearchHelper {

    /** The search page; the encoded query is appended. */
    public static final String SEARCH_URL = "https://www.google.com/search?q=";

    private LyricSearchHelper() {
    }

    /**
     * Searches for "query lyrics". When the query is still the song's title, the artist is added
     * to it.
     */
    public static void searchOnline(Activity activity, Music music, String query) {
        String text = query.trim();
        if (text.equals(music.getTitle()) && music.hasArtist()) {
            text = text + " " + music.getArtist();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SEARCH_URL + Uri.encode(text + " lyrics")));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.logError("LyricSearchHelper", e);
        }
    }
}
