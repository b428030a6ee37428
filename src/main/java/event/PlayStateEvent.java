package event;

/**
 * Switches swiping between songs (and looping of the cover pager) on or off.
 */
public class PlayStateEvent {
    private final boolean enabled;

    public PlayStateEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
