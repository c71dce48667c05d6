/* Stand-in of the editor SDK's thumbnail result, written from its callers. */
package com.kwai.video.editorsdk2;

import android.graphics.Bitmap;

public final class ThumbnailGeneratorResult {
    private final Bitmap bitmap;
    private final double pts;

    public ThumbnailGeneratorResult(Bitmap bitmap, double pts) {
        this.bitmap = bitmap;
        this.pts = pts;
    }

    /** A fresh bitmap owned by the caller (who may recycle it). */
    public Bitmap getThumbnailBitmap() {
        return bitmap;
    }

    public double getPts() {
        return pts;
    }
}
