/*
 * Tasks are kept in TASKS, newest first, and run one at a time on a single worker thread.
 * Callbacks and listener runs are posted to the main thread. start sets a task to Waiting and run
 * sets it to Downloading. The task then ends as Success or Failure, or it is cancelled when it was
 * marked Paused. The two lists are filtered copies of TASKS by state. ImageDownloader also uses
 * fetch and fileName.
 */
package xyz.fenverio.lolita.framework.image.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.fenverio.lolita.business.main.profile.download.model.DownloadQuery;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.data.config.AppConfig;
import xyz.fenverio.lolita.framework.image.WatermarkHelper;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;

/**
 * Downloads works one after another into the "download" folder: an image gets the watermark,
 * GIFs and videos are saved as sent. Each task reports to the callback DownloadTaskFactory makes
 * from its tracer data; listeners hear of every change of the lists.
 */
public final class DownloadManager {
    /**
     * A single thread keeps downloads sequential, so a new task waits until the earlier ones
     * finish.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let the worker and the main thread iterate while the other adds or
     * removes.
     */
    private static final List<DownloadTask> TASKS = new CopyOnWriteArrayList<>();
    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();

    private DownloadManager() {
    }

    /**
     * Removing the same task object first keeps it listed once and moves a re-queued task to the
     * front.
     */
    public static void enqueue(DownloadTask task) {
        TASKS.remove(task);
        TASKS.add(0, task);
        start(task);
    }

    public static void resume(DownloadTask task) {
        start(task);
    }

    /**
     * Only marks the task. A run still queued returns at its Waiting check, and a running fetch
     * stops at its next buffer, after which run deletes the file and posts onCancel.
     */
    public static void pause(DownloadTask task) {
        task.state = DownloadState.Paused;
    }

    public static List<DownloadTask> getDownloadingList() {
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : TASKS) {
            if (task.state != DownloadState.Success) {
                list.add(task);
            }
        }
        return list;
    }

    public static List<DownloadTask> getFinishedList() {
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : TASKS) {
            if (task.state == DownloadState.Success) {
                list.add(task);
            }
        }
        return list;
    }

    /** Forgets a download and deletes its file. */
    public static void remove(DownloadQuery.DownloadInfo info) {
        TASKS.remove(info.task);
        // Marking the task Paused also stops a queued or running download of it.
        info.task.state = DownloadState.Paused;
        if (info.task.file != null) {
            info.task.file.delete();
        }
        changed();
    }

    /** Forgets a listed download and deletes its file. */
    public static void delete(DownloadQuery query) {
        if (query instanceof DownloadQuery.TaskItem) {
            remove(new DownloadQuery.DownloadInfo(((DownloadQuery.TaskItem) query).task));
        }
    }

    public static void addListener(Runnable listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(Runnable listener) {
        LISTENERS.remove(listener);
    }

    /**
     * Each start makes a fresh callback from the task's tracer data. Waiting is set before
     * queueing so that run accepts the task.
     */
    private static void start(DownloadTask task) {
        DownloadCallback callback = DownloadTaskFactory.createCallback(task);
        task.state = DownloadState.Waiting;
        changed();
        EXECUTOR.execute(() -> run(task, callback));
    }

    private static void run(DownloadTask task, DownloadCallback callback) {
        if (task.state != DownloadState.Waiting) {
            return;
        }
        task.state = DownloadState.Downloading;
        MAIN.post(callback::onStart);
        changed();
        Feed feed = task.feed;
        File partial = null;
        try {
            String url = ImageUrls.getDownloadUrl(feed);
            File dir = AppStorageDirs.prepareDir(new File(AppStorageDirs.getRootDir(), "download"));
            File file = new File(dir, fileName(url));
            partial = file;
            fetch(url, file, task);
            // fetch returned early because of a pause, and the partial file is deleted.
            if (task.state == DownloadState.Paused) {
                file.delete();
                MAIN.post(callback::onCancel);
                changed();
                return;
            }
            long watermarkTime = 0;
            // Only images are decoded, watermarked and rewritten in place as JPEG at quality 95.
            // watermarkTime measures that step.
            if (feed.getPhoto().type == Feed.Photo.Type.IMAGE.ordinal()) {
                long begin = SystemClock.elapsedRealtime();
                Bitmap bitmap = WatermarkHelper.addWatermark(AppConfig.application,
                        BitmapFactory.decodeFile(file.getPath()));
                if (bitmap != null) {
                    try (OutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    }
                }
                watermarkTime = SystemClock.elapsedRealtime() - begin;
            }
            long time = watermarkTime;
            // The changed() call below posts after this message, so listeners see the task already
            // at Success with its file.
            MAIN.post(() -> {
                task.file = file;
                task.progress = 100;
                task.state = DownloadState.Success;
                callback.onSuccess(file, time);
            });
        } catch (IOException | RuntimeException e) {
            if (partial != null) {
                partial.delete();
            }
            task.state = DownloadState.Failure;
            MAIN.post(callback::onFinish);
        }
        changed();
    }

    /** Copies url to file; a task gets its progress set and stops early when paused. */
    static void fetch(String url, File file, DownloadTask task) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        long length = connection.getContentLengthLong();
        long done = 0;
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                if (task != null && task.state == DownloadState.Paused) {
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                if (task != null && length > 0) {
                    // Progress is a whole percent: 2,500,000 of 10,000,000 bytes gives 25. The
                    // long product keeps large files from overflowing.
                    task.progress = (int) (done * 100 / length);
                }
            }
        }
    }

    /** The last path segment of url, without its query. */
    static String fileName(String url) {
        // Cuts everything from the first ? or #, so a url ending in /a/b.jpg?x=1 gives b.jpg. A
        // path ending in "/" leaves an empty name, which the url's hash code replaces.
        String path = url.replaceAll("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? String.valueOf(url.hashCode()) : name;
    }

    /**
     * Each listener is posted, so it runs on the main thread even when called from the worker.
     */
    private static void changed() {
        for (Runnable listener : LISTENERS) {
            MAIN.post(listener);
        }
    }
}
