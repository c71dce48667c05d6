/*
 * Posts each onFrame and onFrameList event to a new main-looper Handler, then passes it unchanged
 * to the wrapped callback, with onFrame's result passed on as a String path; requestFrameSeries in
 * ThumbnailFetcher uses it.
 */
package xyz.fenverio.lolita.business.edit.video.frame;

import android.os.Handler;
import android.os.Looper;

import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.foundation.crop.editor.api.FrameTask;

import java.util.List;

/**
 * 将帧回调转发到主线程。
 */
final class ThumbnailCallbackWrapper implements FrameTask.FrameCallback {
    /**
     * May be null; then every event is dropped without anything being posted.
     */
    final FrameTask.FrameCallback callback;

    ThumbnailCallbackWrapper(FrameTask.FrameCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFrame(CropContext crop, Object result, int callbackIndex, long timeMs, double pts) {
        // The cast runs on the calling thread before posting, so a result that is not a String
        // throws there rather than on the main thread.
        String path = (String) result;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> dispatchFrame(callback, crop, path, callbackIndex, timeMs, pts));
        }
    }

    private static void dispatchFrame(FrameTask.FrameCallback callback, CropContext crop, String path, int callbackIndex, long timeMs, double pts) {
        callback.onFrame(crop, path, callbackIndex, timeMs, pts);
    }

    @Override
    public final void onFrameList(CropContext crop, List list, double pts) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> dispatchFrameList(callback, crop, list, pts));
        }
    }

    private static void dispatchFrameList(FrameTask.FrameCallback callback, CropContext crop, List list, double pts) {
        callback.onFrameList(crop, list, pts);
    }
}
