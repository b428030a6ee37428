/*
 * Runs after a successful rename and relocation. It shows a toast, points the LyricFile at the
 * target name and path, and makes open lyric screens reload: ActivityLyricList with the old and
 * new paths, ActivityLrcBrowse entirely.
 */
package app.dialog;

import com.prisario.music.activity.ActivityLrcBrowse;
import com.prisario.music.activity.ActivityLyricList;

import app.base.MusicObserver;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import util.ToastUtil;

class RenameSuccessTask implements Runnable {
	final RenameResultCallback callback;

	RenameSuccessTask(RenameResultCallback renameResultCallback) {
		this.callback = renameResultCallback;
	}

	@Override
	public void run() {
		ToastUtil.show(callback.listener.dialog.activity, R.string.rename_success);
		// read before the file entry is updated, it may be the same object
		String oldPath = callback.listener.dialog.lyricFile.getPath();
		// Updates the entry held by the listener, so the new path read below is the target path.
		callback.listener.lyricFile.setName(callback.target.getName());
		callback.listener.lyricFile.setPath(callback.target.getPath());
		for (MusicObserver observer : MusicPlayer.getInstance().getObservers()) {
			if (observer != null) {
				if (observer instanceof ActivityLyricList) {
					((ActivityLyricList) observer).reloadLyric(oldPath, callback.listener.lyricFile.getPath());
				}else if(observer instanceof ActivityLrcBrowse){
					((ActivityLrcBrowse) observer).reload();
				}
			}
		}
	}
}
