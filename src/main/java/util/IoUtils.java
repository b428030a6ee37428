package util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class IoUtils {

    private IoUtils() {
    }

    /**
     * Closes the stream, ignoring null and errors on close.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            AppLog.logError("IoUtils", e);
        }
    }
}
