/* Stand-in of ClipKit's benchmark config (which codec tests to run), written from its callers. */
package com.kwai.video.clipkit.benchmark;

public class BenchmarkConfig {
    public boolean hevcDecoder;
    public boolean avcDecoder;
    public boolean hevcEncoder;
    public boolean avcEncoder;

    public boolean testHevcDecoder() {
        return hevcDecoder;
    }

    public boolean testAvcDecoder() {
        return avcDecoder;
    }

    public boolean testHevcEncoder() {
        return hevcEncoder;
    }

    public boolean testAvcEncoder() {
        return avcEncoder;
    }
}
