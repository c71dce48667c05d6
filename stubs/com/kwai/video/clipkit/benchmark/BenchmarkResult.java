/* Stand-in of ClipKit's benchmark result, written from its callers: one entry per codec tested. */
package com.kwai.video.clipkit.benchmark;

public class BenchmarkResult {
    public Details details;

    public static class Details {
        public Codecs decoder;
        public Codecs encoder;
    }

    public static class Codecs {
        public Codec hevc;
        public Codec avc;
    }

    public static class Codec {
        /** Whether the device has a codec for the MIME type. */
        public boolean supported;
    }
}
