package event;

/**
 * Posted when playlists were added, removed or edited.
 */
public class PlaylistChangedEvent {
}
