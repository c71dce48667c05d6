/*
 * Drives the video editor's crop-time strip. On create it sizes a row of thumbnail cells so the
 * video spans the usable screen width, or a proportionally wider scrollable list for videos over
 * 60 seconds, fills the adapter with time-stamped frame beans and requests one thumbnail per cell.
 * Drag callbacks from the crop rectangle view become start and end seconds by locating the cells
 * under its edges. The result is clamped to 3–60 seconds, cached, published as a timeline update
 * and used to seek the preview player. Playback time events move the seek bar, and the lifecycle
 * hooks log show events.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.api.FrameTask;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.frame.ThumbnailFetcher;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.FrameBean;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.RangeBean;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.view.CropTimeRectView;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy.FrameSelectorViewProxy;
import xyz.fenverio.lolita.framework.data.config.AppConfig;

public class FrameSelectorPresenter extends BasePresenter<FrameSelectorViewProxy> implements CropTimeRectView.CropTimeSeekListener {

    /**
     * Editing context read from the shared cache in onCreate; later methods use it for duration,
     * seeking and thumbnail requests, so onCreate must run first.
     */
    public CropContext mPreviewController;
    /**
     * Current selection, replaced on every drag step and null until onCreate sets it; the
     * play-time listener and onResume check for null before using it.
     */
    public RangeBean mRangeBean;

    /**
     * Pixel width the whole video maps onto; the seconds-to-pixel conversions below divide by it.
     */
    private int mListWidthShouldBe = 0;
    private int[] mScreenWH = new int[2];
    private int mSingleWidth;
    private int mSingleHeight;
    /**
     * Inset applied to both sides of the crop rectangle view: the start padding dimension minus
     * the drag bar width.
     */
    private int mFramePadding;

    public FrameSelectorPresenter(FrameSelectorViewProxy view) {
        super(view);
    }

    /**
     * Must run before any drag or frame callback, since it sets up the context, list width, range
     * and adapter contents they read.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Start of the visible period; onPause reports the time elapsed since this or since the
        // latest onResume.
        mStartMills = SystemClock.elapsedRealtime();
        EventPublish.register("EVENT_EDIT_VIDEO_PREVIEW_PLAY_TIME_UPDATE", mPreviewPlayTimeUpdateListener);

        CacheStorage.getInstance();
        // The cast and every use below assume the context was put under this key before the
        // presenter is created.
        mPreviewController = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
        mScreenWH = AppConfig.getScreenSize();

        mSingleWidth = (int) getContext().getResources().getDimension(R.dimen.edit_video_crop_time_line_frame_width);
        mSingleHeight = (int) getContext().getResources().getDimension(R.dimen.edit_video_crop_time_line_frame_height);

        // Truncated to whole seconds, so the over-60 check uses integer seconds while the frame
        // times below use the exact double.
        int duration = (int) mPreviewController.getDuration();
        // Usable strip width: screen width minus the list's own paddings and the crop frame's
        // start and end padding dimensions.
        int totalWidthShouldBe = mScreenWH[0] - (int) (mView.mRecyclerView.getPaddingStart() + mView.mRecyclerView.getPaddingEnd() +
                mView.getContext().getResources().getDimension(R.dimen.edit_video_crop_time_frame_padding_start) +
                mView.getContext().getResources().getDimension(R.dimen.edit_video_crop_time_frame_padding_end));
        // Videos up to 60 seconds fit the usable width; longer ones scale it by duration/60, e.g.
        // a 120-second video on a 960 px strip gives a 1920 px list, so one strip width shows 60
        // seconds.
        mListWidthShouldBe = (int) Math.ceil(duration > 60 ? totalWidthShouldBe * duration / 60f : totalWidthShouldBe);

        int frameCountInScreenShouldBe = mListWidthShouldBe / mSingleWidth;
        mFramePadding = (int) getContext().getResources().getDimension(R.dimen.edit_video_crop_time_frame_padding_start);
        //padding减去按钮的宽度
        mFramePadding -= mView.mCropTimeRectView.getDragBarWidth();
        //padding设置两边一样宽。
        int padding = mFramePadding;
        L.i("padding", "left:" + padding + " right:" + padding);
        mView.mCropTimeRectView.setPadding(padding, 0, padding, 0);
        mView.mCropTimeRectView.setAllowToDraw(true);

        // Leftover pixels after the whole cells; when non-zero an extra, narrower cell is
        // appended. Example: list 1000 px and cell 120 px give 8 full cells and mod 40, so 9 cells
        // with the last one 40 px wide.
        int mod = mListWidthShouldBe - mSingleWidth * frameCountInScreenShouldBe;
        int frameCountInScreenCalculate = frameCountInScreenShouldBe;
        boolean hasExtra = false;
        if (mod > 0) {
            frameCountInScreenCalculate += 1;
            hasExtra = true;
        }

        List<FrameBean> frameBeans = new ArrayList<>();
        for (int i = 0; i < frameCountInScreenCalculate; i++) {
            RectF frameRectF = new RectF();
            frameRectF.left = mSingleWidth * i;
            frameRectF.top = 0;
            frameRectF.right = frameRectF.left + mSingleWidth;
            frameRectF.bottom = frameRectF.top + mSingleHeight;

            int list_width = mListWidthShouldBe;
            double totalDuration = mPreviewController.getDuration();
            // Cell edges plus the current scroll offset are mapped linearly onto the duration.
            // Example: list 1000 px, duration 30 s, offset 0 gives cell 0 as 0–3.6 s and cell 1 as
            // 3.6–7.2 s.
            double startPosition = frameRectF.left + mView.mRecyclerView.computeHorizontalScrollOffset();
            double endPosition = frameRectF.right + mView.mRecyclerView.computeHorizontalScrollOffset();
            double startSeconds = startPosition * totalDuration / list_width;
            double endSeconds = endPosition * mPreviewController.getDuration() / mListWidthShouldBe;

            FrameBean frameBean = new FrameBean(i, startSeconds, endSeconds);
            frameBeans.add(frameBean);

            //最后1帧的宽度需要做精度处理
            if (i == frameCountInScreenCalculate - 1 && hasExtra) {
                // The bean keeps the full-width time span computed above; only its drawn width is
                // narrowed.
                frameBean.fixedWidth = mod;
                frameBean.useFixedWidth = true;
            }
        }

        L.i("FrameGenerate", " frameCountInScreenShouldBe: duration:" + duration);
        // Pushes the new beans to the adapter through a diff rather than a full reset.
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffInnerItemAndUpdate(mView.mAdapter, frameBeans)
                .dispatchUpdatesToAdapter();

        // The last cell's rectangle used a full cell width, so its end time overshoots the video;
        // pinning it to the duration lets the end clamp in getSelectedRangeSeconds stop at the
        // real end.
        List<FrameBean> innerItemList = mView.mAdapter.getInnerItemDataListBeNewone();
        FrameBean lastFrameBean = innerItemList.get(innerItemList.size() - 1);
        lastFrameBean.endSeconds = mPreviewController.getDuration();

        //计算并设置最小值。
        double minDuration = 3.0;
        double totalDuration = mPreviewController.getDuration();
        double startSeconds = 0.0;
        double endSeconds = mListWidthShouldBe;

        // Pixels standing for 3 seconds: the list width less the frame padding, scaled by
        // 3/duration; endSeconds holds a pixel width here, not seconds. Example: 1000 px, padding
        // 40 and 30 s give 96 px.
        float minDistance = (float) (((endSeconds - mFramePadding) * minDuration) / totalDuration);

        L.i("onDragging", " startSeconds:" + startSeconds + " endSeconds:" + totalDuration + " minDistance:" + minDistance + " padding:" + mFramePadding);
        mView.mCropTimeRectView.setMinDistance(minDistance);

        //初始选择从0秒开始的整个视频(时长限制在3到60秒之间),并缓存该范围。
        double selectedDuration = clampDurationByConfigLimit(startSeconds, totalDuration);
        mRangeBean = new RangeBean(selectedDuration, startSeconds, selectedDuration + startSeconds);

        CacheStorage.getInstance();
        // The range stays under this key until onDestroy removes it; the update event drives
        // listeners such as SelectedDurationPresenter's label.
        CacheStorage.put("CACHE_CROP_VIDEO_RANGE", mRangeBean);
        EventPublish.publish("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE", mRangeBean);

        int videoWidth = mPreviewController.getTrackAssetWidth();
        int videoHeight = mPreviewController.getTrackAssetHeight();
        int widthToGen = mSingleWidth;
        int heightToGen = mSingleHeight;
        // Thumbnails keep the video's aspect ratio: portrait videos match the cell width and
        // landscape ones the cell height, e.g. a 1080×1920 video and a 120 px cell width give
        // 120×213 with integer division; square videos use the cell size.
        if (videoHeight > videoWidth) { //视频更高
            widthToGen = mSingleWidth;
            heightToGen = videoHeight * widthToGen / videoWidth;
        } else if (videoHeight < videoWidth) { //视频更宽
            heightToGen = mSingleHeight;
            widthToGen = videoWidth * heightToGen / videoHeight;
        }
        // One thumbnail is requested per cell, including the narrow last one.
        ThumbnailFetcher.requestFrameSeries(mPreviewController, frameCountInScreenCalculate, widthToGen, heightToGen, "crop", new FrameTask.FrameCallback() {
            @Override
            public final void onFrame(CropContext cropContext, Object result, int generationID, long frameID, double videoRenderedSec) {
                String framePath = (String) result;
                List<FrameBean> frameBeanList = mView.mAdapter.getInnerItemDataListBeNewone();
                // generationID is taken as the cell index; results past the end of the current
                // list are dropped.
                if (generationID < frameBeanList.size()) {
                    // The bean is swapped for a copy carrying the path instead of being edited in
                    // place, so the diff sees a changed item at that position.
                    FrameBean frameBean = frameBeanList.remove(generationID).copy();
                    frameBean.framePath = framePath;
                    L.i("FrameGenerate", "bean:" + frameBean.toString());
                    frameBeanList.add(generationID, frameBean);
                    KwaiDiffUtil.Instance.newIns()
                                    .calculateDiffInnerItemAndUpdate(mView.mAdapter, frameBeanList)
                                    .dispatchUpdatesToAdapter();
                }
            }

            @Override
            public final void onFrameList(CropContext cropContext, List list, double totalCost) {
            }
        });

        // Duration is logged in milliseconds; this lifecycle step logs action 1, onResume logs 3
        // and onPause logs 2 with the visible time.
        long videoDuration = (long) (mPreviewController.getDuration() * 1000);
        String urlPackageParam = "video_duration:" + videoDuration;
        KwaiEvent.getIns().legacy()
                .showEvent()
                .urlPackagePage(30393)
                .urlPackageParams(urlPackageParam)
                .action(1)
                .log();
    }

    @Override
    public void onResume() {
        super.onResume();
        mStartMills = SystemClock.elapsedRealtime();

        // Re-syncs the editing project and puts the preview back at the selection start whenever
        // the panel resumes.
        mPreviewController.syncProject();

        if (mRangeBean != null) {
            mPreviewController.previewPlayer.seek(mRangeBean.startSeconds);
        }

        long videoDuration = (long) (mPreviewController.getDuration() * 1000);
        String urlPackageParam = "video_duration:" + videoDuration;
        KwaiEvent.getIns().legacy()
                .showEvent()
                .urlPackagePage(30393)
                .urlPackageParams(urlPackageParam)
                .action(3)
                .log();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventPublish.unRegister("EVENT_EDIT_VIDEO_PREVIEW_PLAY_TIME_UPDATE", mPreviewPlayTimeUpdateListener);
        CacheStorage.getInstance();
        // The cached range lives only as long as this presenter.
        CacheStorage.remove("CACHE_CROP_VIDEO_RANGE");
    }

    @Override
    public void onPause() {
        super.onPause();
        long videoDuration = (long) (mPreviewController.getDuration() * 1000);
        // Milliseconds since onCreate or the latest onResume, whichever came last.
        int useTime = (int) (SystemClock.elapsedRealtime() - mStartMills);
        String urlPackageParam = "video_duration:" + videoDuration;
        KwaiEvent.getIns().legacy()
                .showEvent()
                .timeCost(useTime)
                .urlPackagePage(30393)
                .urlPackageParams(urlPackageParam)
                .action(2)
                .log();
    }

    /**
     * Maps playback time onto the seek bar as a fraction of the selected duration, e.g. 4.5 s with
     * a 9 s selection gives 0.5; the raw time is divided as is.
     */
    private IEventListener<Double> mPreviewPlayTimeUpdateListener = (key, time) -> {
        if (mRangeBean != null) {
            mView.mCropTimeRectView.setSeekBarPercent((float) (time / mRangeBean.duration));
        }
        return false;
    };

    @Override
    public final void onDragStart() {
    }

    @Override
    public final void onCropDragging(boolean isLeftBar, CropTimeRectView cropTimeRectView, int position, RectF cropRect) {
        // Null means the cell under the start edge has no view on screen, so this drag step is
        // ignored and the previous range stays.
        double[] selectedRangeSeconds = getSelectedRangeSeconds(cropRect);
        if (selectedRangeSeconds == null) {
            return;
        }
        double startSeconds = selectedRangeSeconds[0];
        double endSeconds = selectedRangeSeconds[1];

        L.i("onDragging", " startSeconds:" + startSeconds + " endSeconds:" + endSeconds);

        // The end follows the clamped duration, so the label, the preview loop and the trim agree.
        double durationClamped = clampDurationByConfigLimit(startSeconds, endSeconds);
        mRangeBean = new RangeBean(durationClamped, startSeconds, startSeconds + durationClamped);

        CacheStorage.getInstance();
        CacheStorage.put("CACHE_CROP_VIDEO_RANGE", mRangeBean);
        // In RTL the left bar marks the selection end, so the bars swap roles; the preview jumps
        // to whichever edge is dragged, using the end taken straight from the rectangle.
        if (mView.mCropTimeRectView.isRtl()) {
            if (!isLeftBar) {
                mPreviewController.previewPlayer.seek(startSeconds);
            } else {
                mPreviewController.previewPlayer.seek(endSeconds);
            }
        } else {
            if (isLeftBar) {
                mPreviewController.previewPlayer.seek(startSeconds);
            } else {
                mPreviewController.previewPlayer.seek(endSeconds);
            }
        }
        EventPublish.publish("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE", mRangeBean);
    }

    @Override
    public final void onCropDragEnd(boolean isLeftBar, CropTimeRectView cropTimeRectView, int position, RectF cropRect) {
        // After any drag the preview returns to the selection start; this relies on onCreate
        // having set the range.
        mPreviewController.previewPlayer.seek(mRangeBean.startSeconds);
    }

    /**
     * Returns only the clamped length, never an end time; callers add it to the start. Example: 0
     * and 75 give 60, while 10 and 11.5 give 3.
     */
    public static double clampDurationByConfigLimit(double startSeconds, double endSeconds) {
        double durationClamped = endSeconds - startSeconds;
        if (durationClamped > 60.0) {
            durationClamped = 60.0;
        }
        if (durationClamped < 3.0) {
            durationClamped = 3.0;
        }
        return durationClamped;
    }

    private long mStartMills;

    /**
     * 根据选框左右两边计算选中范围的起止秒数,起始帧的View不存在时返回null
     *
     * @param cropRect 选框区域
     * @return [起始秒数, 结束秒数]
     */
    public final double[] getSelectedRangeSeconds(RectF cropRect) {
        double startSeconds;
        double endSeconds;
        // Each edge is mapped to a cell, then to a time inside that cell by its pixel fraction
        // across the cell's view.
        List<FrameBean> frameBeans = mView.mAdapter.getInnerItemDataListBeNewone();
        if (mView.mCropTimeRectView.isRtl()) {
            // In RTL time runs right to left, so the start comes from the rectangle's right edge
            // and fractions are measured leftward from each view's right edge.
            int startFrameIndex = clampIndex(frameBeans, getFrameIndexAt((int) cropRect.right));
            FrameBean startFrameBean = frameBeans.get(startFrameIndex); //当前1帧
            View startView = mView.getViewAtPosition(startFrameIndex);
            L.i("startAndEnd", "rtl startIndex:" + startFrameIndex);
            if (startView == null) {
                return null;
            }
            int endFrameIndex = clampIndex(frameBeans, getFrameIndexAt((int) cropRect.left));
            FrameBean endFrameBean = frameBeans.get(endFrameIndex);
            View endView = mView.getViewAtPosition(endFrameIndex);
            L.i("startAndEnd", "rtl endIndex:" + endFrameIndex);
            // Example: cell 4.0–8.0 s, view right 480, width 120 and crop right 450 give 4.0 +
            // 4.0·30/120 = 5.0 s.
            startSeconds = ((startFrameBean.endSeconds - startFrameBean.startSeconds) * (startView.getRight() - cropRect.right) / startView.getMeasuredWidth()) + startFrameBean.startSeconds;
            L.i("startAndEnd", "rtl startSeconds:" + startSeconds + " right:" + cropRect.right);
            double endFrameDur = endFrameBean.endSeconds - endFrameBean.startSeconds;
            endSeconds = (endFrameDur * (endView.getRight() - cropRect.left) / endView.getMeasuredWidth()) + endFrameBean.startSeconds;
            if (endFrameIndex == mView.mAdapter.getInnerItemDataList().size() - 1 && endSeconds > endFrameBean.endSeconds) { //最后1帧,并且视频末尾有一个误差
                endSeconds = endFrameBean.endSeconds;
            }
            L.i("startAndEnd", "rtl endSeconds:" + endSeconds + " endFrameDur:" + endFrameDur);
        } else {
            int startFrameIndex = clampIndex(frameBeans, getFrameIndexAt((int) cropRect.left));
            FrameBean startFrameBean = frameBeans.get(startFrameIndex); //当前1帧
            View startView = mView.getViewAtPosition(startFrameIndex);
            L.i("startAndEnd", "ltr startIndex:" + startFrameIndex);
            if (startView == null) {
                return null;
            }
            int endFrameIndex = clampIndex(frameBeans, getFrameIndexAt((int) cropRect.right));
            FrameBean endFrameBean = frameBeans.get(endFrameIndex);
            View endView = mView.getViewAtPosition(endFrameIndex);
            L.i("startAndEnd", "ltr endIndex:" + endFrameIndex);
            double startFrameDur = startFrameBean.endSeconds - startFrameBean.startSeconds;
            // Example: cell 7.2–10.8 s, view left 240, width 120 and crop left 300 give 7.2 +
            // 3.6·60/120 = 9.0 s.
            startSeconds = (startFrameDur * (cropRect.left - startView.getLeft()) / startView.getMeasuredWidth()) + startFrameBean.startSeconds;
            L.i("startAndEnd", "ltr startSeconds:" + startSeconds + " startFrameDur:" + startFrameDur);
            double endFrameDur = endFrameBean.endSeconds - endFrameBean.startSeconds;
            endSeconds = (endFrameDur * (cropRect.right - endView.getLeft()) / endView.getMeasuredWidth()) + endFrameBean.startSeconds;
            if (endFrameIndex == mView.mAdapter.getInnerItemDataList().size() - 1 && endSeconds > endFrameBean.endSeconds) { //最后1帧,并且视频末尾有一个误差
                endSeconds = endFrameBean.endSeconds;
            }
            L.i("startAndEnd", "ltr endSeconds:" + endSeconds + " endFrameDur:" + endFrameDur);
        }
        return new double[] {startSeconds, endSeconds};
    }

    public static int clampIndex(List<FrameBean> frameBeans, int index) {
        // Caps an index to the list's range; an empty list gives -1.
        if (index >= frameBeans.size()) {
            index = frameBeans.size() - 1;
        } else if (index < 0) {
            index = 0;
        }
        return index;
    }

    public final int getFrameIndexAt(int pos) {
        // The scroll offset turns a position within the visible strip into a position along the
        // whole list.
        int offset = mView.mRecyclerView.computeHorizontalScrollOffset();
        if (mView.mCropTimeRectView.isRtl()) { //从右向左布局时从末尾开始计算
            // Example: 9 cells, offset 0, pos 250, width 120 gives 2 in LTR and 6 in RTL; a pos
            // under one cell width gives 8, the last index.
            return mView.mAdapter.getInnerItemDataList().size() - 1 - (offset + pos) / mSingleWidth;
        }
        return (offset + pos) / mSingleWidth;
    }
}
