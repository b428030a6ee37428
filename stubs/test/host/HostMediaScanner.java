/*
 * Host stand-in: Robolectric's media scanner only notes the paths it is given and never calls back.
 * This one scans as a device's does: a file that FolderMediaProvider serves is reported with its row's
 * uri, any other file with none. Registered for the start and the tests in robolectric.properties.
 */
package host;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class HostMediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (int i = 0; callback != null && i < paths.length; i++) {
            callback.onScanCompleted(paths[i], FolderMediaProvider.uriOf(new File(paths[i])));
        }
    }
}
