/* Stand-in of the editor SDK's export listener, written from its callers. */
package com.kwai.video.editorsdk2;

import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

public interface ExportEventListener {
    void onProgress(ExportTask task, double progress);

    void onCancelled(ExportTask task);

    void onError(ExportTask task);

    void onFinished(ExportTask task, EditorSdk2.RenderRange[] range);
}
