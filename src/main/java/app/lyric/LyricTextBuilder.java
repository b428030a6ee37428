package app.lyric;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.lrc.LyricData;

import java.util.List;
import java.util.Locale;

/**
 * Turns a loaded lyric back into editable text. A timed lyric becomes one "[mm:ss.xx]text" row per
 * line, with the time tags drawn in the highlight colour; a plain text lyric stays as it is.
 */
public class LyricTextBuilder {

    private LyricTextBuilder() {
    }

    public static CharSequence build(LyricData lyricData, int highlightColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        List<LyricData.Line> lines = lyricData.getLines();
        for (int i = 0; i < lines.size(); i++) {
            LyricData.Line line = lines.get(i);
            if (i > 0) {
                builder.append('\n');
            }
            if (lyricData.getType() == LyricData.TYPE_LRC) {
                int start = builder.length();
                builder.append(formatTime(line.time));
                builder.setSpan(new ForegroundColorSpan(highlightColor), start, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(line.text);
        }
        return builder;
    }

    /**
     * 83450 ms gives "[01:23.45]".
     */
    private static String formatTime(long time) {
        long minutes = time / 60000;
        long seconds = time / 1000 % 60;
        long hundredths = time % 1000 / 10;
        return String.format(Locale.US, "[%02d:%02d.%02d]", minutes, seconds, hundredths);
    }
}
