/*
 * Confirms or cancels the crop panel from a bar whose end button applies the crop and whose start
 * button backs out. Confirm reads the on-screen frame rectangle from the image presenter and the
 * asset size from the preview controller. It then either resets the crop, when the frame still
 * fills its maximum size, or sets a crop in asset pixels with centre offsets in percent. After
 * that it re-renders, reapplies the arrange layout, syncs a free ratio to the crop size and
 * publishes a back event.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.widget.support.topbarview.TopBarView;

import junit.framework.Assert;

import xyz.fenverio.lolita.business.edit.topbar.EditTopBarAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.layout.ArrangeLayoutHelper;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.layout.RatioLayoutHelper;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter.EditCropBottomPresenter;
import xyz.fenverio.lolita.business.edit.photo.view.EditPreviewTextureView;

public class EditCropBottomViewProxy extends ViewProxy<EditCropBottomPresenter, TopBarView> {

  /**
   * Created in initObjects and handed to the bar in initData, so initObjects has to run first or
   * the bar receives null.
   */
  public EditTopBarAdapter mEditBottomBarAdapter;

  public EditCropBottomViewProxy(BaseFragment baseFragment, int rootViewId) {
    super(baseFragment, rootViewId);
  }

  @Override
  public void initObjects() {
    mEditBottomBarAdapter = new EditTopBarAdapter((Activity) getContext());
  }

  @Override
  public void initData() {
    mView.setAdapter(mEditBottomBarAdapter);
  }

  @Override
  public void setListener() {
    mView.setOnEndClickListener(v -> {
      onConfirmClick(v);
    });

    mView.setOnStartClickListener(v -> {
      onCancelClick(v);
    });
  }

  /**
   * Reads the measured size of the crop frame view, so it must only run after that view has been
   * laid out.
   */
  private void onConfirmClick(View v) {
    EditCropBottomPresenter presenter = mPresenter;
    int sourceWidth = presenter.mPreviewController.getTrackAssetWidth();
    int sourceHeight = presenter.mPreviewController.getTrackAssetHeight();
    RectF frameRect = presenter.mCropImagePresenter.mCurrentFrameRect;
    EditCropImageViewProxy imageViewProxy = presenter.mCropImagePresenter.mView;
    int[] frameViewSize = {imageViewProxy.mCropFrameView.getMeasuredWidth(),
        imageViewProxy.mCropFrameView.getMeasuredHeight()};

    // frame edges relative to the frame view size
    float left = frameRect.left / frameViewSize[0];
    float top = frameRect.top / frameViewSize[1];
    float right = frameRect.right / frameViewSize[0];
    float bottom = frameRect.bottom / frameViewSize[1];
    // Example: a 1000-wide frame view with frame edges at 100 and 600 gives 0.1 and 0.6, and a
    // 2000-wide asset then yields cropWidth 1000.
    float cropWidth = Math.abs(right - left) * sourceWidth;
    float cropHeight = Math.abs(bottom - top) * sourceHeight;

    // the frame still covers the whole image, so no crop is applied
    if (presenter.mCropImagePresenter.mFrameMaxWH[0] - (int) frameRect.width() <= 2
        && presenter.mCropImagePresenter.mFrameMaxWH[1] - (int) frameRect.height() <= 2) {
      // Frame sizes are truncated to int before comparing with mFrameMaxWH, so up to 2 px of
      // shortfall on each axis still counts as full coverage.
      presenter.mPreviewController.getTransformEditor().resetCrop().finish();
    } else {
      // Offset example: with a 1000-wide frame view and edges at 100 and 600, X is -(100 - 500) *
      // 100 / 500 = 80.
      CropContext previewController = presenter.mPreviewController;
      // The junit assertion throws when the context is not ready, so the confirm stops before any
      // crop, render or event.
      Assert.assertTrue(previewController.ready);
      // offsets are given in percent of the frame size, relative to the frame view center
      previewController.cropEditor.setCropWidth((int) cropWidth).setCropHeight((int) cropHeight)
          .setCropPositionX(-(frameRect.left - frameViewSize[0] / 2.0F) * 100.0F
              / (frameRect.right - frameRect.left))
          .setCropPositionY(-(frameRect.top - frameViewSize[1] / 2.0F) * 100.0F
              / (frameRect.bottom - frameRect.top))
          .finish().getTransformEditor().resetScale().centerPosition().finish();
    }
    ((EditPreviewTextureView) presenter.mPreviewController.previewPlayerHolder).requestRender();
    // Runs on both branches after the render request, using the model's current arrangeType.
    ArrangeLayoutHelper.applyArrangeType(presenter.mEditModel.arrangeType, presenter.mEditModel,
        presenter.mPreviewController);
    // cropWidth and cropHeight are computed before the branch, so the ratio also follows them
    // after a reset; for example, 1000 by 500 gives 2.0.
    if (presenter.mEditModel.ratioType == 0) {
      presenter.mEditModel.ratio = cropWidth / cropHeight;
      RatioLayoutHelper.applyRatio(presenter.mEditModel.ratio, presenter.mEditModel.ratioName,
          presenter.mEditModel.ratioType, null, presenter.mPreviewController);
    }
    EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
  }

  /**
   * Applies no crop changes itself and only publishes the back event.
   */
  private void onCancelClick(View v) {
    EditCropBottomPresenter.publishBackEvent();
  }
}
