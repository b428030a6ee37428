package app.lyric;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import util.AppLog;

/**
 * Saves lyric text that the user typed or edited as a file in the app's lyric folder.
 */
public class LyricWriter {

    private LyricWriter() {
    }

    /**
     * @return "<lyric folder>/<title> - <artist>.lrc", the artist only when the song has one.
     * Characters that a file name can't hold become '_'.
     */
    public static String buildPath(Music music, String title) {
        String name = title == null ? "" : title.trim();
        if (name.isEmpty()) {
            name = new File(music.getPath()).getName();
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
        }
        if (music.hasArtist()) {
            name = name + " - " + music.getArtist().trim();
        }
        name = name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
        return new File(LyricUtils.getLyricFolder(), name + ".lrc").getAbsolutePath();
    }

    /**
     * Writes text as UTF-8, replacing the file when it exists. Blocking.
     *
     * @return true when the whole text was written
     */
    public static boolean writeLyric(String text, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            writer.write(text);
            writer.flush();
            return true;
        } catch (IOException e) {
            AppLog.logError("LyricWriter", e);
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
