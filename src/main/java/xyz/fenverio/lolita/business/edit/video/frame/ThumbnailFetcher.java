/*
 * Asks a crop context's filter editor for images in three forms: timeline thumbnails, frames
 * around a pts, and frame series. Every request passes the editor three things: a callback that
 * relays results to the main thread, a lookup that may return the path of an image already on
 * disk, and a saver that writes the bitmap and returns its path. Thumbnails all land flat in the
 * timeline directory. Frames go to frame_<video name>/<folder> under the frame directory, with the
 * path built by frameFile. init clears both stores, release clears only frames, and a null crop
 * context yields a Cancelable that does nothing.
 */
package xyz.fenverio.lolita.business.edit.video.frame;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.xuhao.android.lib.utils.L;

import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.foundation.crop.editor.api.FrameTask;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.ThumbnailGeneratorResult;

import java.io.File;
import java.util.List;

import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;
import xyz.fenverio.lolita.framework.storage.file.FileRenamer;

public final class ThumbnailFetcher {

    /**
     * Serves as the lookup step for thumbnails and always reports that no saved image exists, the
     * same null that findFrame gives on a miss.
     */
    private static String skipFrame(CropContext crop, int callbackIndex, long timeMs, double pts) {
        return null;
    }

    /*
     * 为时间轴请求缩略图。没有文件夹概念，所有时间轴图片均存放在 AppStorageDirs.getTimeLineDir() 一个目录下。
     */
    public static FrameTask.Cancelable requestThumbnails(
            CropContext crop,
            int callbackIndex,
            int count,
            String tag,
            final FrameTask.FrameCallback<String> callback) {

        // Nothing is requested, so the callback is never called; the returned Cancelable does
        // nothing when invoked.
        if (crop == null) {
            return ThumbnailFetcher::cancelThumbnails;
        }
        // The saver lambda captures callbackIndex, count and tag so that each thumbnail's file
        // name carries them; the photo export passes the preview's width and height as these two
        // ints.
        return crop.getFilterEditor()
                .generateThumbnails(callbackIndex, count, new FrameTask.FrameCallback() {
                           @Override
                           public final void onFrame(CropContext crop, Object result, int callbackIndex, long timeMs, double pts) {
                               // The result is cast to a String path before posting; a null
                               // callback drops the event.
                               String path = (String) result;
                               if (callback != null) {
                                   new Handler(Looper.getMainLooper()).post(() -> dispatchFrame(callback, crop, path, callbackIndex, timeMs, pts));
                               }
                           }

                           private void dispatchFrame(FrameTask.FrameCallback callback, CropContext crop, String path, int callbackIndex, long timeMs, double pts) {
                               callback.onFrame(crop, path, callbackIndex, timeMs, pts);
                           }

                           @Override
                           public final void onFrameList(CropContext crop, List list, double pts) {
                               if (callback != null) {
                                   new Handler(Looper.getMainLooper()).post(() -> dispatchFrameList(callback, crop, list, pts));
                               }
                           }

                           private void dispatchFrameList(FrameTask.FrameCallback callback, CropContext crop, List list, double pts) {
                               callback.onFrameList(crop, list, pts);
                           }
                       },
                        ThumbnailFetcher::skipFrame,
                        (cropContext, result, index, timeMs, pts) ->
                                saveThumbnail(callbackIndex, count, tag, cropContext, result, index, timeMs, pts));
    }

    /**
     * Carries the parts of a file name: total holds the frame's timeMs, x holds callbackIndex and
     * y holds count.
     */
    static final class FrameInfo {
        int index;
        long total;
        int x;
        int y;
        String tag;
        String folder;

        public FrameInfo(int index, long total, int x, int y, String tag, String folder) {
            this.index = index;
            this.total = total;
            this.x = x;
            this.y = y;
            this.tag = tag;
            this.folder = folder;
        }
    }


    /*
     * 保存时间轴图片并返回其路径。
     */
    private static String saveThumbnail(int callbackIndex,
                                        int count,
                                        String tag,
                                        CropContext cataCallback,
                                        ThumbnailGeneratorResult result,
                                        int index,
                                        long timeMs,
                                        double pts) {
        Bitmap oriBitmap = result.getThumbnailBitmap();
        if (oriBitmap == null || oriBitmap.isRecycled()) {
            // Without a usable bitmap nothing is written, and an empty path goes back instead of a
            // file path.
            return "";
        }
        // Here the tag argument lands in the tag field and folder is unused. The name therefore
        // ends in "_<tag>.jpg", and the tag tells thumbnails apart. E.g. index 2, 4000 ms,
        // callbackIndex 1 and count 10 give "2_4000_1_10_" plus the computed duration and "_<tag>.jpg".
        FrameInfo frameInfo = new FrameInfo(index, timeMs, callbackIndex, count, tag, "");
        File bFile = new File(AppStorageDirs.getTimeLineDir(), frameInfo.index + "_" + frameInfo.total + "_" + frameInfo.x + "_" + frameInfo.y + "_" + EditorSdk2Utils.getComputedDuration(cataCallback.project) + "_" + frameInfo.tag + ".jpg");
        FileRenamer.BitmapSaver.save(oriBitmap, bFile);
        // Recycled right after saving, so the bitmap inside result cannot be used again once this
        // returns.
        oriBitmap.recycle();
        return bFile.getAbsolutePath();
    }


    /*
     * 核心图片。存放在 AppStorageDirs.getFrameDir()/frame_$name/folder 目录下
     */
    public static FrameTask.Cancelable requestFrames(CropContext crop,
                                                     double pts,
                                                     int callbackIndex,
                                                     int count,
                                                     String tag,
                                                     String folder,
                                                     final FrameTask.FrameCallback<String> callback) {

        if (crop == null) {
            // Same no-op Cancelable as for thumbnails; no frame is generated and the callback is
            // never called.
            return ThumbnailFetcher::cancelFrames;
        }

        // The lookup and the saver build FrameInfo from the same arguments and both go through
        // frameFile, so a frame saved once is found again by the same request and returned without
        // saving again.
        return crop.getFilterEditor()
                .generateFrames(pts, callbackIndex, count, new FrameTask.FrameCallback() {
                    @Override
                    public final void onFrame(CropContext crop, Object result, int callbackIndex, long timeMs, double pts) {
                        String path = (String) result;
                        if (callback != null) {
                            new Handler(Looper.getMainLooper()).post(() -> dispatchFrame(callback, crop, path, callbackIndex, timeMs, pts));
                        }
                    }

                    private void dispatchFrame(FrameTask.FrameCallback callback, CropContext crop, String path, int callbackIndex, long timeMs, double pts) {
                        callback.onFrame(crop, path, callbackIndex, timeMs, pts);
                    }

                    @Override
                    public final void onFrameList(CropContext crop, List list, double pts) {
                        if (callback != null) {
                            new Handler(Looper.getMainLooper()).post(() -> dispatchFrameList(callback, crop, list, pts));
                        }
                    }

                    private void dispatchFrameList(FrameTask.FrameCallback callback, CropContext crop, List list, double pts) {
                        callback.onFrameList(crop, list, pts);
                    }
                }, (cropContext, index, timeMs, framePts) -> findFrame(callbackIndex, count, tag, folder, cropContext, index, timeMs, framePts),
                        (cropContext, result, index, timeMs, framePts) -> saveFrame(callbackIndex, count, tag, folder, cropContext, result, index, timeMs, framePts));

    }

    /**
     * Returns the saved frame's path if the file exists, else null. The video name is cut at its
     * last dot, if it has one.
     */
    private static String findFrame(int callbackIndex,
                                    int count,
                                    String tag,
                                    String folder,
                                    CropContext cataCallback,
                                    int index,
                                    long timeMs,
                                    double pts) {

        // The trimmed name is only used in the log lines below; the path itself comes from
        // frameFile.
        String videoName = new File(cataCallback.sourcePath).getName();
        videoName = videoName.contains(".") ? videoName.substring(0, videoName.lastIndexOf(".")) : videoName;

        FrameInfo frameInfo = new FrameInfo(index, timeMs, callbackIndex, count, tag, folder);
        File bFile = frameFile(cataCallback, frameInfo);
        // A hit returns the existing path; a miss returns null.
        if (bFile.exists()) {
            L.i("FramePreProcessor", "name:" + videoName + " index:" + index + " total:" + timeMs + " 存在");
            return bFile.getAbsolutePath();
        } else {
            L.i("FramePreProcessor", "name:" + videoName + " index:" + index + " total:" + timeMs + " 不存在");
            return null;
        }
    }

    /*
     * 保存帧图并返回其路径。
     */
    private static String saveFrame(int callbackIndex,
                                    int count,
                                    String tag,
                                    String folder,
                                    CropContext cropContext,
                                    ThumbnailGeneratorResult result,
                                    int index,
                                    long timeMs,
                                    double pts) {
        // Same guard as saveThumbnail: a missing or recycled bitmap yields an empty path and no
        // file.
        Bitmap oriBitmap = result.getThumbnailBitmap();
        if (oriBitmap == null || oriBitmap.isRecycled()) {
            return "";
        }
        FrameInfo frameInfo = new FrameInfo(index, timeMs, callbackIndex, count, tag, folder);
        // Must match the path findFrame builds, or saved frames would never be found again.
        File bFile = frameFile(cropContext, frameInfo);
        FileRenamer.BitmapSaver.save(oriBitmap, bFile);
        oriBitmap.recycle();
        return bFile.getAbsolutePath();
    }


    /*
     * 预览间帧图
     * 存放的位置是 AppStorageDirs.getFrameDir()/frame_$name/folder 子目录下
     */
    public static FrameTask.Cancelable requestFrameSeries(CropContext crop,
                                                          int frameCount,
                                                          int callbackIndex,
                                                          int count,
                                                          String tag,
                                                          final FrameTask.FrameCallback<String> callback) {
        // Nothing is requested; the returned Cancelable does nothing when invoked.
        if (crop == null) {
            return ThumbnailFetcher::cancelFrameSeries;
        }

        // Here the tag argument goes in as the folder and the name's tag part is empty, so tag
        // "preview" gives
        // frame_<video>/preview/<index>_<timeMs>_<callbackIndex>_<count>_<duration>_.jpg; lookup
        // and saver get the same pair, so their paths still match.
        return crop.getFilterEditor()
                .generateFrameSeries(frameCount, callbackIndex, count, new ThumbnailCallbackWrapper(callback),
                        (cropContext, index, timeMs, pts) -> findExistingFrame(callbackIndex, count, "", tag, cropContext, index, timeMs, pts),
                        (cropContext, result, index, timeMs, pts) -> saveFrameSeries(callbackIndex, count, "", tag, cropContext, result, index, timeMs, pts));
    }

    /**
     * Same lookup as findFrame.
     */
    private static String findExistingFrame(int callbackIndex,
                                            int count,
                                            String tag,
                                            String folder,
                                            CropContext cataCallback,
                                            int index,
                                            long timeMs,
                                            double pts) {

        String videoName = new File(cataCallback.sourcePath).getName();
        videoName = videoName.contains(".") ? videoName.substring(0, videoName.lastIndexOf(".")) : videoName;

        FrameInfo frameInfo = new FrameInfo(index, timeMs, callbackIndex, count, tag, folder);
        File bFile = frameFile(cataCallback, frameInfo);
        if (bFile.exists()) {
            L.i("FramePreProcessor", "name:" + videoName + " index:" + index + " total:" + timeMs + " 存在");
            return bFile.getAbsolutePath();
        } else {
            L.i("FramePreProcessor", "name:" + videoName + " index:" + index + " total:" + timeMs + " 不存在");
            return null;
        }
    }

    private static String saveFrameSeries(int callbackIndex,
                                          int count,
                                          String tag,
                                          String folder,
                                          CropContext cropContext,
                                          ThumbnailGeneratorResult result,
                                          int index,
                                          long timeMs,
                                          double pts) {
        Bitmap oriBitmap = result.getThumbnailBitmap();
        if (oriBitmap == null || oriBitmap.isRecycled()) {
            return "";
        }
        // Built from the same arguments as in findExistingFrame, so the path written here is the
        // one the lookup checks.
        FrameInfo frameInfo = new FrameInfo(index, timeMs, callbackIndex, count, tag, folder);
        File bFile = frameFile(cropContext, frameInfo);
        FileRenamer.BitmapSaver.save(oriBitmap, bFile);
        oriBitmap.recycle();
        return bFile.getAbsolutePath();
    }


    /**
     * The no-op action behind the Cancelable returned for a null crop context in
     * requestFrameSeries.
     */
    private static void cancelFrameSeries() {

    }

    /**
     * The no-op action behind the Cancelable returned for a null crop context in
     * requestThumbnails.
     */
    private static void cancelThumbnails() {
    }

    /**
     * The no-op action behind the Cancelable returned for a null crop context in requestFrames.
     */
    private static void cancelFrames() {

    }

    /**
     * Run once at start (off the main thread): drops the timeline images and frames of earlier
     * sessions.
     */
    public static void init() {
        // Deletes the whole timeline directory first, then the frame directory through
        // cleanFrameCache.
        FileRenamer.deleteFile(AppStorageDirs.getTimeLineDir().getAbsolutePath());
        cleanFrameCache();
    }

    /**
     * Run when an editor closes: drops the extracted frames; timeline images (covers) stay for
     * the upload.
     */
    public static void release() {
        cleanFrameCache();
    }

    /*
     * 清理帧图缓存目录。
     */
    public static void cleanFrameCache() {
        // Removes the frame directory as a whole, so the frame_<video> folders of every video go
        // at once, not only the current one's.
        FileRenamer.deleteFile(AppStorageDirs.getFrameDir().getAbsolutePath());
    }

    /**
     * E.g. source /x/clip.mp4, folder "f", index 3, timeMs 1500, callbackIndex 0, count 8 and tag
     * "t" give frame_clip/f/3_1500_0_8_<duration>_t.jpg under the frame directory.
     */
    private static File frameFile(CropContext crop, FrameInfo info) {
        String videoName = new File(crop.sourcePath).getName();
        // Only the text after the last dot is cut: clip.v2.mp4 becomes clip.v2, and a name without
        // a dot is kept whole.
        videoName = videoName.contains(".") ? videoName.substring(0, videoName.lastIndexOf(".")) : videoName;
        L.i("FramePostProcessor", "name:" + videoName + " index:" + info.index + " total:" + info.total);
        File frameDir = new File(AppStorageDirs.getFrameDir(), "frame_" + videoName);
        // Both directory levels are created on demand, so lookups create them too, even when no
        // frame is saved afterwards.
        if (!frameDir.exists()) {
            frameDir.mkdirs();
        }

        File tagDir = new File(frameDir, info.folder);
        if (!tagDir.exists()) {
            tagDir.mkdirs();
        }
        // The project's computed duration is part of the name, so once the duration changes,
        // lookups miss the frames saved under the old one.
        return new File(tagDir, info.index + "_" + info.total + "_" + info.x + "_" + info.y + "_" + EditorSdk2Utils.getComputedDuration(crop.project) + "_" + info.tag + ".jpg");
    }

}
