/*
 * Stand-in of ClipKit's entry point (the video editing kit is not rebuilt), written from its
 * callers: init loads the kit's config and marks the benchmark as ready.
 */
package com.kwai.video.clipkit.core;

import com.kwai.video.clipkit.ClipKitLog;
import com.kwai.video.clipkit.benchmark.BenchmarkManager;
import com.kwai.video.clipkit.config.ConfigManager;

public final class ClipKitManager {
    private static final ClipKitManager INSTANCE = new ClipKitManager();

    public void init() {
        ConfigManager.Holder.getInstance().load();
        BenchmarkManager.Holder.getInstance().initialized.set(true);
        ClipKitLog.i("ClipKitManager", "init");
    }

    public static final class Holder {
        private Holder() {}

        public static ClipKitManager getInstance() {
            return INSTANCE;
        }
    }
}
