/*
 * Receives the result of a frame task run on a CropContext and acts on it. Per-frame results are
 * not acted on. When the whole list arrives, the progress dialog closes, and UploadActivity opens
 * with the first path; if the list is empty, an error toast appears instead.
 */
package xyz.fenverio.lolita.business.edit.photo.presenter;

import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.foundation.crop.editor.api.FrameTask;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.upload.UploadActivity;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

public final class EditTopBarUploadCallback implements FrameTask.FrameCallback<String> {

  final BizProgressDialog progressDialog;
  final EditTopBarPresenter presenter;

  public EditTopBarUploadCallback(
      EditTopBarPresenter presenter, BizProgressDialog progressDialog) {
    this.presenter = presenter;
    this.progressDialog = progressDialog;
  }

  @Override public final void onFrame(CropContext crop, Object result,
      int index, long timeMs, double process) {
    String message = (String) result;
  }

  @Override public final void onFrameList(CropContext crop, List list,
      double process) {
    progressDialog.dismissAllowingStateLoss();
    // An empty result list means no output was produced, so the failure toast replaces the upload
    // screen.
    if (!list.isEmpty()) {
      UploadActivity.start(presenter.getContext(), (String) list.get(0), presenter.isPhoto);
    } else {
      KwaiToast.error(presenter.getContext(), R.string.toast_edit_video_make_failure).show();
    }
  }
}
