/*
 * Stand-in of ClipKit's config manager, written from its callers. The kit's config server cannot
 * be had: load() gives the config that asks for the hardware decoder tests only.
 */
package com.kwai.video.clipkit.config;

import com.kwai.video.clipkit.benchmark.BenchmarkConfig;

public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private ClipKitConfig mConfig;

    public void load() {
        ClipKitConfig config = new ClipKitConfig();
        config.behaviors.benchmarkConfig = new BenchmarkConfig();
        config.behaviors.benchmarkConfig.hevcDecoder = true;
        config.behaviors.benchmarkConfig.avcDecoder = true;
        mConfig = config;
    }

    public ClipKitConfig getConfig() {
        return mConfig;
    }

    public static final class Holder {
        private Holder() {}

        public static ConfigManager getInstance() {
            return INSTANCE;
        }
    }
}
