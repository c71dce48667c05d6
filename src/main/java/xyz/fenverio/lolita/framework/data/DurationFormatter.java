package xyz.fenverio.lolita.framework.data;

import java.util.Locale;

/**
 * Play times for labels: milliseconds as "mm:ss", or "h:mm:ss" from an hour on.
 */
public final class DurationFormatter {

    public static String format(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** A duration the server sends as a string of milliseconds ("15000"); no number gives 00:00. */
    public static String format(String millis) {
        try {
            return format(Long.parseLong(millis.trim()));
        } catch (RuntimeException e) {
            return format(0L);
        }
    }
}
