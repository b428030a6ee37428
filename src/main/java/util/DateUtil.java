package util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class DateUtil {

    private DateUtil() {
    }

    /**
     * The time in milliseconds formatted with the pattern, or in the locale's medium date and
     * time style when the pattern is null.
     */
    public static String format(long time, String pattern) {
        DateFormat format = pattern == null
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)
                : new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(time));
    }
}
