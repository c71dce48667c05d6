/* Stand-in of ClipKit's log facade, written from its callers: forwards to the logger the app sets. */
package com.kwai.video.clipkit;

public final class ClipKitLog {
    private static ClipKitLogger sLogger;

    private ClipKitLog() {}

    public static void setLogger(ClipKitLogger logger) {
        sLogger = logger;
    }

    public static void d(String tag, String log) {
        if (sLogger != null) {
            sLogger.d(tag, log);
        }
    }

    public static void i(String tag, String log) {
        if (sLogger != null) {
            sLogger.i(tag, log);
        }
    }

    public static void e(String tag, String log, Throwable throwable) {
        if (sLogger != null) {
            sLogger.e(tag, log, throwable);
        }
    }
}
