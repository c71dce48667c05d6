/* Stand-in of ClipKit's logger contract (the video editing kit is not rebuilt), written from its callers. */
package com.kwai.video.clipkit;

public interface ClipKitLogger {
    void v(String tag, String log);

    void d(String tag, String log);

    void i(String tag, String log);

    void e(String tag, String log, Throwable throwable);
}
