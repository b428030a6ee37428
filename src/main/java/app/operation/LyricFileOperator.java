package app.operation;

import app.fileop.FileOperation;
import app.fileop.OperationResult;

import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.util.Collections;

/**
 * Deletes and renames lyric files in the background; the callback runs on the main thread.
 */
public class LyricFileOperator {

    private LyricFileOperator() {
    }

    public static void deleteLyricFile(LyricFile lyricFile, FileOperation.Callback callback) {
        new FileOperation<LyricFile>(Collections.singletonList(lyricFile)) {
            @Override
            protected OperationResult<LyricFile> perform(LyricFile item) {
                return new File(item.getPath()).delete() ? new OperationResult<>(item, null) : null;
            }
        }.execute(callback);
    }

    /**
     * Moves the file to newAbsolutePath. The LyricFile itself is left unchanged; the caller
     * updates it.
     */
    public static void renameLyricFile(LyricFile lyricFile, final String newAbsolutePath, FileOperation.Callback callback) {
        new FileOperation<LyricFile>(Collections.singletonList(lyricFile)) {
            @Override
            protected OperationResult<LyricFile> perform(LyricFile item) {
                File target = new File(newAbsolutePath);
                return new File(item.getPath()).renameTo(target)
                        ? new OperationResult<>(item, target.getAbsolutePath()) : null;
            }
        }.execute(callback);
    }
}
