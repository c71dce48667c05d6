/* Stand-in of the editor SDK's second preview listener, written from its callers. */
package com.kwai.video.editorsdk2;

public interface PreviewEventListenerV2 extends PreviewEventListener {
}
