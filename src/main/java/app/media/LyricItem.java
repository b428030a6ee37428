package app.media;

/**
 * Marks an item that a lyric file operation works on, such as a lyric file on the storage.
 */
public interface LyricItem {
}
