/*
 * Starts the save-and-edit flow for one library photo once an RPC returns an EncodeConfig. The
 * config is not read; success only starts downloading the bean's image path, with an
 * ImageDownloadHandler that is handed this object. The presenter, bean and dialog kept here are
 * reached by the later callbacks through their outer fields. On RPC failure the progress dialog is
 * dismissed after the base handler runs.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.presenter;

import android.net.Uri;

import com.android.kwai.foundation.network.IRpcService;

import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.EncodeConfig;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.framework.image.download.ImageDownloader;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

public final class PhotoSaveCallback extends IRpcService.CallbackAdapter<EncodeConfig> {

  final LibraryRecyclerPresenter presenter;

  final PickPhotoItemBean bean;
  final BizProgressDialog dialog;

  public PhotoSaveCallback(LibraryRecyclerPresenter presenter, PickPhotoItemBean bean,
      BizProgressDialog dialog) {
    this.presenter = presenter;
    this.bean = bean;
    this.dialog = dialog;
  }

  @Override
  public final void onSuccess(EncodeConfig config) {
    Uri uri = Uri.parse(bean.getImagePath());
    ImageDownloader.download(uri, new ImageDownloadHandler(this));
  }

  @Override
  public final void onFailure(Exception e, EncodeConfig config) {
    super.onFailure(e, config);
    dialog.dismissAllowingStateLoss();
  }
}
