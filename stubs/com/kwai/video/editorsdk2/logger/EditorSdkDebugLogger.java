/* Stand-in of the editor SDK's debug log sink, written from its callers. */
package com.kwai.video.editorsdk2.logger;

public interface EditorSdkDebugLogger {
    void v(String tag, String message, Throwable throwable);

    void i(String tag, String message, Throwable throwable);

    void d(String tag, String message, Throwable throwable);

    void w(String tag, String message, Throwable throwable);

    void e(String tag, String message, Throwable throwable);
}
