/* Stand-in of the editor SDK's encoded-segment report, written from its callers. */
package com.kwai.video.editorsdk2;

public final class EncodedSegmentInfo {
    public final String path;
    public final double duration;

    public EncodedSegmentInfo(String path, double duration) {
        this.path = path;
        this.duration = duration;
    }
}
