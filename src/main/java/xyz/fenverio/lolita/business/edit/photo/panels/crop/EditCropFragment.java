/*
 * Hosts the photo crop panel and wires three presenter and view-proxy pairs: the ratio buttons,
 * the image preview with its crop frame, and the top bar. The image path comes from the fragment
 * arguments and goes only to the image presenter. That same image presenter instance is then
 * handed to the bottom presenter, so both work on one preview state.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop;

import android.graphics.Color;
import android.os.Bundle;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter.EditCropBottomPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter.EditCropImagePresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter.EditCropScrollPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy.EditCropBottomViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy.EditCropImageViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy.EditCropScrollViewProxy;
import cn.xuhao.android.lib.fragment.BaseFragment;

public class EditCropFragment extends BaseFragment {
  private String filePath;
  private EditCropImagePresenter imagePresenter;
  public static final String KEY_IMAGE_FILEPATH = "file_path";

  @Override
  public int getLayoutResId() {
    return R.layout.edit_crop_pannel_fragment_layout;
  }

  @Override
  public void parseBundle(Bundle bundle) {
    super.parseBundle(bundle);
    // With no bundle, filePath stays null and is passed on unchanged to the image presenter.
    if (bundle != null) {
      filePath = bundle.getString(KEY_IMAGE_FILEPATH);
    }
  }

  /**
   * Reads filePath, so parseBundle must already have run for the preview to get a path.
   */
  @Override
  public void initObjects() {
    super.initObjects();
    new EditCropScrollPresenter(new EditCropScrollViewProxy(this , R.id.crop_ratio_btn_root));
    // Built before the bottom presenter because that presenter takes this instance as an argument.
    this.imagePresenter = new EditCropImagePresenter(new EditCropImageViewProxy(this , R.id.crop_preview_root) , filePath);
    new EditCropBottomPresenter(new EditCropBottomViewProxy(this , R.id.crop_top_bar_view), imagePresenter);
  }

  @Override
  public final int getStatusBarColor() {
    return Color.BLACK;
  }
}
