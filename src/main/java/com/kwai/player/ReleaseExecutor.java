/*
 * Queues submitted runnables onto one static pool of two worker threads named
 * KwaiPlayerReleasePool; tasks beyond two wait in the pool's queue until a thread frees up.
 */
package com.kwai.player;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ReleaseExecutor {
    private static final Executor executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public final Thread newThread(Runnable runnable) {
            return new Thread(runnable, "KwaiPlayerReleasePool");
        }
    });

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
