/* Looks up the downloaded works (DownloadManager's finished tasks) by the file they were saved to. */
package xyz.fenverio.lolita.business.main.profile.download.model;

import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadState;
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

    /** A header row of the downloads list. */
    public static class TitleItem extends DownloadQuery {
    }

    /** A download row: its task and the state it had when read; the list's diff rebinds a row whose state changed. */
    public static class TaskItem extends DownloadQuery implements KwaiDiffUtil.ContentComparable<TaskItem> {
        public final DownloadTask task;
        public final DownloadState state;

        public TaskItem(DownloadTask task) {
            this.task = task;
            this.state = task.state;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof TaskItem && ((TaskItem) o).task == task;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(task);
        }

        @Override
        public boolean contentEquals(TaskItem other) {
            return other.state == state;
        }
    }

    public static class DownloadInfo {
        public final DownloadTask task;

        public DownloadInfo(DownloadTask task) {
            this.task = task;
        }
    }
}
