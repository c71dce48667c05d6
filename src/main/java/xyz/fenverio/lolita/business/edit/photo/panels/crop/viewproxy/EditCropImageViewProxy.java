/*
 * Binds the crop frame and image views and registers the presenter as the frame's change listener.
 * setFrameSize clamps a requested frame to the frame view's content area and centres it inside the
 * padding. It then records the first result as the origin, refreshes touch areas, notifies the
 * listener and redraws.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy;

import android.graphics.RectF;
import android.view.View;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.image.KwaiImageView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter.EditCropImagePresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.view.CropFrameView;

public class EditCropImageViewProxy extends ViewProxy<EditCropImagePresenter, View> {

  public CropFrameView mCropFrameView;
  public KwaiImageView mKwaiImageView;

  public EditCropImageViewProxy(BaseFragment baseFragment, int rootViewId) {
    super(baseFragment, rootViewId);
  }

  @Override
  public void findViews() {
    mCropFrameView = findViewById(R.id.crop_frame_view);
    mKwaiImageView = findViewById(R.id.crop_image_view);
  }

  @Override
  public void setListener() {
    mCropFrameView.setFrameChangeListener(mPresenter);
  }

  public final void setFrameSize(int width, int height) {
    // Posted to the view's queue so the layout runs when measured sizes can be read, not during
    // the caller's frame.
    mCropFrameView.post(() -> {
      layoutFrame(width, height);
    });
  }

  private void layoutFrame(int width, int height) {
    CropFrameView view = mCropFrameView;

    float realWidth = width;
    float realHeight = height;

    // Example: 800 px of content with 20 px start padding clamps a 1000 px request to 800 with
    // left 20, while a 400 px request gets left (800 - 400) / 2 + 20 = 220.
    if (realWidth > view.getMeasuredWidthExceptPadding()) {
      realWidth = view.getMeasuredWidthExceptPadding();
    }
    if (realHeight > view.getMeasureHeightExceptPadding()) {
      realHeight = view.getMeasureHeightExceptPadding();
    }
    view.frameRect.left = (view.getMeasuredWidthExceptPadding() - realWidth) / 2f + view.getPaddingStart();
    view.frameRect.right = view.frameRect.left + realWidth;
    view.frameRect.top = (view.getMeasureHeightExceptPadding() - realHeight) / 2f + view.getPaddingTop();
    view.frameRect.bottom = view.frameRect.top + realHeight;


    // Set only on the first layout, and it holds a reference to the same RectF object, not a copy.
    if (view.originFrameRect == null) {
      view.originFrameRect = view.frameRect;
    }

    view.updateTouchAreaRect();
    if (view.frameChangeListener != null) {
      // The listener receives a new RectF, so changing it leaves the view's frameRect untouched.
      view.frameChangeListener.onFrameChanged(new RectF(view.frameRect));
    }
    view.invalidate();
  }
}
