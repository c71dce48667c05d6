/*
 * The target is cache/share/ plus the name from DownloadManager.fileName, filled by
 * DownloadManager.fetch. Unlike DownloadManager's single queue, a cached thread pool lets several
 * downloads run at once.
 */
package xyz.fenverio.lolita.framework.image.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;

/**
 * Fetches a file (image, GIF or video) into the cache folder on a worker thread and answers on
 * the main thread.
 */
public final class ImageDownloader {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface DownloadCallback {
        void onSuccess(File file);

        void onFailure();
    }

    private ImageDownloader() {
    }

    public static void download(Uri uri, DownloadCallback callback) {
        // A null Uri passes null on as the url. It fails inside the worker and ends in onFailure.
        download(uri == null ? null : uri.toString(), callback);
    }

    public static void download(String url, DownloadCallback callback) {
        EXECUTOR.execute(() -> {
            File file = null;
            try {
                file = new File(AppStorageDirs.prepareDir(new File(AppStorageDirs.getCacheDir(),
                        "share")), DownloadManager.fileName(url));
                // Without a task there is no progress report and no pause.
                DownloadManager.fetch(url, file, null);
            } catch (IOException | RuntimeException e) {
                file = null;
            }
            File result = file;
            MAIN.post(() -> {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure();
                }
            });
        });
    }
}
