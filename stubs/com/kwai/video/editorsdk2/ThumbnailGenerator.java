/*
 * Stand-in of the editor SDK's thumbnail generator (a renderer), written from ThumbnailLoader's
 * needs: a frame of the project's first track at a time, scaled to the asked size. It decodes
 * the frame with the platform retriever when that gives one, else it returns a plain bitmap of
 * the asked size whose grey level follows the time.
 */
package com.kwai.video.editorsdk2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

public class ThumbnailGenerator {
    private final EditorSdk2.VideoEditorProject project;

    public ThumbnailGenerator(Context context, EditorSdk2.VideoEditorProject project) {
        this.project = project;
    }

    /** pts is project time in seconds (the clipped range's start is added here). */
    public ThumbnailGeneratorResult getThumbnail(double pts, int width, int height) {
        EditorSdk2.TrackAsset asset = project.trackAssets[0];
        double source = pts + (asset.clippedRange != null ? asset.clippedRange.start : 0);
        Bitmap frame = asset.duration > 0 ? decodeVideo(asset.assetPath, source) : BitmapFactory.decodeFile(asset.assetPath);
        Bitmap out;
        if (frame != null) {
            out = Bitmap.createScaledBitmap(frame, width, height, true);
            if (out != frame) {
                frame.recycle();
            }
        } else {
            out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            double length = Math.max(asset.duration, 1);
            int grey = (int) (255 * Math.min(1, source / length));
            out.eraseColor(Color.rgb(grey, grey, grey));
        }
        return new ThumbnailGeneratorResult(out, pts);
    }

    private static Bitmap decodeVideo(String path, double seconds) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime((long) (seconds * 1_000_000), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void release() {
    }
}
