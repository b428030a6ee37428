/*
 * Shows the playing song's lyric offset in the title and lets the user reset it or move it in 100
 * ms steps. createContentView loads the labels and title view, then attaches the listeners. The
 * back and forward buttons use a RepeatTouchListener, which calls onFastForward. Every change goes
 * through applyOffsetChange: it checks that a song is playing, applies a mutator to that Music,
 * refreshes the title and posts a MusicEvent. It then schedules a delayed save keyed by the song
 * id.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import app.base.BaseDataDialog;

import com.prisario.music.entity.Music;

import theme.Theme;

import music.mp3.audioplayer.R;

import player.MusicPlayer;

import data.MusicManager;

import task.DelayedTaskManager;

import listener.RepeatTouchListener;

import util.DrawableUtil;
import util.CollectionUtils.Predicate;
import util.ToastUtil;
import util.ViewUtil;

import lyric.MusicEvent;

public class LyricAdjustDialog extends BaseDataDialog implements View.OnClickListener, RepeatTouchListener.FastForwardListener {

    private String progressLabel;
    private String normalLabel;
    private TextView titleText;

    public static LyricAdjustDialog newInstance() {
        return new LyricAdjustDialog();
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        updateTitle(music.getLyricOffset());
    }

    /**
     * Converts the offset from milliseconds to seconds. For example, -300 becomes "label : -0.3s"
     * (the minus comes from the number), 1500 becomes "label : +1.5s", and 0 shows the normal
     * label. Nothing happens while titleText is still null, that is, before createContentView has
     * run.
     */
    private void updateTitle(int offset) {
        if (titleText != null) {
            titleText.setText(offset == 0 ? progressLabel + " : " + normalLabel : (offset < 0 ? progressLabel + " : " + (offset / 1000.0f) + "s" : progressLabel + " : +" + (offset / 1000.0f) + "s"));
        }
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        if ("dialogLyricButton".equals(tag)) {
            AppCompatTextView textView = (AppCompatTextView) view;
            // Index 1 of getCompoundDrawables is the top drawable, so the lyric button must have
            // one set there or setTint gets null.
            DrawableCompat.setTint(textView.getCompoundDrawables()[1], theme.getTextColor());
            textView.setTextColor(theme.getTextColor());
            ViewUtil.setBackground(textView, DrawableUtil.createRoundRectStroke(Color.TRANSPARENT, theme.getPressedColor()));
            return true;
        } else if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                ViewUtil.setBackground(view, DrawableUtil.createRoundRectStroke(Color.TRANSPARENT, theme.getPressedColor()));
            }
            return true;
        }
        // Tags not handled here fall back to the base dialog's styling.
        return super.bindTaggedView(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lrc_time_undo) {
            // Undo reports no change when the offset is already 0, so nothing is redrawn, posted
            // or saved.
            applyOffsetChange(music -> undoOffset(music));
        } else if (v.getId() == R.id.lyric_adjust_close) {
            dismiss();
        }
    }

    @Override
    public void onFastForward(View view) {
        if (view.getId() == R.id.lrc_time_back) {
            applyOffsetChange(music -> shiftOffsetBack(music));
        } else if (view.getId() == R.id.lrc_time_forward) {
            applyOffsetChange(music -> shiftOffsetForward(music));
        }
    }

    /**
     * Mutators return whether they changed the song, and applyOffsetChange stops early on false.
     */
    private static boolean undoOffset(Music music) {
        if (music.getLyricOffset() != 0) {
            music.setLyricOffset(0);
            return true;
        }
        return false;
    }

    private static boolean shiftOffsetBack(Music music) {
        // The shown code sets no bound. For example, 0 becomes -100, and the same press again
        // gives -200.
        music.setLyricOffset(music.getLyricOffset() - 100);
        return true;
    }

    private static boolean shiftOffsetForward(Music music) {
        music.setLyricOffset(music.getLyricOffset() + 100);
        return true;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.dialog_lyric_adjust, null);
        progressLabel = activity.getString(R.string.lrc_progress);
        normalLabel = activity.getString(R.string.lrc_time_normal);
        titleText = view.findViewById(R.id.lyric_adjust_title);
        view.findViewById(R.id.lrc_time_undo).setOnClickListener(this);
        view.findViewById(R.id.lyric_adjust_close).setOnClickListener(this);
        view.findViewById(R.id.lrc_time_back).setOnTouchListener(new RepeatTouchListener(100, this));
        view.findViewById(R.id.lrc_time_forward).setOnTouchListener(new RepeatTouchListener(100, this));
        // This must come after the labels and titleText are assigned, so the first title shows the
        // current song's offset.
        onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
        return view;
    }

    /**
     * The mutator edits the Music in place and returns true when something changed.
     */
    private void applyOffsetChange(Predicate<Music> mutator) {
        Music music = MusicPlayer.getInstance().getCurrentMusic();
        // With no valid song, a toast is shown and the mutator is never run.
        if (!music.isValid()) {
            ToastUtil.show(activity, R.string.no_music_playing);
            return;
        }

        if (!mutator.test(music)) {
            return;
        }

        updateTitle(music.getLyricOffset());
        MusicPlayer.getInstance().postEvent(new MusicEvent(music));

        // The id and offset are copied into locals, so the delayed task saves the value from this
        // change, not a value read later.
        int musicId = music.getId();
        int offset = music.getLyricOffset();
        String taskKey = "lyric_offset_" + musicId;

        // Saving is debounced per song so rapid repeats store only the final offset
        DelayedTaskManager.postDelayed(taskKey, () -> saveOffset(musicId, offset), 1500);
    }

    private static void saveOffset(int musicId, int offset) {
        MusicManager.getInstance().saveLyricOffset(musicId, offset);
    }
}
