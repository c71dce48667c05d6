/*
 * Fills the draggable cover strip with thumbnails taken from the video being edited. onCreate
 * reads the shared crop context and the cropped range from CacheStorage. It finishes the activity
 * if the context is missing, or if there is no stored range and the context has no sub-assets. It
 * then sizes the strip and asks ThumbnailFetcher for evenly spaced frames. Each delivered frame is
 * pushed to the view by index, and when the full list arrives the remaining slots are padded with
 * the last frame. The presenter also logs show events with the visible time between resume and
 * pause, and restores a previous drag offset on resume.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover.presenter;

import android.os.SystemClock;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.foundation.crop.editor.api.FrameTask;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.util.List;

import xyz.fenverio.lolita.business.edit.video.frame.ThumbnailFetcher;
import xyz.fenverio.lolita.business.edit.video.panels.cover.utils.CoverLayoutUtils;
import xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy.DragSelectorViewProxy;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.RangeBean;
import xyz.fenverio.lolita.business.upload.service.UploadService;

public class DragSelectorPresenter extends BasePresenter<DragSelectorViewProxy> {
    /**
     * How many pictures will be created during cropped video.
     */
    public int mTotalFramePhotoCount = 0;
    public double mCurrentDuration;
    private CropContext mPreviewController;
    private FrameTask.Cancelable mICancel;
    private String mCoverPath;
    private long mStartMills;
    private float mOffsetX = Float.MIN_VALUE;

    public DragSelectorPresenter(DragSelectorViewProxy viewProxy, String coverPath, Float offsetX) {
        super(viewProxy);
        mCoverPath = coverPath;
        // The boxed Float is unboxed into a float here, so offsetX must not be null.
        mOffsetX = offsetX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mStartMills = SystemClock.elapsedRealtime();
        CacheStorage.getInstance();
        mPreviewController = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
        CacheStorage.getInstance();
        RangeBean rangeBean = (RangeBean) CacheStorage.get("CACHE_CROP_VIDEO_RANGE");
        if (mPreviewController == null) {
            getAttachActivity().finish();
            return;
        }
        if (rangeBean == null) {
            List<EditorSdk2.AnimatedSubAsset> cutAssetList = mPreviewController.getOverlayEditor().getSubAssets();
            if (cutAssetList.isEmpty()) {
                getAttachActivity().finish();
                return;
            }
            // With no stored crop range, builds a range from 0 that spans the first sub-asset's
            // display duration.
            rangeBean = new RangeBean(cutAssetList.get(0).displayRange.duration, 0.0, cutAssetList.get(0)
                    .displayRange.duration);
        }
        long captureTime = SystemClock.elapsedRealtime();
        RangeBean finalRangeBean = rangeBean;
        mCurrentDuration = finalRangeBean.duration;
        // Example: 8 visible items and a duration of 30 give a per-item frame count of 9 (30/8 =
        // 3.75, capped at 3, times 3). The total is then (8 - 1) * 9 + 1 = 64 frames, spaced 30/64
        // ≈ 0.47 apart.
        mTotalFramePhotoCount =
                (CoverLayoutUtils.getVisibleItemCount(getContext()) - 1) * CoverLayoutUtils.getFrameCount(getContext(), mCurrentDuration) + 1;
        boolean isFullScreenRatio = UploadService.isFullScreenRatio(mPreviewController.ratio);
        // Full-screen ratios use the measured size of the preview holder. Other ratios use the
        // track asset's own width and height.
        int width = isFullScreenRatio
                ? mPreviewController.previewPlayerHolder.getMeasuredWidth() : mPreviewController.getTrackAssetWidth();
        int height = isFullScreenRatio
                ? mPreviewController.previewPlayerHolder.getMeasuredHeight() : mPreviewController.getTrackAssetHeight();
        // The interval is duration divided by the slot count, so the requested frames spread over
        // the whole range.
        mICancel = ThumbnailFetcher.requestFrames(
                mPreviewController,
                mCurrentDuration / mTotalFramePhotoCount,
                width,
                height,
                String.valueOf(captureTime),
                "cover",
                new FrameTask.FrameCallback() {
                    @Override
                    public void onFrame(CropContext controller,
                            Object result,
                            int index,
                            long pts,
                            double currentAt) {
                        // Each result is cast to a String path and placed at its own index out of
                        // the total slot count.
                        mView.onFrameAdded((String) result, index, mCoverPath, mTotalFramePhotoCount);
                    }

                    @Override
                    public void onFrameList(CropContext controller, List frameList, double completedAt) {
                        int defaultSize = frameList.size();
                        // Cancels the request once the final list arrives. The padding loop then
                        // reuses the last path: for example, 60 frames for 64 slots fill indices
                        // 60 to 63.
                        mICancel.cancel();
                        // Fill the remaining slots with the last extracted frame.
                        while (defaultSize < mTotalFramePhotoCount) {
                            mView.onFrameAdded(
                                    (String) frameList.get(frameList.size() - 1),
                                    defaultSize,
                                    mCoverPath,
                                    mTotalFramePhotoCount);
                            defaultSize++;
                        }
                    }
                }
        );

        // Show event for page 133 with action 1 on create. Resume logs action 3, and pause logs
        // action 2 with the time cost.
        KwaiEvent.getIns().legacy().showEvent()
                .urlPackagePage(133)
                .action(1)
                .log();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the start time so the time cost logged at pause covers only the latest visible
        // span.
        mStartMills = SystemClock.elapsedRealtime();
        KwaiEvent.getIns().legacy().showEvent()
                .urlPackagePage(133)
                .action(3)
                .log();

        // Restoring the drag position needs both a cover path and an offset other than the
        // Float.MIN_VALUE sentinel.
        if (mCoverPath == null || mOffsetX == Float.MIN_VALUE) {
            return;
        }
        mView.moveDragImage(mOffsetX);
    }

    @Override
    public void onPause() {
        super.onPause();
        int timeCost = (int) (SystemClock.elapsedRealtime() - mStartMills);
        KwaiEvent.getIns().legacy().showEvent().timeCost(timeCost)
                .urlPackagePage(133)
                .action(2)
                .log();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mICancel stays null when onCreate returned early, so it is checked before cancelling.
        if (mICancel != null) {
            mICancel.cancel();
        }
    }
}
