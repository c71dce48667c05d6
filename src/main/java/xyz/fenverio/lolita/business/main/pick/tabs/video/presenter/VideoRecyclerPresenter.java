/*
 * Drives the video tab of the media picker. It refreshes the list when a video-load event arrives,
 * logs tab show and hide, and handles a tapped video. A pick shows a progress dialog, loads an
 * encode config, and opens the clip in a CropContext. It then either opens the video editor with
 * the original file or first transcodes it into the cache directory. Each pick shares mController,
 * mBizProgressDialog, mExportTask and two flags. The success paths clear the dialog's dismiss
 * listener before dismissing it in code, so that only other dismissals count as a user cancel.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.video.presenter;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import cn.xuhao.android.lib.activity.ActivityStack;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.UnConsumedEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.ContentPackage;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.VideoPackage;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.foundation.crop.editor.ExportListener;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.video.clipkit.config.decoder.DecoderConfigManager;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.ExportTask;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.File;
import java.util.List;
import java.util.UUID;

import junit.framework.Assert;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.video.EditVideoActivity;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.EncodeConfig;
import xyz.fenverio.lolita.business.main.pick.logging.PickLogger;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.video.viewproxy.VideoRecyclerViewProxy;
import xyz.fenverio.lolita.business.main.pick.helper.TranscodeHelper;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;
import xyz.fenverio.lolita.framework.storage.file.FileRenamer;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

/**
 * 视频tab的Pesenter
 */
public class VideoRecyclerPresenter extends BasePresenter<VideoRecyclerViewProxy> {

    /**
     * Mirrors the last onHiddenChanged value. While it is true, onResume and onPause skip logging,
     * because onHiddenChanged has already logged the hide.
     */
    private boolean isHidden;

    /**
     * Reset to false at the start of each pick and set to true in onTranscodeDismissed.
     * openEditVideo returns early while it is true, so a cancelled pick does not open the editor.
     */
    private boolean isCancelExport;

    /**
     * Replaced on every pick; a previous dialog is dismissed before the new one is created.
     */
    BizProgressDialog mBizProgressDialog;

    /**
     * Holds the open clip for the current pick. Code checks ready before releasing it, and
     * openEditVideo requires released to be true.
     */
    CropContext mController;

    private EncodeConfig mEncodeConfig;

    /**
     * Re-entry gate for onVideoPicked: taps are ignored from the start of a pick until the config
     * callback finishes, the config load fails, or the dialog is dismissed.
     */
    private boolean isBeingClick;

    /**
     * The running export, or null when there is none. onTranscodeDismissed uses it to choose
     * between cancelling the export and releasing the controller directly.
     */
    ExportTask mExportTask;

    /**
     * 视频加载完成的事件
     */
    private UnConsumedEventListener<List<PickPhotoItemBean>> mVideoPhotosLoadListener =
            (event, eventPayload) -> {
                // Diffs the new payload against the adapter's items and dispatches only the
                // changed positions, rather than rebinding the whole list.
                KwaiDiffUtil.Instance
                        .newIns()
                        .calculateDiffInnerItemAndUpdate(mView.mRecyclerAdapter, eventPayload)
                        .dispatchUpdatesToAdapter();
                // After each reload the list is scrolled back to its first item.
                mView.mView.scrollToPosition(0);
            };

    public VideoRecyclerPresenter(VideoRecyclerViewProxy view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and when the tab is shown again; unregistered on destroy and whenever
        // the tab is hidden.
        EventPublish.register("EVENT_VIDEOS_LOAD_DONE", mVideoPhotosLoadListener);
        PickLogger.logTabPageShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_VIDEOS_LOAD_DONE", mVideoPhotosLoadListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume show event is logged only when the tab is visible.
        if (!isHidden) {
            KwaiEvent.getIns().legacy()
                    .showEvent()
                    .action(3)
                    .status(1)
                    .urlPackagePage(17)
                    .log();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden) {
            PickLogger.logTabPageHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        this.isHidden = isHidden;
        if (isHidden) {
            // While hidden, load events are not applied; the list changes again only on events
            // that arrive after the tab is shown.
            EventPublish.unRegister("EVENT_VIDEOS_LOAD_DONE", mVideoPhotosLoadListener);
            PickLogger.logTabPageHide();
        } else {
            EventPublish.register("EVENT_VIDEOS_LOAD_DONE", mVideoPhotosLoadListener);
            PickLogger.logTabPageShow();
        }
    }

    /**
     * 选择视频
     */
    public final void onVideoPicked(PickPhotoItemBean videoBean) {
        if (isBeingClick) {
            return;
        }
        isBeingClick = true;
        // Durations below 3000 or above 300000 are rejected, and both bounds are accepted: 2999
        // shows the toast, 3000 passes.
        if (videoBean.getDuration() < 3000
                || videoBean.getDuration() > 300000) {
            KwaiToast.error(getContext(), R.string.toast_pick_video_time_out_of_range).show();
            // Nothing asynchronous has started yet, so the gate is reopened right away.
            isBeingClick = false;
            return;
        }
        // Closes the clip left open by an earlier pick before a new CropContext replaces it.
        if (mController != null && mController.ready) {
            mController.release();
        }

        // The picked duration is wrapped in a VideoPackage inside a ContentPackage so that the
        // click log carries it.
        long videoDuration = videoBean.getDuration();
        VideoPackage rhyMvClipConfig = new VideoPackage();
        rhyMvClipConfig.duration = videoDuration;
        ContentPackage rhyMvContentPackage = new ContentPackage();
        rhyMvContentPackage.videoPackage = rhyMvClipConfig;
        ((ClickEventLogger) KwaiEvent.getIns().legacy()
                .clickEvent()
                .type(1)
                .urlPackagePage(17)
                .contentPackage(rhyMvContentPackage)
                .elementPackageType(1)
                .elementPackageAction2("CLICK_PHOTO_PICK")).log();

        isCancelExport = false;
        if (mBizProgressDialog != null) {
            mBizProgressDialog.dismissAllowingStateLoss();
        }
        // Each pick gets a new dialog that a touch outside cannot close. Any dismissal while its
        // listener is set runs onTranscodeDismissed as a cancel.
        mBizProgressDialog = new BizProgressDialog();
        mBizProgressDialog.setCanceledOnTouchOutside(false);
        mBizProgressDialog.setOnDismissListener((DialogInterface dialog) -> {
            onTranscodeDismissed(dialog);
        });
        // Shown before the config loads, so the user can cancel during loading as well as during
        // export.
        mBizProgressDialog.show(getAttachFragment().getChildFragmentManager(), "transCodec");

        mController = new CropContext(getContext());
        TranscodeHelper.loadEncodeConfig(getContext(), new IRpcService.CallbackAdapter<EncodeConfig>() {
            @Override
            public void onSuccess(EncodeConfig result) {
                // Any exception here is only printed, and the gate is still reopened below.
                try {
                    // Start time for the elapsed duration logged after an export.
                    long startTime = SystemClock.elapsedRealtime();
                    mEncodeConfig = result;

                    CacheStorage.init();
                    // Each pick gets a new session id, stored in CacheStorage and read back as the
                    // session argument of open.
                    CacheStorage.put("EDIT_SESSION_ID",
                            UUID.randomUUID().toString());
                    CacheStorage.init();
                    boolean isOpt = mController.open(
                            videoBean.getImagePath(), false,
                            (String) CacheStorage.get("EDIT_SESSION_ID"));
                    if (isOpt) {
                        CropContext controller = mController;
                        Assert.assertTrue(controller.ready);
                        EditorSdk2.VideoEditorProject project = controller.project;
                        // 只有存在解码配置且所有轨道素材都被支持时才为 true
                        boolean decoderSupported = false;
                        if (CropContext.androidDecoderConfig != null && project.trackAssets != null) {
                            decoderSupported = true;
                            for (EditorSdk2.TrackAsset trackAsset : project.trackAssets) {
                                if (!DecoderConfigManager.isSupported(trackAsset, CropContext.androidDecoderConfig)) {
                                    decoderSupported = false;
                                    break;
                                }
                            }
                        }
                        // The SDK decides, from the project, a 1280 by 1280 limit and decoder
                        // support, whether to transcode. If not, the original file goes straight
                        // to the editor.
                        if (EditorSdk2Utils.shouldBeTranscodedToEditor(project, 1280, 1280,
                                decoderSupported)) {
                            transcodeAndExport(result, videoBean, startTime);
                        } else {
                            // Direct import is logged with code 7 and an export time of 0, since
                            // no export ran.
                            PickLogger.logEditImport(mController.statTag,
                                    7,
                                    mController.getComputedWidth(),
                                    mController.getComputedHeight(), (long) mController.getDuration(),
                                    new File(videoBean.getImagePath()).length(),
                                    0L, null, false);
                            // Released before openEditVideo, which returns early unless the
                            // controller is released.
                            mController.release();
                            openEditVideo(videoBean);
                            // The listener is cleared first so this dismissal is not treated as a
                            // user cancel.
                            mBizProgressDialog.setOnDismissListener(null);
                            mBizProgressDialog.dismissAllowingStateLoss();
                        }
                    } else {
                        // open returned false: show an error, close the clip if it is open, and
                        // close the dialog without the cancel path.
                        KwaiToast.error(getContext(), R.string.toast_video_is_error).show();
                        if (mController != null && mController.ready) {
                            mController.release();
                        }
                        mBizProgressDialog.setOnDismissListener(null);
                        mBizProgressDialog.dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared when this callback returns, even when transcodeAndExport has started an
                // export that is still running.
                isBeingClick = false;
            }

            @Override
            public void onFailure(Exception e, EncodeConfig result) {
                // The config load failed: the dialog closes without the cancel path and the clip
                // is released.
                mBizProgressDialog.setOnDismissListener(null);
                mBizProgressDialog.dismissAllowingStateLoss();
                if (mController != null && mController.ready) {
                    mController.release();
                }
                isBeingClick = false;
            }
        });
    }

    /**
     * Marks the pick as cancelled and cancels a pending config load through
     * TranscodeHelper.cancelFeature. If an export exists it is cancelled and its onCancelled
     * releases the controller; otherwise the controller is released here.
     */
    private void onTranscodeDismissed(DialogInterface dialog) {
        isCancelExport = true;
        if (TranscodeHelper.cancelFeature != null) {
            TranscodeHelper.cancelFeature.cancel();
        }
        if (mExportTask != null) {
            mExportTask.cancel();
        } else {
            if (mController != null && mController.ready) {
                mController.release();
            }
        }
        isBeingClick = false;
    }

    protected final void openEditVideo(PickPhotoItemBean bean) {
        if (isCancelExport) {
            return;
        }

        // Callers release the controller before calling this; an unreleased controller means the
        // pick has not finished.
        if (!mController.released) {
            return;
        }

        // The editor starts only when neither edit activity is already in the stack; indexOf
        // returns -1 for an absent activity.
        int photoIndex = ActivityStack.indexOf(EditPhotoActivity.class);
        int videoIndex = ActivityStack.indexOf(EditVideoActivity.class);
        if (videoIndex == -1 && photoIndex == -1) {
            EditVideoActivity.start(getContext(), bean.getImagePath());
        }
    }

    /**
     * Output naming works like this: for a source "clip.mp4", the export writes
     * "trans_codec_<key>_clip.mp4" in the cache dir, the key standing for the source's path and
     * modification time. On finish, that file is renamed to "finish_ex_trans_codec_<key>_clip.mp4",
     * the name checked below for reuse.
     */
    private void transcodeAndExport(final EncodeConfig result, final PickPhotoItemBean bean,
                                    final long startTime) {
        try {
            EditorSdk2.ExportOptions exportOptions = EditorSdk2Utils.createDefaultExportOptions();
            // Output size comes from the project and the width and height in the config's import
            // params.
            Pair<Integer, Integer> exportVideoSize = EditorSdk2Utils.getExportSize(
                    mController.project,
                    result.getImportParams().getWidth(), result.getImportParams().getHeight());

            exportOptions.width = exportVideoSize.first;
            exportOptions.height = exportVideoSize.second;

            // x264 params and preset override the defaults only when the config gives non-empty
            // values.
            if (!TextUtils.isEmpty(result.getImportParams().getX264Params())) {
                exportOptions.x264Params = result.getImportParams().getX264Params();
            }

            if (!TextUtils.isEmpty(result.getImportParams().getX264Preset())) {
                exportOptions.x264Preset = result.getImportParams().getX264Preset();
            }

            exportOptions.noFastStart = true;
            // nameUUIDFromBytes is deterministic. The same path with the same modification time
            // always gives the same key, and touching the file gives a new key, so a stale export
            // is not reused.
            String fileName = UUID.nameUUIDFromBytes((mController.sourcePath
                    + new File(mController.sourcePath).lastModified()).getBytes())
                    + "_" + new File(mController.sourcePath).getName();

            File finishFile = new File(AppStorageDirs.getCacheDir(),
                    "finish_ex_trans_codec_" + fileName);
            // A finished export from an earlier pick of the same, unchanged file is reused without
            // encoding again.
            if (finishFile.exists()) {
                // 转码已经完成，直接返回
                mBizProgressDialog.setOnDismissListener(null);
                mBizProgressDialog.dismissAllowingStateLoss();
                mController.release();
                // Points the bean at the cached output, so the editor opens the transcoded file.
                bean.setImagePath(finishFile.getAbsolutePath());
                openEditVideo(bean);
                // Cleared so a later dismissal releases the controller instead of cancelling an
                // old task.
                mExportTask = null;
                return;
            }

            final File file = new File(AppStorageDirs.getCacheDir(), "trans_codec_"
                    + fileName);
            // A leftover partial file from an interrupted export is deleted so the export starts
            // fresh.
            if (file.exists()) {
                file.delete();
            }
            L.i("transCodec", "begin trans codec:" + file.getAbsolutePath());

            // The export runs asynchronously and reports through the listener. The returned task
            // is kept so a dismissal can cancel it.
            mExportTask = mController.export(getContext(),
                    file,
                    exportOptions, new ExportListener() {
                        @Override
                        public void onFinished(ExportTask task, EditorSdk2.RenderRange[] renderRanges) {
                            // The listener is cleared before the dismiss, as on the direct-import
                            // path.
                            mBizProgressDialog.setOnDismissListener(null);
                            mBizProgressDialog.dismissAllowingStateLoss();

                            //保存结果为最终结果
                            File newFile = FileRenamer.rename(file, "finish_ex_"
                                    + file.getName());
                            L.i("transCodec", "finish trans codec:" + newFile.getAbsolutePath());
                            bean.setImagePath(newFile.getAbsolutePath());
                            // Success is logged with code 7, the size of the transcoded file, and
                            // the time since startTime.
                            PickLogger.logEditImport(mController.statTag,
                                    7,
                                    mController.getComputedWidth(),
                                    mController.getComputedHeight(), (long) mController.getDuration(),
                                    new File(bean.getImagePath()).length(),
                                    SystemClock.elapsedRealtime() - startTime, task, true);
                            // The task and the controller are released before openEditVideo, which
                            // requires a released controller.
                            task.release();

                            mController.release();
                            mExportTask = null;
                            openEditVideo(bean);
                        }

                        @Override
                        public void onError(ExportTask task) {
                            super.onError(task);
                            // Unlike onFinished, this path leaves the dismiss listener attached,
                            // so this dismissal also runs onTranscodeDismissed.
                            mBizProgressDialog.dismissAllowingStateLoss();
                            // Logged with code 8. The bean still holds the source path, so the
                            // size logged is the source file's.
                            PickLogger.logEditImport(mController.statTag,
                                    8,
                                    mController.getComputedWidth(),
                                    mController.getComputedHeight(), (long) mController.getDuration(),
                                    new File(bean.getImagePath()).length(),
                                    SystemClock.elapsedRealtime() - startTime, task,
                                    true);
                            task.release();
                            mController.release();
                            mExportTask = null;
                            // The partial output is removed. Because it was never renamed, it
                            // could not have been reused anyway.
                            File finishFile = file;
                            L.i("transCodec", "error trans codec:" + finishFile.getAbsolutePath());
                            if (finishFile.exists()) {
                                finishFile.delete();
                            }
                        }

                        @Override
                        public void onCancelled(ExportTask task) {
                            // Cancellation follows the error path but is logged with code 9.
                            mBizProgressDialog.dismissAllowingStateLoss();
                            PickLogger.logEditImport(mController.statTag,
                                    9,
                                    mController.getComputedWidth(),
                                    mController.getComputedHeight(), (long) mController.getDuration(),
                                    new File(bean.getImagePath()).length(),
                                    SystemClock.elapsedRealtime() - startTime, task, true);
                            task.release();
                            mController.release();
                            mExportTask = null;
                            File finishFile = file;
                            L.i("transCodec", "cancel trans codec:" + finishFile.getAbsolutePath());
                            if (finishFile.exists()) {
                                finishFile.delete();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure before the export starts is logged with code 8 and a null task.
            PickLogger.logEditImport(mController.statTag,
                    8,
                    mController.getComputedWidth(),
                    mController.getComputedHeight(), (long) mController.getDuration(),
                    new File(bean.getImagePath()).length(),
                    SystemClock.elapsedRealtime() - startTime, null, true);
            mController.release();
            mBizProgressDialog.dismissAllowingStateLoss();
        }
    }
}
