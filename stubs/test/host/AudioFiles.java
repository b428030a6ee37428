/*
 * Host stand-in: writes small tagged WAV files (silence) that the start command and the tests scan
 * through FolderMediaProvider, so no audio data has to be shipped with the tests.
 */
package host;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AudioFiles {
    private static final int SAMPLE_RATE = 8000;

    private AudioFiles() {
    }

    /** Writes {@code dir/name} as a mono 8 kHz WAV of {@code seconds} of silence with the given tags. */
    public static File writeSong(File dir, String name, String title, String artist, String album, String genre,
                                 int seconds) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        int dataSize = SAMPLE_RATE * 2 * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataSize);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataSize]);
        }
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.GENRE, genre);
        audio.commit();
        return file;
    }
}
