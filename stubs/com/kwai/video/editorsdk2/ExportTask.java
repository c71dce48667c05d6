/*
 * Stand-in of the editor SDK's export (a renderer: nothing is re-encoded), written from its
 * callers. run copies the first track's file to the output path on a worker thread and reports
 * progress, then finish (with the clipped ranges), an error or a cancel, on the main looper.
 */
package com.kwai.video.editorsdk2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExportTask {
    private final EditorSdk2.VideoEditorProject project;
    private final String outputPath;
    private final EditorSdk2.ExportOptions options;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile ExportEventListener listener;
    private volatile boolean cancelled;
    private EditorSdk2.EditorSdkError error;
    private long bytes;
    private long costMs;

    public ExportTask(Context context, EditorSdk2.VideoEditorProject project, String outputPath,
            EditorSdk2.ExportOptions options) {
        this.project = project;
        this.outputPath = outputPath;
        this.options = options;
    }

    public void setExportEventListener(ExportEventListener listener) {
        this.listener = listener;
    }

    public void run() {
        new Thread(this::export, "ExportTask").start();
    }

    private void export() {
        long start = System.currentTimeMillis();
        File in = new File(project.trackAssets[0].assetPath);
        File out = new File(outputPath);
        long total = Math.max(1, in.length());
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = is.read(buf)) > 0) {
                if (cancelled) {
                    break;
                }
                os.write(buf, 0, n);
                bytes += n;
                double progress = (double) bytes / total;
                handler.post(() -> {
                    ExportEventListener l = listener;
                    if (l != null && !cancelled) {
                        l.onProgress(this, progress);
                    }
                });
            }
        } catch (IOException e) {
            error = new EditorSdk2.EditorSdkError();
            error.code = -2;
            error.message = e.getMessage();
        }
        costMs = System.currentTimeMillis() - start;
        if (cancelled || error != null) {
            out.delete();
        }
        handler.post(this::report);
    }

    private void report() {
        ExportEventListener l = listener;
        if (l == null) {
            return;
        }
        if (cancelled) {
            l.onCancelled(this);
        } else if (error != null) {
            l.onError(this);
        } else {
            if (l instanceof ExportEventListenerV2) {
                ((ExportEventListenerV2) l).onSegmentEncoded(this,
                        new EncodedSegmentInfo(outputPath, EditorSdk2Utils.getComputedDuration(project)));
            }
            EditorSdk2.RenderRange[] ranges = new EditorSdk2.RenderRange[project.trackAssets.length];
            for (int i = 0; i < ranges.length; i++) {
                EditorSdk2.TrackAsset asset = project.trackAssets[i];
                ranges[i] = new EditorSdk2.RenderRange();
                ranges[i].start = asset.clippedRange != null ? asset.clippedRange.start : 0;
                ranges[i].duration = asset.clippedRange != null ? asset.clippedRange.duration : asset.duration;
            }
            l.onFinished(this, ranges);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public void release() {
        listener = null;
    }

    /** The failure, or an empty error (code 0) when the export did not fail. */
    public EditorSdk2.EditorSdkError getError() {
        return error != null ? error : new EditorSdk2.EditorSdkError();
    }

    public EditorStats getExportTaskStats() {
        return new EditorStats().put("bytes", bytes).put("cost_ms", costMs)
                .put("width", options != null ? options.width : 0)
                .put("height", options != null ? options.height : 0);
    }
}
