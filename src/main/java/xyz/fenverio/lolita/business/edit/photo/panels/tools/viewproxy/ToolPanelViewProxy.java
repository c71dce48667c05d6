/*
 * Binds the five buttons of the editor tool bar and routes their taps. findViews fills the button
 * fields and setListener dereferences them, so findViews must run first or the listener setup
 * throws. Canvas, sticker, brush and text delegate to the presenter's static methods. Crop is
 * handled here: it packs the presenter's file path into a bundle and publishes the same
 * forward-fragment event with BottomTool.Crop, then logs the click.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.tools.viewproxy;

import android.os.Bundle;
import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomTool;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomToolArgs;
import xyz.fenverio.lolita.business.edit.photo.panels.tools.presenter.ToolPanelPresenter;

public class ToolPanelViewProxy extends
    ViewProxy<ToolPanelPresenter, View> {

  private View mCanvasBtn;
  private View mStickerBtn;
  private View mBrushBtn;
  private View mTextBtn;
  private View mCropBtn;

  public ToolPanelViewProxy(BaseFragment fragment, int containerId) {
    super(fragment, containerId);
  }


  @Override
  public void findViews() {

    // Each id must exist under the container. A missing one leaves its field null and makes
    // setListener throw.
    mCanvasBtn = findViewById(R.id.edit_tools_bar_canvas);
    mStickerBtn = findViewById(R.id.edit_tools_bar_sticker);
    mBrushBtn = findViewById(R.id.edit_tools_bar_brush);
    mTextBtn = findViewById(R.id.edit_tools_bar_text);
    mCropBtn = findViewById(R.id.edit_tools_bar_crop);

  }

  /**
   * Nothing to create here, since the fragment builds the presenter.
   */
  @Override
  public void initObjects() {

  }

  @Override
  public void setListener() {
    mCanvasBtn.setOnClickListener(this::onCanvasClick);
    mStickerBtn.setOnClickListener(this::onStickerClick);
    mBrushBtn.setOnClickListener(this::onBrushClick);
    mTextBtn.setOnClickListener(this::onTextClick);
    mCropBtn.setOnClickListener(this::onCropClick);
  }

  private void onCanvasClick(View view) {
    // openCanvasTool is static, so only the presenter's class decides what runs, not the instance.
    mPresenter.openCanvasTool();
  }

  private void onStickerClick(View view) {
    mPresenter.openStickerTool();
  }

  private void onBrushClick(View view) {
    mPresenter.logBrushClick();
  }

  private void onTextClick(View view) {
    mPresenter.openTextTool();
  }

  private void onCropClick(View view) {
    Bundle bundle = new Bundle();
    // Uses the same "file_path" key that ToolPanelFragment reads its path from. A null path is
    // stored as null.
    bundle.putString("file_path", mPresenter.mFilePath);
    EventPublish.publish("EVENT_EDIT_TOOL_FORWARD_FRAGMENT",
            new BottomToolArgs(BottomTool.Crop, bundle));
    KwaiEvent.getIns().legacy().clickEvent()
            .type(1)
            .urlPackagePage(30228)
            .elementPackageType(1)
            .elementPackageAction2("CROP_BUTTON")
            .log();
  }
}
