package audio;

/**
 * Posted through MusicPlayer.postEvent when the equalizer is switched on or off or its preset
 * changes.
 */
public class EqualizerEvent {
}
