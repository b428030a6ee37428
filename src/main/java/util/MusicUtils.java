package util;

import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.io.File;

/**
 * Null-safe comparisons and number parsing.
 */
public class MusicUtils {

    private MusicUtils() {
    }

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Whether both are the same song (by id); two nulls count as the same.
     */
    public static boolean isSameMusic(Music a, Music b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getId() == b.getId();
    }

    /**
     * Whether both paths name the same file, ignoring a trailing separator or "." segments.
     */
    public static boolean isSamePath(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        return new File(a).getAbsoluteFile().toURI().normalize().equals(new File(b).getAbsoluteFile().toURI().normalize());
    }

    public static int parseInt(String text, int def) {
        return parseInt(text, 10, def);
    }

    /**
     * The number in text, or def when text is null or not a number in the radix.
     */
    public static int parseInt(String text, int radix, int def) {
        if (text == null) {
            return def;
        }
        try {
            return (int) Long.parseLong(text.trim(), radix);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean isEmptyText(CharSequence text) {
        return TextUtils.isEmpty(text);
    }
}
