package event;

/**
 * Posted through MusicPlayer.postEvent when the data of songs changed, so screens that show them
 * load again.
 */
public class MusicChangedEvent {
}
