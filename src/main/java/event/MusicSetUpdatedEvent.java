package event;

import com.prisario.music.entity.MusicSet;

/**
 * Posted after a set was renamed, with the set as it was before and as it is now.
 */
public class MusicSetUpdatedEvent {
    private final MusicSet oldSet;
    private final MusicSet newSet;

    public MusicSetUpdatedEvent(MusicSet oldSet, MusicSet newSet) {
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    public MusicSet getOldSet() {
        return oldSet;
    }

    public MusicSet getNewSet() {
        return newSet;
    }
}
