package lyric;

import android.content.Context;

import app.lrc.LyricData;

/**
 * Receives the result of LyricManager.search on the main thread.
 */
public interface LyricCallback {

    /**
     * @return true when the callback belongs to this activity; results are delivered only while
     * that activity still exists
     */
    boolean isAttachedTo(Context context);

    void onLyricLoading(LyricQuery query);

    /**
     * @param lyric the lyric found; when nothing was found its type is -1 and it has no lines
     */
    void onLyricLoaded(LyricQuery query, LyricData lyric);

    /**
     * @return false to decline a result for this query
     */
    boolean onLyricSelectable(LyricQuery query);
}
