/*
 * Lays out and drives the cover-picking strip: a row of frame thumbnails in a track, with a
 * draggable preview image on top. initData centers the strip with a start margin, which is also
 * given to the draggable view as its move padding. The presenter feeds extracted frames through
 * onFrameAdded, which stores each path and adds sampled thumbnails to the track. Dragging the
 * image, or touching the track's parent, moves it through moveTo, whose percent callback picks a
 * stored frame, loads it into the image and publishes it as the current cover selection.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.bean.CoverSelection;
import xyz.fenverio.lolita.business.edit.video.panels.cover.presenter.DragSelectorPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.cover.utils.CoverLayoutUtils;
import xyz.fenverio.lolita.business.edit.video.panels.cover.view.DraggableImageView;
import xyz.fenverio.lolita.framework.data.config.AppConfig;

public class DragSelectorViewProxy extends ViewProxy<DragSelectorPresenter, LinearLayout> {

    // 拖拽显示扣取的截频帧view
    private DraggableImageView mDraggableImageView;

    // 滑动track
    private LinearLayout mCoverSlideTrackLinearLayout;

    // 封面选择文字
    private TextView mCoveDragSelectTextView;

    // 抽提的帧图片缓存list
    private List<String> mFramePhotosList = new ArrayList<>();

    /**
     * Item width from CoverLayoutUtils, used to compute the centering margin.
     */
    private float mDraggableImageViewWidth;

    private int mThumbnailCount = 0;

    /**
     * Start margin that centers the thumbnail row; it is shared by the text, the track, the
     * draggable view and the touch mapping.
     */
    private int mMarginStart;

    public DragSelectorViewProxy(BaseFragment baseFragment, int layout) {
        super(baseFragment, layout);

        mDraggableImageViewWidth = CoverLayoutUtils.getItemWidth(getContext());
    }

    @Override
    public void findViews() {
        mDraggableImageView = (DraggableImageView) findViewById(R.id.cover_drag_show_imageview);
        mCoverSlideTrackLinearLayout = (LinearLayout) findViewById(R.id.cover_slide_track);
        mCoveDragSelectTextView = (TextView) findViewById(R.id.cover_drag_select_textview);
    }

    @Override
    public void initData() {

        final int width = AppConfig.getScreenSize()[0];

        // 应该显示的所有缩略图个数
        mThumbnailCount = CoverLayoutUtils.getVisibleItemCount(getContext());

        // 计算某个view的位置和大小
        mMarginStart = (int)((width - mThumbnailCount * mDraggableImageViewWidth) / 2);

        // 封面选择文字
        LinearLayout.LayoutParams coverSelectTextParams =
                (LinearLayout.LayoutParams)mCoveDragSelectTextView.getLayoutParams();
        // The casts assume the text sits in a LinearLayout and the track and draggable view sit in
        // FrameLayouts; fresh params are built only when none are set.
        if (coverSelectTextParams == null) {
            coverSelectTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        coverSelectTextParams.setMarginStart(mMarginStart);
        mCoveDragSelectTextView.setLayoutParams(coverSelectTextParams);

        FrameLayout.LayoutParams coverSlideTrackParams =
                (FrameLayout.LayoutParams)mCoverSlideTrackLinearLayout.getLayoutParams();
        if (coverSlideTrackParams == null) {
            coverSlideTrackParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        coverSlideTrackParams.setMarginStart(mMarginStart);
        mCoverSlideTrackLinearLayout.setLayoutParams(coverSlideTrackParams);


        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int)getContext().getResources().getDimension(R.dimen.cover_draggable_select_item_width),
                (int)getContext().getResources().getDimension(R.dimen.cover_draggable_select_item_height)
        );
        layoutParams.setMarginStart(mMarginStart);
        mDraggableImageView.setLayoutParams(layoutParams);
        // The same margin is used as move padding, so moveTo keeps the draggable view over the
        // thumbnails rather than reaching the screen edges.
        mDraggableImageView.setMoveXPadding(mMarginStart);
    }

    /**
     * 显示帧裁剪图片
     */
    private void showFrame(int index, float offsetX) {
        // 索引缩略图index
        if (mFramePhotosList.size() > 0 && index >= mFramePhotosList.size()) {
            index = mFramePhotosList.size() - 1;
        } else if (index < 0) {
            index = 0;
        }

        // 帧列表为空时跳过
        if (index < mFramePhotosList.size()) {
            // Decodes at the draggable view's width and the track's height, so both views must
            // already be measured; caching is disabled.
            KwaiImg.with(mDraggableImageView)
                    .setCacheType(IConfig.CacheType.NOCACHE)
                    .setResizeOptions(new ResizeOptions(mDraggableImageView.getMeasuredWidth(), mCoverSlideTrackLinearLayout.getMeasuredHeight()))
                    .load(new File(mFramePhotosList.get(index)))
                    .into(mDraggableImageView);

            // 发送选择封面
            EventPublish.publish("EVENT_COVER_SET_PREVIEW", new CoverSelection(mFramePhotosList.get(index), offsetX));
        }
    }

    public final void onFrameAdded(
            final String framePath,
            int frameIndex,
            final String previousPath,
            final int photosCount) {

        // frameIndex 小于总数时保存图片路径
        if (frameIndex < photosCount) {
            this.mFramePhotosList.add(framePath);
        }

        // 如果是第一帧，直接显示
        if (previousPath == null && frameIndex == 0) {
            showFrame(frameIndex, 0);
        }

        // 如果index是间隔的整数倍，就显示缩略图片
        if (frameIndex % CoverLayoutUtils.getFrameCount(getContext(), mPresenter.mCurrentDuration) == 0) {

            // frameIndex 小于总数时
            if (frameIndex < photosCount) {
                // 动态添加缩略图
                KwaiImageView imageView = new KwaiImageView(getContext());
                // Each thumbnail gets the draggable view's measured width and the track's measured
                // height, so the row lines up under the preview.
                imageView.setLayoutParams(
                        new LinearLayout.LayoutParams(mDraggableImageView.getMeasuredWidth(), mCoverSlideTrackLinearLayout.getMeasuredHeight()));

                KwaiImg.with(imageView)
                        .setCacheType(IConfig.CacheType.NOCACHE)
                        .setResizeOptions(new ResizeOptions(mDraggableImageView.getMeasuredWidth(), mCoverSlideTrackLinearLayout.getMeasuredHeight()))
                        .load(new File(framePath))
                        .into(imageView);
                mCoverSlideTrackLinearLayout.addView(imageView);
            }
        }
    }

    private void onDragPercentChanged(double percent, float offset) {
        ((DragSelectorViewProxy)mPresenter.mView).showFrame(
                (int)Math.floor(mPresenter.mTotalFramePhotoCount * percent), offset);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setListener() {
        // 用户滑动时预览封面
        mDraggableImageView.setOnDragPercentChangedCallback(
                (percent, offset) -> onDragPercentChanged(percent, offset));


        // 点击某个缩略图显示
        ViewGroup parent = (ViewGroup)mCoverSlideTrackLinearLayout.getParent();

        parent.setOnTouchListener((View v, MotionEvent event) -> onTrackTouch(parent, v, event));
    }

    private boolean onTrackTouch(ViewGroup parent, View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float halfOfDragWidth = mDraggableImageView.getMeasuredWidth()/2f;

                if (mDraggableImageView.isRtl()) {
                    // In RTL the translation is negative from the start-side rest position. With
                    // parent 1080, view 110, x 500 and margin 45, the target is
                    // -(1080-110-500-45+55) = -480, which puts the view's center under the finger.
                    moveDragImage(- (parent.getMeasuredWidth() - mDraggableImageView.getMeasuredWidth() - x - mMarginStart + halfOfDragWidth));
                } else {
                    // In LTR the target shifts back by half the view width so the finger lands on
                    // its center; x 500 with width 110 and margin 45 gives 500-55-45 = 400.
                    x = x - halfOfDragWidth;

                    moveDragImage(x - mMarginStart);
                }

                // Consuming DOWN keeps MOVE events coming to this listener; other actions return
                // false.
                return true;
        }

        return false;
    }

    public final void moveDragImage(float x) {
        mDraggableImageView.moveTo(x);
    }
}
