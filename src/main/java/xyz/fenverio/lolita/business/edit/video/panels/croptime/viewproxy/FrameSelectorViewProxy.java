/*
 * Drives a horizontal strip of video frames with a CropTimeRectView selector laid over it, and
 * turns what the selector covers into preview time. findViews must run before initObjects and
 * setListener, since both use the two views it looks up. When the strip stops scrolling, the range
 * under the selector becomes a RangeBean. That bean is stored on the presenter, cached, used to
 * seek the preview and published for EditVideoPreviewPresenter. Crop-drag callbacks go straight to
 * the presenter. Seek callbacks map the selector edge to a time inside the frame beneath it and
 * seek the player there.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy;

import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;
import com.kwai.android.widget.utils.RtlUtil;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.adapter.FrameAdapter;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.FrameBean;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.RangeBean;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.decoration.FrameItemDecoration;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter.FrameSelectorPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.view.CropTimeRectView;

public class FrameSelectorViewProxy extends ViewProxy<FrameSelectorPresenter, FrameLayout>
        implements CropTimeRectView.CropSelectorListener, CropTimeRectView.CropTimeSeekListener {
    /**
     * Selector overlay; its rect and isRtl() drive both the idle-scroll range and the seek
     * mapping.
     */
    public CropTimeRectView mCropTimeRectView;
    public KwaiRecyclerView mRecyclerView;
    /**
     * Its item list is read in onSeeking and indexed by the same positions the layout manager
     * uses.
     */
    public FrameAdapter mAdapter;

    public FrameSelectorViewProxy(BaseFragment fragment, int layoutId) {
        super(fragment, layoutId);
    }

    @Override
    public void findViews() {
        super.findViews();
        mRecyclerView = (KwaiRecyclerView) findViewById(R.id.edit_video_crop_time_frame_list);
        mCropTimeRectView = (CropTimeRectView) findViewById(R.id.edit_video_crop_time_selector);
    }

    @Override
    public void initObjects() {
        super.initObjects();
        mAdapter = new FrameAdapter();
        KwaiLinearLayoutManager layoutManager = new KwaiLinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        layoutManager.setScrollVectorSpeedRate(0.85f);
        mRecyclerView.setFlingVectorSpeedRate(0.9f);
        // The view's own RTL flag is resolved only at its first layout, so the locale decides.
        mRecyclerView
                .addItemDecoration(new FrameItemDecoration(RtlUtil.isRtlByLocale()));
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void setListener() {
        super.setListener();
        mCropTimeRectView.setCropSelectorListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Shared state lives on the presenter: mRangeBean, mPreviewController, and the
                // view reached back through presenter.mView.
                FrameSelectorPresenter presenter = mPresenter;
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        // Once scrolling settles, publish the range now under the selector
                        double[] range = presenter.getSelectedRangeSeconds(
                                presenter.mView.mCropTimeRectView.getSelectedFrameRectF());
                        // A null range leaves the previous RangeBean, cache entry and playback
                        // position as they were.
                        if (range != null) {
                            double startSeconds = range[0];
                            double endSeconds = range[1];
                            L.i("onDragging", " startSeconds:" + startSeconds + " endSeconds:" + endSeconds);
                            // The stored end is start plus the returned duration, not the raw end;
                            // if the clamp returned 15.0 for start 2.0 and end 20.0, the bean
                            // would span 2.0 to 17.0.
                            double duration = FrameSelectorPresenter.clampDurationByConfigLimit(startSeconds, endSeconds);
                            presenter.mRangeBean = new RangeBean(duration, startSeconds, startSeconds + duration);
                            // Caching comes before the publish, so a listener reacting to the
                            // event can already read the same bean from CacheStorage.
                            CacheStorage.getInstance().put("CACHE_CROP_VIDEO_RANGE", presenter.mRangeBean);
                            presenter.mPreviewController.previewPlayer.seek(startSeconds);
                            // EditVideoPreviewPresenter keeps this bean and uses it to loop
                            // playback inside the range.
                            EventPublish.publish("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE", presenter.mRangeBean);
                        }
                        break;
                    }
                    // Only the idle state produces a range; dragging and settling do nothing here.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        return;
                    default:
                        break;
                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx,
                    int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });
        mCropTimeRectView.setOnCropTimeSeekListener(this);
    }

    /**
     * findViewByPosition gives null for an adapter position that is not currently laid out.
     */
    public final View getViewAtPosition(int index) {
        return mRecyclerView.getLayoutManager().findViewByPosition(index);
    }

    @Override
    public final void onDragStart() {
    }

    @Override
    public final void onCropDragging(boolean someone, CropTimeRectView cropTimeRectView, int x,
            RectF rectF) {
        // The boolean, rect and x are forwarded unchanged; the presenter decides what a drag
        // means.
        mPresenter.onCropDragging(someone, cropTimeRectView, x, rectF);
    }

    @Override
    public final void onCropDragEnd(boolean someone, CropTimeRectView cropTimeRectView, int x,
            RectF rectF) {
        mPresenter.onCropDragEnd(someone, cropTimeRectView, x, rectF);
    }

    @Override
    public final void onSeekStart() {
    }

    @Override
    public final void onSeeking(RectF rectF) {
        FrameSelectorPresenter presenter = mPresenter;
        List<FrameBean> frames = presenter.mView.mAdapter.getInnerItemDataListBeNewone();
        // In RTL the selector's right edge is where its earliest time sits, so the frame index
        // comes from rectF.right; in LTR it comes from rectF.left. The raw index passes through
        // clampIndex with the frame list before frames.get uses it.
        int index = FrameSelectorPresenter.clampIndex(frames,
                presenter.mView.mCropTimeRectView.isRtl() ? presenter.getFrameIndexAt((int) rectF.right)
                        : presenter.getFrameIndexAt((int) rectF.left));
        FrameBean frame = frames.get(index);
        View view = presenter.mView.getViewAtPosition(index);
        // Map the selector edge onto a time inside the frame under it
        double frameDuration = frame.endSeconds - frame.startSeconds;
        double seekSeconds;
        if (presenter.mView.mCropTimeRectView.isRtl()) {
            // RTL measures from the view's right edge: frame 4.0–5.0 s, view right 400, width 100,
            // rectF.right 370 gives 30 × 1.0 / 100 = 0.3, so the seek is 4.3 s.
            double offset = (view.getRight() - rectF.right) * frameDuration / view.getMeasuredWidth();
            seekSeconds = frame.startSeconds + offset;
        } else {
            // LTR measures from the left edge: frame 4.0–5.0 s, view left 300, width 100,
            // rectF.left 350 gives 50 × 1.0 / 100 = 0.5, so the seek is 4.5 s.
            double offset = (rectF.left - view.getLeft()) * frameDuration / view.getMeasuredWidth();
            seekSeconds = frame.startSeconds + offset;
        }
        L.i("onSeeking", "seek:".concat(String.valueOf(seekSeconds)));
        presenter.mPreviewController.previewPlayer.seek(seekSeconds);
    }

    @Override
    public final void onSeekEnd() {
    }
}
