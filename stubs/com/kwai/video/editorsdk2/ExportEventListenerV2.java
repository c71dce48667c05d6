/* Stand-in of the editor SDK's second export listener (adds encoded segments), from its callers. */
package com.kwai.video.editorsdk2;

public interface ExportEventListenerV2 extends ExportEventListener {
    void onSegmentEncoded(ExportTask task, EncodedSegmentInfo segmentInfo);
}
