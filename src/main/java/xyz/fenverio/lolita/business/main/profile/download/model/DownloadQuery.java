/* Looks up the downloaded works (DownloadManager's finished tasks) by the file they were saved to. */
package xyz.fenverio.lolita.business.main.profile.download.model;

import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadTask;

public class DownloadQuery {

    /** The finished download saved at path, or null. */
    public static DownloadInfo findByPath(String path) {
        for (DownloadTask task : DownloadManager.getFinishedList()) {
            if (task.file != null && task.file.getPath().equals(path)) {
                return new DownloadInfo(task);
            }
        }
        return null;
    }

    public static class DownloadInfo {
        public final DownloadTask task;

        public DownloadInfo(DownloadTask task) {
            this.task = task;
        }
    }
}
