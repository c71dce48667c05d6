/*
 * Takes a downloaded image file, decodes it to a bitmap and writes it as "<bean id>.jpg" into a
 * "library" folder under the app's storage root. The write is handed to a BitmapSaveCallback,
 * which finishes the flow. On a failed download the chain stops here: the dialog is dismissed and
 * a network-error toast is shown.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.presenter;

import android.graphics.Bitmap;

import com.kwai.android.widget.support.toast.KwaiToast;

import java.io.File;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;
import xyz.fenverio.lolita.framework.storage.file.FileRenamer;
import xyz.fenverio.lolita.framework.image.download.ImageDownloader;

final class ImageDownloadHandler implements ImageDownloader.DownloadCallback {
  final PhotoSaveCallback outer;

  ImageDownloadHandler(PhotoSaveCallback owner) {
    outer = owner;
  }

  @Override
  public final void onSuccess(File file) {
    Bitmap bitmapDecoded = FileRenamer.BitmapSaver.decode(file);
    final File rootDir = AppStorageDirs.getRootDir();
    File itemDir = new File(rootDir, "library");
    // After prepareDir, mkdirs still runs if the folder does not exist yet, so the save target
    // always has a parent directory to write into.
    AppStorageDirs.prepareDir(itemDir);
    if (!itemDir.exists()) {
      itemDir.mkdirs();
    }

    String fileName = outer.bean.getId() + ".jpg";
    File imageFile = new File(itemDir, fileName);
    FileRenamer.BitmapSaver
        .save(bitmapDecoded, imageFile, new BitmapSaveCallback(this, imageFile, bitmapDecoded));
  }

  @Override
  public final void onFailure() {
    outer.dialog.dismissAllowingStateLoss();
    KwaiToast.error(outer.presenter.getContext(), R.string.toast_net_error).show();
  }
}
