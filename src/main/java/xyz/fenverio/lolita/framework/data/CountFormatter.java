package xyz.fenverio.lolita.framework.data;

/**
 * Short counts for labels: 999, 1.2K, 12.3M, 2.1B (one decimal, cut not rounded, ".0" left out).
 */
public final class CountFormatter {

    private static final String[] UNITS = {"K", "M", "B"};

    public static String format(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        long tenths = count / 100L;
        int unit = 0;
        while (tenths >= 10000 && unit < UNITS.length - 1) {
            tenths /= 1000;
            unit++;
        }
        return (tenths % 10 == 0 ? String.valueOf(tenths / 10) : tenths / 10 + "." + tenths % 10)
                + UNITS[unit];
    }
}
