/*
 * Host stand-in: writes small tagged WAV files (silence) that the start command and the tests scan
 * through FolderMediaProvider, so no audio data has to be shipped with the tests. The tags are a RIFF
 * INFO chunk as recorders and taggers write it: each value NUL-terminated and padded to even length.
 */
package host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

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
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write("INFO".getBytes(StandardCharsets.US_ASCII));
        String[][] fields = {{"INAM", title}, {"IART", artist}, {"IPRD", album}, {"IGNR", genre}};
        for (String[] field : fields) {
            byte[] value = (field[1] + "\0").getBytes(StandardCharsets.UTF_8);
            info.write(chunkHeader(field[0], value.length));
            info.write(value);
            if (value.length % 2 != 0) {
                info.write(0);
            }
        }
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize + 8 + info.size()).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataSize);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataSize]);
            out.write(chunkHeader("LIST", info.size()));
            info.writeTo(out);
        }
        return file;
    }

    private static byte[] chunkHeader(String id, int size) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).put(id.getBytes(StandardCharsets.US_ASCII))
                .putInt(size).array();
    }
}
