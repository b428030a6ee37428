/*
 * Robolectric tests of lyric parsing and lyric file lookup. The first test feeds raw text to
 * LyricData.parse and compares the parsed lines, flattened by describe into "time text" pairs, and
 * the index findLine picks for a playback position. The second builds a temporary folder around a
 * song and checks which lyric file LyricUtils.findLyricPath settles on as the music's saved path
 * changes.
 */
package lyrics;

import com.prisario.music.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

import app.lrc.LyricData;
import app.lyric.LyricUtils;

import static lyrics.LyricJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LyricRulesTest {

    /**
     * Joins each parsed line as "time text", separated by "|", so a whole parse is checked with
     * one string comparison.
     */
    private static String describe(LyricData data) {
        return data.getLines().stream().map(line -> line.time + " " + line.text).collect(Collectors.joining("|"));
    }

    @Test
    public void parsesStampsOffsetsAndPlainText() {
        LyricData lrc = LyricData.parse("[ar:Band]\r\n[offset:+500]\n[00:03.5][00:01.00]Twice\n[00:02.05]Once\nno stamp\n", "a.lrc");
        assertEquals(LyricData.TYPE_LRC, lrc.getType());
        // The offset of 500 is subtracted from each stamp: 1000-500=500, 2050-500=1550 and
        // 3500-500=3000. A line with two stamps yields one entry per stamp, and the result is
        // sorted by time. The tag lines and the unstamped line produce no entry.
        assertEquals("500 Twice|1550 Once|3000 Twice", describe(lrc));
        // findLine gives the index of the last line whose time is at or before the position, and
        // -1 before the first line.
        assertEquals(-1, lrc.findLine(499));
        assertEquals(0, lrc.findLine(500));
        assertEquals(1, lrc.findLine(2999));
        assertEquals(2, lrc.findLine(60000));
        // A negative offset shifts later: 60005+250=60255. This shows that ".005" reads as 5 ms,
        // where ".5" above read as 500 ms.
        assertEquals("60255 Late", describe(LyricData.parse("[offset:-250]\n[01:00.005]Late", null)));
        // 1000-2000 would be negative, so the time is clamped to 0.
        assertEquals("0 Early", describe(LyricData.parse("[offset:2000]\n[00:01]Early", null)));

        LyricData text = LyricData.parse("\nFirst row\n\nSecond row\n\n", null);
        assertEquals(LyricData.TYPE_TEXT, text.getType());
        // Unstamped text gets time -1 on every line. Leading and trailing blank lines are dropped,
        // but the inner blank line stays.
        assertEquals("-1 First row|-1 |-1 Second row", describe(text));
        assertEquals(-1, text.findLine(5000));
        // Text holding only tags yields neither lyric lines nor plain text.
        assertEquals(LyricData.TYPE_NONE, LyricData.parse("[ti:Tags only]\n", null).getType());
    }

    @Test
    public void findsTheSavedFileThenTheOneBesideTheSong() throws Exception {
        File dir = Files.createTempDirectory("lookup").toFile();
        Music music = new Music();
        music.setTitle("Song");
        music.setPath(new File(dir, "song.mp3").getPath());
        // Nothing exists on disk yet, so no path is found.
        assertNull(LyricUtils.findLyricPath(music));

        // A file beside the song is matched even though its extension is in upper case.
        File beside = write(new File(dir, "song.LRC"), "[00:01]a");
        assertEquals(beside.getPath(), LyricUtils.findLyricPath(music));
        File saved = write(new File(dir, "sub/chosen.lrc"), "[00:01]b");
        music.setLyricPath(saved.getPath());
        // A saved lyric path takes precedence over the file beside the song.
        assertEquals(saved.getPath(), LyricUtils.findLyricPath(music));
        music.setLyricPath(new File(dir, "gone.lrc").getPath());
        // A saved path to a missing file falls back to the file beside the song.
        assertEquals(beside.getPath(), LyricUtils.findLyricPath(music));
        music.setLyricPath("NONE");
        // The value "NONE" turns lookup off entirely, even though a file still sits beside the
        // song.
        assertNull(LyricUtils.findLyricPath(music));
    }
}
