/*
 * Shows a song's tags, path, duration, size, date, bitrate and sample rate, with an OK button and
 * an edit button that opens the tag editor. The song and an optional title come from the arguments
 * set by the factory methods. When the bitrate or sample rate is still -1, a background task reads
 * both, stores them on the Music object and hands the display to BackgroundExecutor; otherwise the
 * stored values are shown at once.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseDialog;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;

import theme.Theme;

import app.model.AudioInfoReader;
import data.BackgroundTask;

import music.mp3.audioplayer.R;

import player.MusicFormatter;

import util.BackgroundExecutor;
import util.DateUtil;

public class DialogMusicDetail extends BaseDialog implements View.OnClickListener {

    private Music music;
    private TextView bitrateView;
    private TextView sampleRateView;

    public static DialogMusicDetail newInstance(Music music) {
        // Passes a null title, so the layout's own title stays.
        return newInstanceWithTitle(music, null);
    }

    public static DialogMusicDetail newInstanceWithTitle(Music music, String title) {
        DialogMusicDetail dialog = new DialogMusicDetail();
        Bundle arg = new Bundle();
        arg.putParcelable("music", music);
        arg.putString("title", title);
        dialog.setArguments(arg);
        return dialog;
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        if ("dialogContentMessage".equals(tag)) {
            // Light themes get dark grey text and dark themes white with 0xcc alpha. True is
            // returned even when the view isn't a TextView, so the base binding is skipped either
            // way.
            if (view instanceof TextView)
                ((TextView) view).setTextColor(theme.isLightTheme() ? 0xff303030 : 0xccffffff);
            return true;
        }
        return super.bindTaggedView(theme, tag, view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = null;
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
            title = getArguments().getString("title", null);
        }

        View view = inflater.inflate(R.layout.dialog_music_detail, container, false);

        if (title != null) {
            TextView dialogTitle = view.findViewById(R.id.dialog_title);
            dialogTitle.setText(title);
        }
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_edit).setOnClickListener(this);

        ((TextView) view.findViewById(R.id.music_edit_name)).setText(music.getTitle());
        ((TextView) view.findViewById(R.id.music_edit_album)).setText(music.getAlbum());
        ((TextView) view.findViewById(R.id.music_edit_artist)).setText(music.getArtist());
        ((TextView) view.findViewById(R.id.music_edit_genre)).setText(music.getGenre());
        ((TextView) view.findViewById(R.id.tv_music_detail_path)).setText(music.getPath());
        ((TextView) view.findViewById(R.id.tv_music_detail_duration)).setText(MusicFormatter.formatDuration(music.getDuration()));
        ((TextView) view.findViewById(R.id.tv_music_detail_size)).setText(Formatter.formatFileSize(getActivity(), music.getSize()));
        ((TextView) view.findViewById(R.id.tv_music_detail_date)).setText(DateUtil.format(music.getDate(), "yyyy-MM-dd HH:mm"));


        bitrateView = view.findViewById(R.id.tv_music_detail_bit);
        sampleRateView = view.findViewById(R.id.tv_music_detail_sample);
        // Missing audio info is read from the file in the background and cached on the music.
        if (music.getBitrate() == -1 || music.getSampleRate() == -1) {
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    // result[0] is the bitrate and result[1] the sample rate, matching the setters
                    // and the display call.
                    final int[] result = AudioInfoReader.getInstance().readInfo(music);
                    music.setBitrate(result[0]);
                    music.setSampleRate(result[1]);
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            showBitrateAndSampleRate(result[0], result[1]);
                        }
                    });
                }
            });
        } else {
            showBitrateAndSampleRate(music.getBitrate(), music.getSampleRate());

        }
        return view;
    }

    @SuppressLint("SetTextI18n")
    private void showBitrateAndSampleRate(int bitrate, int sampleRate) {
        // Returns if the views aren't assigned yet; both are assigned together, so checking one
        // covers both.
        if (sampleRateView == null) {
            return;
        }
        if (sampleRate <= 0) {
            sampleRateView.setText("unknown");
        } else {
            sampleRateView.setText(sampleRate + " Hz");
        }
        // Zero or less shows unknown, under 1000 shows bps, and anything else shows whole kbps;
        // e.g. 320000 gives 320 kbps, and 128999 gives 128 kbps because the division truncates.
        if (bitrate <= 0) {
            bitrateView.setText("unknown");
        } else if (bitrate < 1000) {
            bitrateView.setText(bitrate + " bps");
        } else {
            bitrateView.setText(bitrate / 1000 + " kbps");
        }
    }


    @Override
    public void onClick(View view) {
        // Edit closes the dialog first, then opens the tag editor for the same Music object.
        if (view.getId() == R.id.dialog_button_edit) {
            dismiss();
            ActivityEditTags.open(activity, music);
        } else if (view.getId() == R.id.dialog_button_ok) {
            dismiss();
        }
    }

}
