/* Stand-in of ClipKit's config model, written from its callers. */
package com.kwai.video.clipkit.config;

import com.kwai.video.clipkit.benchmark.BenchmarkConfig;

public class ClipKitConfig {
    public Behaviors behaviors = new Behaviors();

    public static class Behaviors {
        public BenchmarkConfig benchmarkConfig;
    }
}
