package app.lrc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A loaded lyric: the lines of an LRC file sorted by time (type 5), or the lines of a plain text
 * file without time stamps (type 0). A lyric that could not be found has type -1 and no lines.
 */
public class LyricData {

    public static final int TYPE_NONE = -1;
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_LRC = 5;

    /** [mm:ss], [mm:ss.x], [mm:ss.xx], [mm:ss.xxx], also with ':' before the fraction. */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    private static final Pattern OFFSET_TAG = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\s*\\]", Pattern.CASE_INSENSITIVE);
    /** Metadata such as [ar:...], [ti:...], [al:...], [by:...], [length:...]. */
    private static final Pattern META_TAG = Pattern.compile("^\\[[a-zA-Z#]+:.*\\]$");

    /**
     * One line to show. For an LRC line with several time stamps there is one Line per stamp.
     */
    public static final class Line {
        /** Start in ms, with the file's [offset:] applied; -1 in a plain text lyric. */
        public final long time;
        public final String text;

        Line(long time, String text) {
            this.time = time;
            this.text = text;
        }
    }

    private final int type;
    private final String path;
    private final List<Line> lines;

    private LyricData(int type, String path, List<Line> lines) {
        this.type = type;
        this.path = path;
        this.lines = Collections.unmodifiableList(lines);
    }

    /**
     * An empty lyric, for a song that has none.
     */
    public static LyricData empty() {
        return new LyricData(TYPE_NONE, null, new ArrayList<Line>());
    }

    /**
     * Parses the content of a lyric file. Text with at least one time stamp is an LRC lyric:
     * metadata tags are dropped, a line with several stamps is repeated for each of them, lines
     * without a stamp are dropped and the [offset:] tag moves every stamp (a positive offset shows
     * the lines earlier). Text without any stamp is kept line by line as plain text.
     */
    public static LyricData parse(String content, String path) {
        String[] rows = content.replace("\r\n", "\n").replace('\r', '\n').split("\n");
        long offset = 0;
        List<Line> timed = new ArrayList<>();
        List<Line> plain = new ArrayList<>();
        for (String row : rows) {
            String line = row.trim();
            if (line.startsWith("\uFEFF")) {
                line = line.substring(1);
            }
            Matcher offsetMatcher = OFFSET_TAG.matcher(line);
            if (offsetMatcher.matches()) {
                offset = Long.parseLong(offsetMatcher.group(1).replace("+", ""));
                continue;
            }
            Matcher matcher = TIME_TAG.matcher(line);
            List<Long> times = new ArrayList<>();
            int end = 0;
            while (matcher.find() && matcher.start() == end) {
                times.add(toMillis(matcher));
                end = matcher.end();
            }
            if (!times.isEmpty()) {
                String text = line.substring(end).trim();
                for (Long time : times) {
                    timed.add(new Line(time, text));
                }
            } else if (!META_TAG.matcher(line).matches()) {
                plain.add(new Line(-1, line));
            }
        }
        if (timed.isEmpty()) {
            // Leading and trailing empty rows of a plain text are not shown.
            while (!plain.isEmpty() && plain.get(0).text.isEmpty()) {
                plain.remove(0);
            }
            while (!plain.isEmpty() && plain.get(plain.size() - 1).text.isEmpty()) {
                plain.remove(plain.size() - 1);
            }
            return new LyricData(plain.isEmpty() ? TYPE_NONE : TYPE_TEXT, path, plain);
        }
        List<Line> lines = new ArrayList<>(timed.size());
        for (Line line : timed) {
            lines.add(new Line(Math.max(0, line.time - offset), line.text));
        }
        // A stable sort keeps the file order of lines with the same stamp.
        Collections.sort(lines, (a, b) -> Long.compare(a.time, b.time));
        return new LyricData(TYPE_LRC, path, lines);
    }

    private static long toMillis(Matcher matcher) {
        long millis = (Long.parseLong(matcher.group(1)) * 60 + Long.parseLong(matcher.group(2))) * 1000;
        String fraction = matcher.group(3);
        if (fraction != null) {
            // ".5" is 500 ms, ".05" is 50 ms and ".005" is 5 ms.
            int value = Integer.parseInt(fraction);
            millis += fraction.length() == 1 ? value * 100 : fraction.length() == 2 ? value * 10 : value;
        }
        return millis;
    }

    /**
     * @return 5 for a timed LRC lyric, 0 for plain text that can be edited, -1 for no lyric
     */
    public int getType() {
        return type;
    }

    /**
     * @return the file the lyric was read from, or null
     */
    public String getPath() {
        return path;
    }

    public List<Line> getLines() {
        return lines;
    }

    /**
     * @return the index of the last line that starts at or before time, or -1 before the first
     * line and in a plain text lyric
     */
    public int findLine(long time) {
        if (type != TYPE_LRC) {
            return -1;
        }
        int low = 0;
        int high = lines.size() - 1;
        int found = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (lines.get(mid).time <= time) {
                found = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return found;
    }
}
