package download;

import java.util.HashMap;
import java.util.Map;

import app.download.DownloadListener;

/**
 * Keeps one listener per download URL. A recycled list row registers itself for its new URL, and
 * DownloadManager reports each download to whoever is registered for its URL at that moment.
 * Used on the main thread only.
 */
public class DownloadListenerRegistry {
    private static final Map<String, DownloadListener> listeners = new HashMap<>();

    /**
     * Replaces the listener of this URL.
     */
    public static void register(String url, DownloadListener listener) {
        listeners.put(url, listener);
    }

    /**
     * Drops every listener, e.g. when the screen showing the downloads goes away.
     */
    public static void unregisterAll() {
        listeners.clear();
    }

    static DownloadListener get(String url) {
        return listeners.get(url);
    }
}
