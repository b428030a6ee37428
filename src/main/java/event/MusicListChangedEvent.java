package event;

/**
 * A song list changed. Type 0 means the order of the play queue changed.
 */
public class MusicListChangedEvent {
    private final int type;

    public MusicListChangedEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
