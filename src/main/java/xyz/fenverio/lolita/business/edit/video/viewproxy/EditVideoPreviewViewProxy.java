/*
 * Ties the preview view's play and pause buttons to the presenter's player: setListener registers
 * handlers that call play or pause on mPresenter.mPreviewController.previewPlayer.
 */
package xyz.fenverio.lolita.business.edit.video.viewproxy;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.edit.video.presenter.EditVideoPreviewPresenter;
import xyz.fenverio.lolita.business.edit.video.view.EditVideoPreviewTextureView;

public class EditVideoPreviewViewProxy
        extends ViewProxy<EditVideoPreviewPresenter, EditVideoPreviewTextureView> {

  public EditVideoPreviewViewProxy(BaseActivity aty, int viewId) {
    super(aty, viewId);
  }

  @Override
  public void setListener() {
    super.setListener();
    mView.setOnPauseClickListener(this::pausePreview);
    mView.setOnPlayClickListener(this::playPreview);
  }

  /**
   * Runs only after the view has already swapped to the play button.
   */
  private void pausePreview() {
    mPresenter.mPreviewController.previewPlayer.pause();
  }

  private void playPreview() {
    mPresenter.mPreviewController.previewPlayer.play();
  }
}
