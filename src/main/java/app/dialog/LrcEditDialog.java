/*
 * Lets the user type or edit time-tagged lyric text for one track and save it as that track's
 * lyric file. newInstance puts the Music in the fragment arguments and passes the LyricData
 * through ArgumentStore under a fixed key. onCreateView reads both back, picks a highlight colour
 * from the theme, and then either builds styled text through loadLyricText or shows the empty
 * editor with its hint. Pressing OK dismisses the dialog, has LyricWriter write the text through
 * BackgroundTask's executor, and on success records the new path with LyricUtils.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseDialog;

import app.lyric.LyricTextBuilder;
import app.lyric.LyricUtils;
import app.lyric.LyricWriter;

import com.prisario.music.entity.Music;
import com.prisario.music.view.LyricScrollView;

import data.BackgroundTask;

import theme.Theme;
import app.theme.ThemeManager;

import app.lrc.LyricData;

import music.mp3.audioplayer.R;

import util.ArgumentStore;
import util.BackgroundExecutor;
import util.DensityUtil;
import app.util.EditTextUtils;
import util.ScreenUtil;
import util.ToastUtil;
import util.ViewUtil;

public class LrcEditDialog extends BaseDialog implements View.OnClickListener {
	private EditText inputView;
	private Music music;
	private LyricData lyricData;
	/**
	 * Placeholder only; onCreateView replaces it before loadLyricText reads it.
	 */
	private int textColor = Color.BLUE;

	/**
	 * The LyricData does not go into the Bundle. It is parked in ArgumentStore, and onCreateView
	 * must read it back with the same key string.
	 */
	public static LrcEditDialog newInstance(Music music, LyricData lyricData) {
		LrcEditDialog dialog = new LrcEditDialog();
		Bundle args = new Bundle();
		args.putParcelable("music", music);
		ArgumentStore.put("DialogLrcEdit_lyricText", lyricData);
		dialog.setArguments(args);
		return dialog;
	}

	private void loadLyricText(final LyricData lyricData, final int textColor) {
		// load lyric in background
		BackgroundTask.execute(new Runnable() {
			@Override
			public void run() {
				final CharSequence text = LyricTextBuilder.build(lyricData, textColor);
				// The built text is not set from this runnable. It is handed to
				// BackgroundExecutor, which calls setLyricText.
				BackgroundExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						LrcEditDialog.this.setLyricText(text);
					}
				});
			}
		});
	}

	/**
	 * The editor is filled only while it is still empty, so a late result from loadLyricText
	 * cannot overwrite text the user has already typed. The hint is set in the same branch.
	 */
	private void setLyricText(CharSequence text) {
		if (TextUtils.isEmpty(inputView.getText())) {
			inputView.setText(text);
			inputView.setHint(activity.getString(R.string.add_lyric_hint) + "\n\n" + "Example:" + "\n\n" + "[04:18.14]Michael Jackson - Beat It \n" + "[00:38.36]They told him\n" + "[00:39.38]Don't you ever come around here\n" + "[00:41.38]Don't wanna see your face\n" + "[00:42.87]You better disappear\n" + "[00:44.88]The fire's in their eyes\n" + "[00:46.37]And their words are really clear\n" + "[00:48.12]So beat it, just beat it");
			if (text != null && text.length() > 0) {
				// Posted so that it runs after setText has been handled, which leaves the caret at
				// the start of a non-empty lyric.
				inputView.post(new Runnable() {
					@Override
					public void run() {
						inputView.setSelection(0);
					}
				});
			}
		}
	}

	@Override
	public boolean bindTaggedView(Theme theme, Object key, View view) {
		// The edit field gets the theme's text colour, a translucent hint colour chosen by the
		// dark flag, and a transparent background. Returning true marks the view as handled; other
		// keys fall through to super.
		if ("dialogEditText".equals(key)) {
			EditText textView = (EditText) view;
			textView.setTextColor(theme.getEditTextColor());
			textView.setHintTextColor(theme.getHintColor());
			textView.setHintTextColor(theme.isDark() ? 0x4D000000 : 0x4DFFFFFF);
			ViewUtil.setBackground(view, new ColorDrawable(Color.TRANSPARENT));
			return true;
		} else if ("dialogEditTextBackground".equals(key)) {
			// The edit area's background is a 1dp outline with 2dp corners, and its stroke colour
			// also depends on the dark flag.
			GradientDrawable drawable = new GradientDrawable();
			drawable.setStroke(DensityUtil.dpToPx(view.getContext(), 1), theme.isDark() ? 0x26000000 : 0x4DFFFFFF);
			drawable.setCornerRadius(DensityUtil.dpToPx(view.getContext(), 2));
			ViewUtil.setBackground(view, drawable);
			return true;
		}
		return super.bindTaggedView(theme, key, view);
	}

	@Override
	protected int getRadiusDp() {
		return 16;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_clear:
			inputView.setText("");
			break;
		case R.id.dialog_button_cancel:
			dismiss();
			break;
		case R.id.dialog_button_ok:
			final String text = EditTextUtils.getText(inputView, true);
			// With empty input, a toast is shown and the dialog stays open.
			if (TextUtils.isEmpty(text)) {
				ToastUtil.show(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
				return;
			}
			dismiss();
			BackgroundTask.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// The lyric path is derived from the track and its title.
					// LyricUtils.setLyricPath runs only when the write succeeded.
					final String path = LyricWriter.buildPath(music, music.getTitle());
					final boolean succeed = LyricWriter.writeLyric(text, path);
					BackgroundExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							if (succeed) {
								ToastUtil.show(activity, R.string.audio_editor_succeed);
								LyricUtils.setLyricPath(music, path);
							} else {
								ToastUtil.show(activity, R.string.save_lyric_failed);
							}
						}
					});
				}
			});
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without arguments, music and lyricData stay null, and the dialog opens in add mode with
		// the hint.
		if (getArguments() != null) {
			music = getArguments().getParcelable("music");
			lyricData = (LyricData) ArgumentStore.get("DialogLrcEdit_lyricText", true);
		}
		View view = inflater.inflate(R.layout.dialog_music_play_lrc_edit, null);
		view.findViewById(R.id.dialog_button_clear).setOnClickListener(this);
		view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
		view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
		((LyricScrollView) view.findViewById(R.id.lrc_edit_scroll_view)).setMaxHeight((int) (ScreenUtil.getScreenHeight(activity) * 0.52f));
		inputView = view.findViewById(R.id.lrc_edit_input);
		// A dark theme uses a fixed amber; any other theme uses its accent colour.
		textColor = ThemeManager.getInstance().getCurrentTheme().isDark() ? 0xFFFFB300 : ThemeManager.getInstance().getCurrentTheme().getAccentColor();
		if (lyricData != null) {
			loadLyricText(lyricData, textColor);
		} else {
			// Even with no lyric this call still runs, because it is what sets the example hint on
			// the empty editor.
			setLyricText(null);
		}
		((TextView) view.findViewById(R.id.lrc_edit_title)).setText(lyricData != null ? R.string.edit_lyric : R.string.add_lyric);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focus is requested on every resume, so the cursor returns to the editor.
		inputView.requestFocus();
	}
}
