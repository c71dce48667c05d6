/*
 * Drives the row of ratio buttons: a "keep original" option and four fixed ratios with types 0 to
 * 4, matching RatioGroupPresenter's restore switch. Each click resizes the preview through
 * RatioLayoutHelper, using the presenter's crop context and edit model. It then calls
 * ArrangeLayoutHelper.applyArrangeType, logs the ratio name and leaves exactly one button
 * selected. findViews must run before setListener and before the presenter calls selectKeepOrigin
 * or clearRatioSelection, because all of them use the view fields.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.viewproxy;

import android.view.View;
import android.widget.LinearLayout;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.logging.EditEventLogger;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.layout.ArrangeLayoutHelper;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.layout.RatioLayoutHelper;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.presenter.RatioGroupPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.view.RatioView;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.view.UnSelectedView;

public class RatioGroupViewProxy extends ViewProxy<RatioGroupPresenter, LinearLayout> {
  private UnSelectedView mUnSelectedView;
  /**
   * Public because the presenter selects these buttons directly when restoring the saved ratio.
   */
  public RatioView mRatio1_1, mRatio4_5, mRatio16_9, mRatio9_16;

  public RatioGroupViewProxy(BaseFragment fragment, int id) {
    super(fragment, id);
  }

  @Override
  public void initObjects() {
  }

  @Override
  public void findViews() {
    mUnSelectedView = (UnSelectedView) findViewById(R.id.ratio_keep_origin);
    mRatio1_1 = (RatioView) findViewById(R.id.ratio_1_1);
    mRatio4_5 = (RatioView) findViewById(R.id.ratio_4_5);
    mRatio16_9 = (RatioView) findViewById(R.id.ratio_16_9);
    mRatio9_16 = (RatioView) findViewById(R.id.ratio_9_16);
  }

  @Override
  public void setListener() {
    mUnSelectedView.setOnClickListener(this::onKeepOriginClick);
    mRatio1_1.setOnClickListener(this::onRatio1x1Click);
    mRatio4_5.setOnClickListener(this::onRatio4x5Click);
    mRatio16_9.setOnClickListener(this::onRatio16x9Click);
    mRatio9_16.setOnClickListener(this::onRatio9x16Click);
  }

  @Override
  public void initData() {
  }

  private void onKeepOriginClick(View view) {
    RatioGroupPresenter present = mPresenter;
    // The 1.0f forces float division; a 3000x4000 computed size gives 0.75 instead of the integer
    // 0.
    float ratio = 1.0f * present.mPreviewController.getComputedWidth() / present.mPreviewController.getComputedHeight();
    RatioLayoutHelper.applyRatio(ratio, "unselected", 0,
                                 present.mEditModel, present.mPreviewController);
    // Every handler calls this right after applyRatio with the same model and context, so the
    // arrangement follows each ratio change.
    ArrangeLayoutHelper.applyArrangeType(null, present.mEditModel, present.mPreviewController);

    EditEventLogger.logCanvasRatio("unselected");
    // Unlike the fixed-ratio handlers, selection changes only after the work is done, but the
    // outcome is the same: only the keep-origin view is selected.
    selectKeepOrigin();
  }

  private void onRatio1x1Click(View view) {
    clearRatioSelection();

    RatioGroupPresenter present = mPresenter;
    RatioLayoutHelper.applyRatio(1.0f, "1:1", 1,
                                 present.mEditModel, present.mPreviewController);
    ArrangeLayoutHelper.applyArrangeType(null, present.mEditModel, present.mPreviewController);

    EditEventLogger.logCanvasRatio("1:1");
    mRatio1_1.setSelected(true);
  }

  private void onRatio4x5Click(View view) {
    clearRatioSelection();

    RatioGroupPresenter present = mPresenter;
    // Ratios are width over height, so 4:5 is 0.8 and the fitted preview is taller than wide.
    RatioLayoutHelper.applyRatio(4.0f / 5.0f, "4:5", 2,
                                 present.mEditModel, present.mPreviewController);
    ArrangeLayoutHelper.applyArrangeType(null, present.mEditModel, present.mPreviewController);

    EditEventLogger.logCanvasRatio("4:5");
    mRatio4_5.setSelected(true);
  }

  private void onRatio16x9Click(View view) {
    clearRatioSelection();

    RatioGroupPresenter present = mPresenter;
    RatioLayoutHelper.applyRatio(16.0f / 9.0f, "16:9", 3,
                                 present.mEditModel, present.mPreviewController);
    ArrangeLayoutHelper.applyArrangeType(null, present.mEditModel, present.mPreviewController);

    EditEventLogger.logCanvasRatio("16:9");
    mRatio16_9.setSelected(true);
  }

  private void onRatio9x16Click(View view) {
    clearRatioSelection();

    RatioGroupPresenter present = mPresenter;
    RatioLayoutHelper.applyRatio(9.0f / 16.0f, "9:16", 4,
                                 present.mEditModel, present.mPreviewController);
    ArrangeLayoutHelper.applyArrangeType(null, present.mEditModel, present.mPreviewController);

    EditEventLogger.logCanvasRatio("9:16");
    mRatio9_16.setSelected(true);
  }

  /**
   * Called by the presenter for a saved ratioType of 0.
   */
  public final void selectKeepOrigin() {
    clearRatioSelection();
    mUnSelectedView.setSelected(true);
  }

  /**
   * Includes the keep-origin view, so after any handler adds one selection exactly one of the five
   * is selected.
   */
  public final void clearRatioSelection() {
    mUnSelectedView.setSelected(false);
    mRatio1_1.setSelected(false);
    mRatio4_5.setSelected(false);
    mRatio16_9.setSelected(false);
    mRatio9_16.setSelected(false);
  }
}
