/*
 * Handles the OK button of the lyric rename prompt. Empty input gets a toast and the prompt stays
 * open. Otherwise the prompt is dismissed and the target is "<name>.lrc" in the file's directory;
 * if that file already exists, only a toast is shown. Otherwise LyricFileOperator renames the file
 * and reports to RenameResultCallback.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.prisario.music.entity.LyricFile;

import java.io.File;

import music.mp3.audioplayer.R;

import app.operation.LyricFileOperator;

import app.util.EditTextUtils;
import util.ToastUtil;

class RenameClickListener implements DialogInterface.OnClickListener {
	final LyricFileDialog dialog;
	final EditText input;
	final LyricFile lyricFile;

	RenameClickListener(LyricFileDialog lyricFileDialog, EditText editText, LyricFile lyricFile) {
		this.dialog = lyricFileDialog;
		this.input = editText;
		this.lyricFile = lyricFile;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String newName = EditTextUtils.getText(input, false);
		if (TextUtils.isEmpty(newName)) {
			ToastUtil.show(this.dialog.activity, R.string.equalizer_edit_input_error);
			return;
		}
		// Dismissal comes before the existence check, so a name clash closes the prompt.
		dialog.dismiss();

		// For example, the input "song" becomes song.lrc in the same directory.
		File file = new File(lyricFile.getDirectory(), newName + ".lrc");
		if (file.exists()) {
			ToastUtil.show(this.dialog.activity, R.string.name_exist);
			return;
		}
		LyricFileOperator.renameLyricFile(lyricFile, file.getAbsolutePath(), new RenameResultCallback(this, file));
	}
}
