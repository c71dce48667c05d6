/*
 * Runs at most one upload through two static flags: start sets sPending, send moves it to
 * sUploading, and the success callback or fail clears them. A photo's size comes from a
 * bounds-only decode, so no bitmap is loaded. A video's size comes from the crop context and is
 * also its export size. Each export listener path ends in send or fail.
 */
package xyz.fenverio.lolita.business.upload.service;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;

import cn.xuhao.android.lib.event.EventPublish;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.foundation.crop.editor.ExportListener;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;
import com.kwai.video.editorsdk2.ExportTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.business.upload.service.apis.IUploadService;
import xyz.fenverio.lolita.business.upload.service.apis.bean.UploadBean;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;

/**
 * Upload of a work, one at a time: a photo is sent as it is; a video is first exported from the
 * editor's CropContext (CacheStorage "CACHE_EDIT_SDK_CONTROLLER") and sent with its cover. It
 * publishes EVENT_UPLOAD_FILE_BEGIN, then _SUCCESS (payload: the uploaded file's path) or _FAILURE;
 * a start while one runs publishes _REFUSE. A success is cached through UploadCache, and a photo is
 * copied to the album when the "upload_save_to_album" switch is on.
 */
public final class UploadService {
    /** Set from start until the upload call is sent (a video's export runs meanwhile). */
    private static volatile boolean sPending;
    /** Set while the upload call runs. */
    private static volatile boolean sUploading;

    private UploadService() {
    }

    /**
     * True when ratio is within 0.01 of 9:16 (0.5625): 0.56 passes (difference 0.0025), 0.55 does
     * not (0.0125).
     */
    public static boolean isFullScreenRatio(float ratio) {
        return Math.abs(ratio - 9f / 16f) < 0.01f;
    }

    public static boolean isUploading() {
        return sUploading;
    }

    /**
     * True from start until send, which covers a video's export; isUploading covers the request
     * itself, so a caller checks both to know whether any task is underway.
     */
    public static boolean hasPendingTask() {
        return sPending;
    }

    public static void start(Context context, String coverPath, String caption, boolean isPhoto) {
        // Either flag means a task is underway; the refusal publishes no BEGIN and leaves that
        // task as it is.
        if (sPending || sUploading) {
            EventPublish.publish("EVENT_UPLOAD_FILE_REFUSE");
            return;
        }
        sPending = true;
        EventPublish.publish("EVENT_UPLOAD_FILE_BEGIN");
        // The application context is what the export and network callbacks hold, so they keep no
        // reference to the calling screen.
        Context app = context.getApplicationContext();
        File cover = new File(coverPath);
        if (isPhoto) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only outWidth and outHeight are filled; for a file that cannot be decoded they stay
            // -1 and are sent as such.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(coverPath, options);
            UploadParams params = new UploadParams();
            params.width = options.outWidth;
            params.height = options.outHeight;
            // A photo travels as both the file and its cover.
            send(app, Feed.Photo.Type.IMAGE, caption, params, cover, cover);
            return;
        }
        CropContext crop = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
        // With no crop editor cached there is nothing to export, so the task fails right after
        // BEGIN was published.
        if (crop == null) {
            fail();
            return;
        }
        // The timestamp in the name keeps successive exports in the cache directory from
        // overwriting each other.
        File video = new File(AppStorageDirs.getCacheDir(), "upload_" + System.currentTimeMillis() + ".mp4");
        UploadParams params = new UploadParams();
        params.width = crop.getComputedWidth();
        params.height = crop.getComputedHeight();
        params.duration = crop.getDuration();
        // The export uses the same computed width and height that are sent as metadata, so the
        // reported size matches the file.
        crop.exportScaled(app, video, params.width, params.height, new ExportListener() {
            @Override
            public void onFinished(ExportTask task, EditorSdk2.RenderRange[] range) {
                send(app, Feed.Photo.Type.VIDEO, caption, params, video, cover);
            }

            @Override
            public void onCancelled(ExportTask task) {
                fail();
            }

            @Override
            public void onError(ExportTask task) {
                fail();
            }
        });
    }

    private static void send(Context context, Feed.Photo.Type type, String caption,
            UploadParams params, File file, File cover) {
        // One flag is handed to the other here, so from start until the request ends at least one
        // of them stays set.
        sPending = false;
        sUploading = true;
        // The type is sent as its enum ordinal, so reordering Feed.Photo.Type changes what the
        // server receives.
        ApiFactory.create(context, IUploadService.class).upload(type.ordinal(), caption,
                params.width, params.height, params.duration, file, cover,
                new IRpcService.CallbackAdapter<UploadBean>() {
                    @Override
                    public void onSuccess(UploadBean bean) {
                        sUploading = false;
                        UploadCache.cacheUploadSuccess(bean, params);
                        // The switch is read at success time, so a change made during the upload
                        // still counts; videos are never copied.
                        if (type == Feed.Photo.Type.IMAGE && StorageManager.getDefault()
                                .getBoolean("upload_save_to_album", false)) {
                            saveToAlbum(context, file);
                        }
                        // For a video the payload is the exported cache file, not its cover.
                        EventPublish.publish("EVENT_UPLOAD_FILE_SUCCESS", file.getAbsolutePath());
                    }

                    @Override
                    public void onFailure(Exception e, UploadBean bean) {
                        fail();
                    }
                });
    }

    /**
     * Both flags are cleared whatever stage failed, so the next start is accepted.
     */
    private static void fail() {
        sPending = false;
        sUploading = false;
        EventPublish.publish("EVENT_UPLOAD_FILE_FAILURE");
    }

    private static void saveToAlbum(Context context, File file) {
        File album = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "memes");
        // The copy keeps the source's name; REPLACE_EXISTING overwrites an earlier copy with the
        // same name.
        File copy = new File(album, file.getName());
        try {
            // If the folder cannot be made, Files.copy throws and the exception is only printed.
            album.mkdirs();
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // No scan callback is given, so nothing learns when the gallery has picked up the
            // copy.
            MediaScannerConnection.scanFile(context, new String[]{copy.getPath()}, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
