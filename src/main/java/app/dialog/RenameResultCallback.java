/*
 * Receives the rename result. When the reported size is positive, it moves lyric references from
 * the file's old path to the target path and then runs RenameSuccessTask; a size of 0 does
 * nothing.
 */
package app.dialog;

import java.io.File;
import java.util.List;

import app.fileop.FileOperation;
import app.fileop.OperationResult;

import app.media.LyricItem;

import app.lyric.LyricUtils;

class RenameResultCallback extends FileOperation.Callback {
	final RenameClickListener listener;
	final File target;

	RenameResultCallback(RenameClickListener renameClickListener, File file) {
		this.listener = renameClickListener;
		this.target = file;
	}

	@Override
	public void onResult(List<OperationResult<? extends LyricItem>> successList, int size) {
		if (size > 0) {
			LyricUtils.relocateLyric(listener.lyricFile.getPath(), target.getPath(), new RenameSuccessTask(this));
		}
	}
}
