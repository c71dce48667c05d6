/* Stand-in of the editor SDK's logger: it sends the SDK stand-in's messages to the set sink. */
package com.kwai.video.editorsdk2.logger;

public final class EditorSdkLogger {
    private static volatile EditorSdkDebugLogger sLogger;

    private EditorSdkLogger() {}

    public static void setDebugLogger(EditorSdkDebugLogger logger) {
        sLogger = logger;
    }

    public static void i(String tag, String message) {
        EditorSdkDebugLogger logger = sLogger;
        if (logger != null) {
            logger.i(tag, message, null);
        }
    }
}
