/*
 * Lets the user trim a song to a range chosen on two seek bars, listen to that range and save it
 * as a new file beside the original. The bars hold milliseconds from zero to the song's duration,
 * and onProgressChanged keeps the start at or before the end. A private MediaPlayer plays the
 * range, and endWatcher checks every 50 ms to pause at the end bar. save runs on a background
 * task: cutWav tries a byte copy of the PCM data and cutWithExtractor is the fallback. A written
 * file goes to the media scanner and a library rescan, and the screen then closes.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import data.BackgroundTask;
import data.MusicManager;
import dialog.DialogUtil;
import music.mp3.audioplayer.R;
import player.MusicFormatter;
import player.MusicPlayer;
import theme.Theme;
import util.AppLog;
import util.BackgroundExecutor;
import util.FileUtil;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * Cuts a part out of a song: the start and end are chosen on two seek bars while listening to
 * the part, and the part is saved next to the song as "name_cut.ext", which then joins the
 * library. WAV files are cut sample-exactly; other formats are copied frame by frame where the
 * platform can extract and write them.
 */
public class ActivityAudioEditor extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "ActivityAudioEditor";
    private static final String KEY_MUSIC = "KEY_MUSIC";

    private Music music;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView startText;
    private TextView endText;
    private View listenButton;
    /**
     * Created on the first listen and kept between listens, so later listens only seek;
     * releasePreview sets it back to null.
     */
    private MediaPlayer preview;
    /**
     * Set when a save starts and never cleared, since the screen finishes after that save; it
     * stops a second tap from starting another cut.
     */
    private boolean saving;
    /**
     * Bound to the main looper so endWatcher runs on the UI thread, where it reads endBar and may
     * call stopPreview.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stops the preview when it reaches the chosen end.
     */
    private final Runnable endWatcher = new Runnable() {
        @Override
        public void run() {
            if (preview == null || !preview.isPlaying()) {
                return;
            }
            // The end bar is read on every tick, so moving it during playback takes effect within
            // about 50 ms.
            if (preview.getCurrentPosition() >= endBar.getProgress()) {
                stopPreview();
            } else {
                handler.postDelayed(this, 50);
            }
        }
    };

    public static void open(Activity activity, Music music) {
        Intent intent = new Intent(activity, ActivityAudioEditor.class);
        intent.putExtra(KEY_MUSIC, music);
        activity.startActivity(intent);
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra(KEY_MUSIC);
        // Returning true ends the screen, because there is nothing to cut without a song and its
        // path.
        return music == null || music.getPath() == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_editor;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.audio_editor_title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ((TextView) rootView.findViewById(R.id.audio_editor_name)).setText(music.getTitle());
        startText = rootView.findViewById(R.id.audio_editor_start_text);
        endText = rootView.findViewById(R.id.audio_editor_end_text);
        startBar = rootView.findViewById(R.id.audio_editor_start);
        endBar = rootView.findViewById(R.id.audio_editor_end);
        // Both bars count milliseconds, the unit of MediaPlayer positions and of the cut methods;
        // the end starts at the full length, so the first range is the whole song.
        startBar.setMax(music.getDuration());
        endBar.setMax(music.getDuration());
        endBar.setProgress(music.getDuration());
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        listenButton = rootView.findViewById(R.id.audio_editor_listen);
        listenButton.setOnClickListener(this);
        rootView.findViewById(R.id.audio_editor_save).setOnClickListener(this);
        updateTimes();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        StatusBarUtil.setLightStatusBar(this, theme.isLightStatusBar());
    }

    private void updateTimes() {
        startText.setText(getString(R.string.audio_editor_start, MusicFormatter.formatTime(startBar.getProgress())));
        endText.setText(getString(R.string.audio_editor_end, MusicFormatter.formatTime(endBar.getProgress())));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The start never passes the end: moving one past the other takes the other along.
        if (fromUser && seekBar == startBar && progress > endBar.getProgress()) {
            // The setProgress calls here arrive back with fromUser false, so they don't set off
            // another correction. E.g. with the end at 30000, dragging the start to 32000 moves
            // the end to 32000, a zero-length range that save refuses.
            endBar.setProgress(progress);
        } else if (fromUser && seekBar == endBar && progress < startBar.getProgress()) {
            startBar.setProgress(progress);
        }
        updateTimes();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A playing preview starts again from the new start.
        if (preview != null && preview.isPlaying()) {
            preview.seekTo(startBar.getProgress());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.audio_editor_listen) {
            if (preview != null && preview.isPlaying()) {
                stopPreview();
            } else {
                startPreview();
            }
        } else if (v.getId() == R.id.audio_editor_save) {
            save();
        }
    }

    private void startPreview() {
        // The main player is paused so two songs don't sound at once; nothing here resumes it when
        // the preview stops.
        if (MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pause();
        }
        try {
            if (preview == null) {
                preview = new MediaPlayer();
                preview.setDataSource(music.getPath());
                preview.prepare();
            }
            preview.seekTo(startBar.getProgress());
            preview.start();
            listenButton.setSelected(true);
            // endWatcher then posts itself again every 50 ms until the end is reached or the
            // preview stops playing.
            handler.post(endWatcher);
        } catch (IOException | RuntimeException e) {
            AppLog.logError(TAG, e);
            // The failed player is released, so the next listen builds a new one.
            releasePreview();
            ToastUtil.show(this, R.string.player_error_file);
        }
    }

    private void stopPreview() {
        // The watcher is removed first so it can't fire after the pause; the preview itself is
        // kept for the next listen.
        handler.removeCallbacks(endWatcher);
        if (preview != null && preview.isPlaying()) {
            preview.pause();
        }
        listenButton.setSelected(false);
    }

    private void releasePreview() {
        handler.removeCallbacks(endWatcher);
        if (preview != null) {
            preview.release();
            preview = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing here also removes any pending watcher, which refers to this activity through
        // the handler.
        releasePreview();
        super.onDestroy();
    }

    private void save() {
        final long startMs = startBar.getProgress();
        final long endMs = endBar.getProgress();
        if (saving) {
            return;
        }
        // An empty range, which the linked bars allow when both sit at the same point, gets the
        // generic failure toast instead of producing a zero-length file.
        if (endMs <= startMs) {
            ToastUtil.show(this, R.string.failed);
            return;
        }
        saving = true;
        stopPreview();
        DialogUtil.showLoadingDialog(this, getString(R.string.common_waiting));
        final Context context = getApplicationContext();
        final File source = new File(music.getPath());
        BackgroundTask.execute(() -> {
            int message;
            try {
                // cutWav answers null for anything that isn't a RIFF PCM file, which passes the
                // file on to the extractor; null from both means the format is unsupported.
                File out = cutWav(source, startMs, endMs);
                if (out == null) {
                    out = cutWithExtractor(source, startMs, endMs);
                }
                if (out == null) {
                    message = R.string.audio_editor_unsupported;
                } else {
                    message = R.string.audio_editor_succeed;
                    // The media library learns of the new file, and the library takes it from there.
                    MediaScannerConnection.scanFile(context, new String[]{out.getPath()}, null,
                            (path, uri) -> BackgroundTask.execute(() -> MusicManager.getInstance().scanMedia(context)));
                }
            } catch (IOException | RuntimeException e) {
                AppLog.logError(TAG, e);
                // Errors such as an unwritable folder or a rejected track end in the failure
                // toast; both cut methods delete their partial target before rethrowing.
                message = R.string.failed;
            }
            ToastUtil.show(context, message);
            // Every outcome, including failure, ends with the screen finishing.
            BackgroundExecutor.getInstance().execute(this::finish);
        });
    }

    /**
     * The first free name "name_cut.ext", "name_cut2.ext", ... next to the source.
     */
    private static File createTarget(File source, String extension) {
        String name = FileUtil.getFileNameWithoutExtension(source.getName()) + "_cut";
        String suffix = extension.isEmpty() ? "" : "." + extension;
        File target = new File(source.getParentFile(), name + suffix);
        // Counting starts at 2, so the names run name_cut, name_cut2, name_cut3; an empty
        // extension leaves off the dot.
        for (int i = 2; target.exists(); i++) {
            target = new File(source.getParentFile(), name + i + suffix);
        }
        return target;
    }

    /**
     * Copies the samples between the two times of a RIFF PCM file into a new file with a fresh
     * header.
     *
     * @return the new file, or null when the source is not a RIFF PCM file
     */
    private static File cutWav(File source, long startMs, long endMs) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(source, "r")) {
            byte[] chunk = new byte[12];
            // Fewer than 12 bytes can't hold the RIFF tag, the total size and the WAVE tag.
            if (in.length() < 12) {
                return null;
            }
            in.readFully(chunk);
            if (!"RIFF".equals(new String(chunk, 0, 4, StandardCharsets.US_ASCII))
                    || !"WAVE".equals(new String(chunk, 8, 4, StandardCharsets.US_ASCII))) {
                return null;
            }
            byte[] fmt = null;
            long dataStart = -1;
            long dataSize = 0;
            // Chunks are walked as 8-byte headers, a four-letter id and a little-endian size read
            // as unsigned 32-bit, until the data chunk; the loop stops when fewer than 8 bytes
            // remain.
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(chunk, 0, 8);
                String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
                // A fmt chunk of 16 to 1023 bytes is kept whole; one outside that range is skipped
                // like any other chunk.
                if ("fmt ".equals(id) && size >= 16 && size < 1024) {
                    fmt = new byte[(int) size];
                    in.readFully(fmt);
                    // Chunks are padded to an even length, so an odd size skips one extra byte,
                    // here and in the skip branch below.
                    in.seek(in.getFilePointer() + (size & 1));
                } else if ("data".equals(id)) {
                    dataStart = in.getFilePointer();
                    // The declared size is capped at the bytes left in the file, for a data chunk
                    // that claims more than remains.
                    dataSize = Math.min(size, in.length() - dataStart);
                    break;
                } else {
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
            if (fmt == null || dataStart < 0) {
                return null;
            }
            ByteBuffer format = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
            int formatTag = format.getShort(0) & 0xFFFF;
            // Offsets follow the fmt layout: format tag at 0, byte rate at 8 and block align at
            // 12.
            int byteRate = format.getInt(8);
            int blockAlign = format.getShort(12) & 0xFFFF;
            // 1 = PCM, 0xFFFE = extensible (PCM with more channels or bits)
            if ((formatTag != 1 && formatTag != 0xFFFE) || byteRate <= 0 || blockAlign <= 0) {
                return null;
            }
            // Times become byte offsets rounded down to whole frames of blockAlign bytes and
            // capped at the data size. E.g. 44100 Hz 24-bit stereo has byteRate 264600 and
            // blockAlign 6, so a start of 3 ms gives 3*264600/1000 = 793, rounded down to 792,
            // which is 132 frames.
            long from = Math.min(dataSize, startMs * byteRate / 1000 / blockAlign * blockAlign);
            long to = Math.min(dataSize, endMs * byteRate / 1000 / blockAlign * blockAlign);
            long length = to - from;
            // The header is 12 bytes of RIFF header, 8 of fmt chunk header, the fmt body as read
            // and 8 of data chunk header, which makes 28 + fmt length. The RIFF size counts
            // everything after its first 8 bytes: 4 + (8 + fmt) + (8 + length) = 20 + fmt length +
            // length. Chunks other than fmt and data are not copied.
            ByteBuffer header = ByteBuffer.allocate(28 + fmt.length).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (20 + fmt.length + length))
                    .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                    .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(fmt.length).put(fmt)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) length);
            File target = createTarget(source, FileUtil.getExtension(source.getName(), false));
            try (OutputStream out = new FileOutputStream(target)) {
                out.write(header.array());
                in.seek(dataStart + from);
                byte[] buffer = new byte[64 * 1024];
                long left = length;
                while (left > 0) {
                    // The data is copied in pieces of up to 64 KB; a read that reaches the end of
                    // the file early stops the copy.
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (read < 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    left -= read;
                }
            } catch (IOException e) {
                FileUtil.deleteFile(target);
                throw e;
            }
            return target;
        }
    }

    /**
     * Copies the compressed frames between the two times: MP3 frames straight into a new MP3
     * file, AAC/AMR into an MP4 container and Vorbis/Opus into a WebM container.
     *
     * @return the new file, or null for a format that can't be written
     */
    private static File cutWithExtractor(File source, long startMs, long endMs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(source.getPath());
            int track = -1;
            MediaFormat format = null;
            // The loop stops at the first track whose MIME type starts with audio/, and format is
            // left holding that track's format.
            for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
                format = extractor.getTrackFormat(i);
                String trackMime = format.getString(MediaFormat.KEY_MIME);
                if (trackMime != null && trackMime.startsWith("audio/")) {
                    track = i;
                }
            }
            if (track < 0) {
                return null;
            }
            String mime = format.getString(MediaFormat.KEY_MIME);
            boolean mp3 = MediaFormat.MIMETYPE_AUDIO_MPEG.equals(mime);
            int container;
            String extension;
            if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime) || MediaFormat.MIMETYPE_AUDIO_AMR_NB.equals(mime)
                    || MediaFormat.MIMETYPE_AUDIO_AMR_WB.equals(mime)) {
                container = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;
                extension = "m4a";
            } else if (MediaFormat.MIMETYPE_AUDIO_VORBIS.equals(mime) || MediaFormat.MIMETYPE_AUDIO_OPUS.equals(mime)) {
                container = MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM;
                extension = "webm";
            } else if (mp3) {
                // MP3 frames carry their own headers, so they are written back to back into a
                // plain file; container stays -1 and is not used on this path.
                container = -1;
                extension = FileUtil.getExtension(source.getName(), false);
            } else {
                return null;
            }
            extractor.selectTrack(track);
            // Seeking to the sync sample at or before the start means the cut can begin a little
            // before the chosen start.
            extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // Each sample must fit the buffer: the track's maximum input size is used when it
            // gives one, and 256 KB otherwise.
            int bufferSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            File target = createTarget(source, extension);
            MediaMuxer muxer = null;
            OutputStream raw = null;
            try {
                int muxerTrack = 0;
                if (mp3) {
                    raw = new FileOutputStream(target);
                } else {
                    muxer = new MediaMuxer(target.getPath(), container);
                    // The track has to be added before start, and every writeSampleData comes
                    // after start.
                    muxerTrack = muxer.addTrack(format);
                    muxer.start();
                }
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                long firstUs = -1;
                while (true) {
                    int size = extractor.readSampleData(buffer, 0);
                    long timeUs = extractor.getSampleTime();
                    // Samples are copied until the extractor runs out or the next one starts after
                    // the end time. A sample starting exactly at the end is still included, so the
                    // cut can reach past the end by up to one sample's length.
                    if (size < 0 || timeUs > endMs * 1000) {
                        break;
                    }
                    if (firstUs < 0) {
                        firstUs = timeUs;
                    }
                    if (raw != null) {
                        raw.write(buffer.array(), buffer.arrayOffset(), size);
                    } else {
                        boolean sync = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                        // Timestamps are shifted so the new file starts at zero. E.g. with AAC
                        // frames of 23220 us, a first sample at 4992000 us becomes 0 and the next,
                        // at 5015220 us, becomes 23220.
                        info.set(0, size, timeUs - firstUs, sync ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                        muxer.writeSampleData(muxerTrack, buffer, info);
                    }
                    extractor.advance();
                }
                // A range holding no samples is treated as an error, so the catch below deletes
                // the empty file.
                if (firstUs < 0) {
                    throw new IOException("no samples between " + startMs + " and " + endMs + " ms");
                }
            } catch (IOException | RuntimeException e) {
                if (muxer != null) {
                    muxer.release();
                }
                if (raw != null) {
                    raw.close();
                }
                FileUtil.deleteFile(target);
                throw e;
            }
            // stop completes the container file, and release runs even when stop throws.
            if (muxer != null) {
                try {
                    muxer.stop();
                } finally {
                    muxer.release();
                }
            } else {
                raw.close();
            }
            return target;
        } finally {
            extractor.release();
        }
    }
}
