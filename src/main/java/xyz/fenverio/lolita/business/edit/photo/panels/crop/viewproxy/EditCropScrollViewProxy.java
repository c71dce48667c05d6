/*
 * Drives a row of five crop ratio options: keep original, 1:1, 4:5, 16:9 and 9:16. Each click
 * first checks that the presenter knows the bitmap size and otherwise does nothing at all, not
 * even selection. When it does, it publishes EVENT_EDIT_CROP_RATIO_CHANGED with a CropRatio. That
 * CropRatio holds the presenter's bitmap size flagged false for keep original, or a size the
 * presenter computes for a width-to-height ratio flagged true. The click then logs the choice and
 * leaves the clicked option as the only selected view.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy;

import android.view.View;
import android.view.ViewGroup;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.logging.EditEventLogger;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.view.RatioView;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.view.UnSelectedView;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.model.CropRatio;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter.EditCropScrollPresenter;

public class EditCropScrollViewProxy extends ViewProxy<EditCropScrollPresenter, ViewGroup> {

  /**
   * Public, unlike the four ratio views, so code outside this class can reach the keep-original
   * option.
   */
  public UnSelectedView mUnSelectedView;
  private RatioView mRatio_1_1_View;
  private RatioView mRatio_4_5_View;
  private RatioView mRatio_16_9_View;
  private RatioView mRatio_9_16_View;

  public EditCropScrollViewProxy(BaseFragment baseFragment, int rootViewId) {
    super(baseFragment, rootViewId);
  }

  @Override
  public void findViews() {
    mUnSelectedView = findViewById(R.id.crop_ratio_keep_origin);
    mRatio_1_1_View = findViewById(R.id.crop_ratio_1_1);
    mRatio_4_5_View = findViewById(R.id.crop_ratio_4_5);
    mRatio_16_9_View = findViewById(R.id.crop_ratio_16_9);
    mRatio_9_16_View = findViewById(R.id.crop_ratio_9_16);
  }

  @Override
  public void setListener() {
    mUnSelectedView.setOnClickListener(v -> {
      onKeepOriginClick(v);
    });

    mRatio_1_1_View.setOnClickListener(v -> {
      onRatio1x1Click(v);
    });

    mRatio_4_5_View.setOnClickListener(v -> {
      onRatio4x5Click(v);
    });

    mRatio_16_9_View.setOnClickListener(v -> {
      onRatio16x9Click(v);
    });

    mRatio_9_16_View.setOnClickListener(v -> {
      onRatio9x16Click(v);
    });
  }

  private void onKeepOriginClick(View v) {
    if (mPresenter.hasBitmapSize()) {
      // Keep original passes the presenter's own mBitmapWidthHeight with false, while every fixed
      // ratio passes a computed size with true.
      EventPublish.publish("EVENT_EDIT_CROP_RATIO_CHANGED",
          new CropRatio(mPresenter.mBitmapWidthHeight, false));

      // logging
      EditEventLogger.logCropRatio("unselected");

      clearSelection();
      mUnSelectedView.setSelected(true);
    }
  }

  private void onRatio1x1Click(View v) {
    if (mPresenter.hasBitmapSize()) {
      // Ratios are width over height as floats: 1, 4f/5 = 0.8, 16f/9 ≈ 1.78 and 9f/16 = 0.5625.
      int[] wh = mPresenter.computeScaledWidthHeight(1f);
      EventPublish.publish("EVENT_EDIT_CROP_RATIO_CHANGED",
          new CropRatio(wh, true));

      // logging
      EditEventLogger.logCropRatio("1:1");

      clearSelection();
      mRatio_1_1_View.setSelected(true);
    }
  }

  private void onRatio4x5Click(View v) {
    if (mPresenter.hasBitmapSize()) {
      // Written 4f/5 so the division is done in float; 4/5 in int would be 0.
      int[] wh = mPresenter.computeScaledWidthHeight(4f/5);
      EventPublish.publish("EVENT_EDIT_CROP_RATIO_CHANGED",
          new CropRatio(wh, true));

      // logging
      EditEventLogger.logCropRatio("4:5");

      clearSelection();
      mRatio_4_5_View.setSelected(true);
    }
  }

  private void onRatio16x9Click(View v) {
    if (mPresenter.hasBitmapSize()) {
      int[] wh = mPresenter.computeScaledWidthHeight(16f/9);
      EventPublish.publish("EVENT_EDIT_CROP_RATIO_CHANGED",
          new CropRatio(wh, true));

      // logging
      EditEventLogger.logCropRatio("16:9");

      clearSelection();
      mRatio_16_9_View.setSelected(true);
    }
  }

  private void onRatio9x16Click(View v) {
    if (mPresenter.hasBitmapSize()) {
      int[] wh = mPresenter.computeScaledWidthHeight(9f/16);
      EventPublish.publish("EVENT_EDIT_CROP_RATIO_CHANGED",
          new CropRatio(wh, true));

      // logging
      EditEventLogger.logCropRatio("9:16");

      clearSelection();
      mRatio_9_16_View.setSelected(true);
    }
  }

  /**
   * Deselects all five options so that the caller's following setSelected(true) leaves exactly one
   * selected.
   */
  private void clearSelection() {
    mUnSelectedView.setSelected(false);
    mRatio_1_1_View.setSelected(false);
    mRatio_4_5_View.setSelected(false);
    mRatio_16_9_View.setSelected(false);
    mRatio_9_16_View.setSelected(false);
  }
}
