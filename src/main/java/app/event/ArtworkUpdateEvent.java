package app.event;

import com.prisario.music.model.image.artwork.ArtworkRequest;

/**
 * Posted when new artwork was chosen for a request that needs no saving.
 */
public class ArtworkUpdateEvent {
    private final ArtworkRequest request;
    private final String path;

    public ArtworkUpdateEvent(ArtworkRequest request, String path) {
        this.request = request;
        this.path = path;
    }

    public ArtworkRequest getRequest() {
        return request;
    }

    public String getPath() {
        return path;
    }
}
