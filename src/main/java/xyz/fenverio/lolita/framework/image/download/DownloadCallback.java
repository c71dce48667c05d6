package xyz.fenverio.lolita.framework.image.download;

import java.io.File;

/**
 * What DownloadManager tells of one task: onStart, onProgress (0..100), then onSuccess with the
 * saved file and the time spent on the watermark, or onFinish when the download ended without a
 * file; onCancel when it was paused or deleted.
 */
public interface DownloadCallback {
    void onStart();

    void onProgress(int progress);

    void onCancel();

    void onFinish();

    void onSuccess(File file, long watermarkTime);
}
