package app.model;

import com.prisario.music.entity.Music;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;

import java.io.File;

import util.AppLog;

/**
 * Reads the bit rate and sample rate from a song's file header. Blocking: call it off the main
 * thread.
 */
public class AudioInfoReader {
    private static final AudioInfoReader INSTANCE = new AudioInfoReader();

    private AudioInfoReader() {
    }

    public static AudioInfoReader getInstance() {
        return INSTANCE;
    }

    /**
     * {bit rate in bits per second, sample rate in Hz}; -1 for a value the file does not give.
     */
    public int[] readInfo(Music music) {
        int[] result = {-1, -1};
        try {
            AudioFile audioFile = AudioFileIO.read(new File(music.getPath()));
            AudioHeader header = audioFile.getAudioHeader();
            if (header != null) {
                long kbps = header.getBitRateAsNumber();
                if (kbps > 0) {
                    result[0] = (int) (kbps * 1000);
                }
                int sampleRate = header.getSampleRateAsNumber();
                if (sampleRate > 0) {
                    result[1] = sampleRate;
                }
            }
        } catch (Exception e) {
            AppLog.logError("AudioInfoReader", e);
        }
        return result;
    }
}
