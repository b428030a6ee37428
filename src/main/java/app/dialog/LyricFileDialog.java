/*
 * Shows a small action menu for one lyric file with rename and delete. createContentView reads the
 * LyricFile from the arguments. onClick dismisses the menu and then opens either the rename
 * prompt, whose OK button is handled by RenameClickListener, or a delete confirmation. After a
 * delete that reports a positive size, LyricUtils.relocateLyric moves references from the old path
 * to null. Its callback then shows a toast and makes every open ActivityLyricList or
 * ActivityLrcBrowse observer reload.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseDataDialog;
import app.base.MusicObserver;

import app.lyric.LyricUtils;

import com.prisario.music.activity.ActivityLrcBrowse;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.LyricFile;

import dialog.DialogUtil;

import helper.DialogFactory;

import theme.Theme;
import app.theme.ThemeManager;

import app.theme.DividerKeys;

import java.util.List;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import app.fileop.FileOperation;

import app.media.LyricItem;

import app.operation.LyricFileOperator;

import util.AppLog;
import util.DrawableUtil;
import app.util.EditTextUtils;
import util.FileUtil;
import util.KeyboardUtil;
import util.ToastUtil;
import util.ViewUtil;

import app.fileop.OperationResult;

public class LyricFileDialog extends BaseDataDialog implements View.OnClickListener {
	/**
	 * Package-private so that RenameSuccessTask can read the path through its dialog reference.
	 */
	LyricFile lyricFile;
	public static LyricFileDialog newInstance(LyricFile lyricFile) {
		LyricFileDialog dialog = new LyricFileDialog();
		Bundle args = new Bundle();
		args.putParcelable("LyricFile", lyricFile);
		dialog.setArguments(args);
		return dialog;
	}

	private void confirmDelete(LyricFile lyricFile) {
		final LyricFile file = lyricFile;
		DialogUtil.DialogBuilder builder = DialogFactory.createBuilder(activity);
		builder.title = activity.getString(R.string.delete);
		builder.message = activity.getString(R.string.delete_file_tip, file.getName());
		builder.positiveText = activity.getString(R.string.ok);
		builder.negativeText = activity.getString(R.string.cancel);
		builder.positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LyricFileOperator.deleteLyricFile(file, new FileOperation.Callback() {
					@Override
					public void onResult(List<OperationResult<? extends LyricItem>> successList, int size) {
						// The log line is emitted only in debug builds.
						if (AppLog.DEBUG) {
							Log.e("devuser", "onResult :" + size + " succeed:" + successList.size());
						}
						// Relocation and refresh happen only when the operation reports a positive
						// size; a size of 0 ends silently with no toast.
						if (size > 0) {
							LyricUtils.relocateLyric(file.getPath(), null, new Runnable() {
								@Override
								public void run() {
									ToastUtil.show(activity, R.string.delete_success);
									// ActivityLyricList observers get the deleted path with a null
									// replacement, and ActivityLrcBrowse observers reload
									// entirely. The path is read from the field, which onClick
									// passed in as file.
									for (MusicObserver observer : MusicPlayer.getInstance().getObservers()) {
										if (observer != null) {
											if (observer instanceof ActivityLyricList) {
												((ActivityLyricList) observer).reloadLyric(LyricFileDialog.this.lyricFile.getPath(), null);
											}else if(observer instanceof ActivityLrcBrowse){
												((ActivityLrcBrowse) observer).reload();
											}
										}
									}
								}
							});
						}
					}
				});
			}
		};
		DialogUtil.show(activity, builder);
	}

	private void showRenameDialog(final LyricFile lyricFile) {
		// The rename field is limited to 120 characters and prefilled with the name without its
		// extension. All of that text is selected, so typing replaces it.
		final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
		ThemeManager.getInstance().addDividerView(editText, DividerKeys.DIVIDER, "TAG_DIALOG_EDIT_TEXT");
		EditTextUtils.setMaxLength(editText, 120);
		editText.setText(FileUtil.getFileNameWithoutExtension(lyricFile.getPath()));
		Selection.selectAll(editText.getText());
		KeyboardUtil.showKeyboard(editText, activity);
		DialogUtil.DialogBuilder builder = DialogFactory.createBuilder(activity);
		builder.title = activity.getString(R.string.rename);
		builder.customView = editText;
		builder.inputType = 37;

		// Validation, the existence check and the actual rename all live in RenameClickListener.
		DialogInterface.OnClickListener positiveListener = new RenameClickListener(LyricFileDialog.this, editText, lyricFile);

		DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		builder.positiveText = activity.getString(R.string.ok).toUpperCase();
		builder.positiveListener = positiveListener;
		builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
		builder.negativeListener = negativeListener;
		// The keyboard is hidden on every dismissal, whichever button closed the prompt.
		builder.onDismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				KeyboardUtil.hideKeyboard(editText, activity);
			}
		};
		DialogUtil.show(activity, builder);
	}

	@Override
	public boolean bindTaggedView(Theme theme, Object key, View view) {
		// Text buttons take the theme's text colour over a transparent ripple background; other
		// keys fall through to super.
		if ("dialogTextButton".equals(key)) {
			TextView textView = (TextView) view;
			textView.setTextColor(theme.getTextColor());
			ViewUtil.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getRippleColor()));
			return true;
		}
		return super.bindTaggedView(theme, key, view);
	}

	@Override
	public void onClick(View v) {
		// The menu is dismissed first; both actions then open their own dialog on the activity.
		dismiss();
		if (v.getId() == R.id.lyric_rename) {
			showRenameDialog(lyricFile);
		} else if (v.getId() == R.id.lyric_delete) {
			confirmDelete(lyricFile);
		}
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no arguments, lyricFile stays null.
		if(getArguments() != null){
			lyricFile = getArguments().getParcelable("LyricFile");
		}
		View view = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
		view.findViewById(R.id.lyric_rename).setOnClickListener(this);
		view.findViewById(R.id.lyric_delete).setOnClickListener(this);
		return view;
	}
}
