package player;

/**
 * Holds the filter MusicPlayer.updateMusic runs over the songs of the queue.
 */
public class MusicUpdater {

    public interface Filter<T> {
        /**
         * Changes the item if it needs it; returns true when it did.
         */
        boolean apply(T item, int index);
    }
}
