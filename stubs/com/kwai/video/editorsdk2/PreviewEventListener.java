/* Stand-in of the editor SDK's preview listener, written from its callers. */
package com.kwai.video.editorsdk2;

public interface PreviewEventListener {
    void onLoadedData(PreviewPlayer player);

    void onError(PreviewPlayer player);

    void onTimeUpdate(PreviewPlayer player, double currentTime);

    void onPlay(PreviewPlayer player);

    void onPause(PreviewPlayer player);

    void onWaiting(PreviewPlayer player);

    void onPlaying(PreviewPlayer player);

    void onSeeked(PreviewPlayer player);

    void onSeeking(PreviewPlayer player);

    void onEnd(PreviewPlayer player);

    void onSlideShowReady(PreviewPlayer player);

    void onFrameRender(PreviewPlayer player, double currentTime, long[] inputPtsList);
}
