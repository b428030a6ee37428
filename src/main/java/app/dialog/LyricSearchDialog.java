/*
 * Helps find lyrics for the one song passed in its arguments. onCreateView reads the song, fills
 * the query box with its title and hides reset when no lyric is assigned. It also starts a lyric
 * search in song and folder modes, with this dialog as the callback. onLyricLoaded then shows the
 * edit button as "edit" or "add" and keeps text or timed data for the editor. Each click first
 * dismisses the dialog. Then it either searches online with the typed query, opens the lyric
 * editor, opens the lyric list, or resets the song's lyric.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseDialog;

import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.Music;

import lyric.LyricCallback;
import lyric.LyricQuery;

import lyric.LyricManager;

import app.lrc.LyricData;

import lyric.LyricSearchHelper;

import music.mp3.audioplayer.R;

import app.util.EditTextUtils;
import util.ToastUtil;

import app.lyric.LyricUtils;

public class LyricSearchDialog extends BaseDialog
        implements View.OnClickListener, LyricCallback {

    private Music music;
    private TextView editButton;
    private EditText lyricEdit;
    private LyricData lyricEditorRef;

    /**
     * Stores the song under "music", the key onCreateView reads back.
     */
    public static LyricSearchDialog newInstance(Music music) {
        Bundle args = new Bundle();
        LyricSearchDialog fragment = new LyricSearchDialog();
        args.putParcelable("music", music);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isAttachedTo(Context dialogContext) {
        // Compares identity with the host activity, not equality.
        return activity == dialogContext;
    }

    @Override
    public void onLyricLoading(LyricQuery lyricQuery) {
    }

    @Override
    public void onLyricLoaded(LyricQuery lyricQuery, LyricData lyricData) {
        if (editButton != null) {
            // Text and timed lyrics keep the editor for editing. Any other type turns the button into
            // "add" and keeps the earlier reference, which may still be null.
            if (lyricData.getType() == LyricData.TYPE_TEXT || lyricData.getType() == LyricData.TYPE_LRC) {
                editButton.setText(R.string.equalizer_edit);
                lyricEditorRef = lyricData;
            } else {
                editButton.setText(R.string.add);
            }
            editButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every result is accepted as selectable.
     */
    @Override
    public boolean onLyricSelectable(LyricQuery lyricQuery) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens before the switch, so an empty query still closes the dialog before
        // its error toast appears.
        dismiss();
        switch (v.getId()) {
            case R.id.dialog_button_search_online:
                String query = EditTextUtils.getText(lyricEdit, false);
                if (TextUtils.isEmpty(query)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
                    return;
                }
                LyricSearchHelper.searchOnline(activity, music, query);
                break;
            case R.id.dialog_button_search_edit:
                dismiss();
                // lyricEditorRef is still null here unless a text or timed lyric was loaded, and
                // it is passed to the editor as is.
                LrcEditDialog.newInstance(music, lyricEditorRef).show(activity.getSupportFragmentManager(),
                        (String) null);
                break;
            case R.id.dialog_button_ok:
                ActivityLyricList.startLyricList(activity, music);
                break;
            case R.id.lrc_search_reset:
                LyricUtils.resetLyric(music, null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            // The song must be set before the lines below use it.
            music = getArguments().getParcelable("music");
        }
        View view = layoutInflater
                .inflate(R.layout.dialog_music_play_search_lrc, (ViewGroup) null);
        view.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        View resetButton = view.findViewById(R.id.lrc_search_reset);
        // Reset is only offered when a lyric has been assigned to the song
        if (music.getLyricPath() == null || music.getLyricPath().startsWith("NONE")) {
            resetButton.setVisibility(View.GONE);
        } else {
            resetButton.setOnClickListener(this);
        }
        editButton = view.findViewById(R.id.dialog_button_search_edit);
        // Stays hidden until onLyricLoaded reports a result.
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);
        lyricEdit = view.findViewById(R.id.edittext);
        lyricEdit.setText(music.getTitle());
        // Selecting all the prefilled title means typing replaces it instead of appending.
        Selection.selectAll(lyricEdit.getText());
        // The two search modes are combined as bit flags.
        LyricManager.getInstance().search(new LyricQuery(music), LyricManager.MODE_SONG | LyricManager.MODE_FOLDERS, this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume, so the query box is ready for typing when the dialog
        // returns.
        lyricEdit.requestFocus();
    }
}
