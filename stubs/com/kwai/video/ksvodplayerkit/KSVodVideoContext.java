/*
 * A stand-in of the kwai vod player kit's video log context, written from its callers: the video
 * id, where it is played from and when it was clicked.
 */
package com.kwai.video.ksvodplayerkit;

public class KSVodVideoContext {
    public String source;
    public String videoId;
    public long clickTime;
}
