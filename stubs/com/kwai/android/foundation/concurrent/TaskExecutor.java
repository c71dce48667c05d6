/* A stand-in of com.kwai.android.foundation.concurrent.TaskExecutor (not served), written from its
 * callers: runs a task on a shared background thread pool. */
package com.kwai.android.foundation.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private TaskExecutor() {
    }

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
