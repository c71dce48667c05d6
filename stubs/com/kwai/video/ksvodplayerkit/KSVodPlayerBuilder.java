/*
 * A stand-in of the kwai vod player kit's builder options, written from its callers: how playback
 * was entered and the log context of the video.
 */
package com.kwai.video.ksvodplayerkit;

public class KSVodPlayerBuilder {
    public enum VodPlayEnterType {
        CLICK, AUTO_PLAY
    }

    public VodPlayEnterType enterType;
    public KSVodVideoContext videoContext;
}
