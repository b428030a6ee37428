package util;

import android.app.PendingIntent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects from one screen to the next under a key, for objects too large for an Intent or
 * Bundle. The store lives in memory only: after the process is killed, get returns null.
 */
public class ArgumentStore {
    private static final Map<String, Object> STORE = new HashMap<>();

    private ArgumentStore() {
    }

    public static void put(String key, Object value) {
        synchronized (STORE) {
            STORE.put(key, value);
        }
    }

    /**
     * The object under the key, or null; with remove the entry is taken out of the store.
     */
    public static Object get(String key, boolean remove) {
        synchronized (STORE) {
            return remove ? STORE.remove(key) : STORE.get(key);
        }
    }

    /**
     * PendingIntent flags that update an existing intent, immutable where Android requires it
     * (API 31+).
     */
    public static int getPendingFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
