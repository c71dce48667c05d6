/*
 * Final step of the library-photo save chain, called back once a decoded bitmap has been written
 * to a file. Both outcomes dismiss the progress dialog and recycle the bitmap, so the bitmap must
 * not be used after either callback runs. On success the editor is opened with the saved file's
 * path, unless an EditPhotoActivity is already in the activity stack.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.presenter;

import android.graphics.Bitmap;

import cn.xuhao.android.lib.activity.ActivityStack;

import com.kwai.android.widget.support.toast.KwaiToast;

import java.io.File;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.main.pick.logging.PickLogger;
import xyz.fenverio.lolita.framework.storage.file.FileRenamer;

final class BitmapSaveCallback extends FileRenamer.BitmapSaver.SimpleImageFileCallback {
  final  File   savedFile;
  final  Bitmap savedBitmap;
  final  ImageDownloadHandler outer;

   BitmapSaveCallback(ImageDownloadHandler owner, File file, Bitmap bitmap) {
    outer = owner;
    savedFile = file;
    savedBitmap = bitmap;
  }

  @Override
  public final void onSaveSuccess(Object obj) {
    // outer.outer is the PhotoSaveCallback, which holds the dialog, the photo bean and the
    // presenter for the whole chain.
    outer.outer.dialog.dismissAllowingStateLoss();
    if (ActivityStack.indexOf(EditPhotoActivity.class) == -1) {
      // Adding an empty string turns the bean id into the text the logger takes.
      PickLogger.logPhotoAreaClick("library",
              outer.outer.bean.getId() + "");
      EditPhotoActivity
              .start(outer.outer.presenter.getContext(), savedFile.getAbsolutePath());
    }

    if (savedBitmap != null) savedBitmap.recycle();
  }

  @Override
  public final void onSaveFailure() {
    outer.outer.dialog.dismissAllowingStateLoss();
    KwaiToast.error(outer.outer.presenter.getContext(), R.string.toast_net_error).show();

    if (savedBitmap != null) savedBitmap.recycle();
  }

}
