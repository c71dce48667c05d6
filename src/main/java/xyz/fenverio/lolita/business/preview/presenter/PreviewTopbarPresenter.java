/*
 * Handles the more menu in the preview top bar. showMoreDialog offers a single delete entry.
 * Choosing it closes the dialog and the preview, then removes the download record that matches the
 * previewed file path.
 */
package xyz.fenverio.lolita.business.preview.presenter;

import android.annotation.SuppressLint;
import android.view.View;

import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.download.model.DownloadQuery;
import xyz.fenverio.lolita.business.preview.viewproxy.PreviewTopbarViewProxy;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.widge.dialog.MoreDialog;

public class PreviewTopbarPresenter extends BasePresenter<PreviewTopbarViewProxy> {
    private final String mFilePath;

    public PreviewTopbarPresenter(PreviewTopbarViewProxy view, String filePath) {
        super(view);
        mFilePath = filePath;
    }

    @SuppressLint("MissingPermission")
    public final void showMoreDialog() {
        MoreDialog dialog = new MoreDialog();
        dialog.addItem(getString(R.string.dialog_more_delete_text));
        // There is only one item, so the click position is never checked.
        dialog.onItemClickListener = (view, which) -> {
            onDeleteConfirmed(dialog, view, which);
        };
        dialog.show(getAttachActivity().getSupportFragmentManager(), "more_dialog");
    }

    private void onDeleteConfirmed(final MoreDialog dialog, View view, int which) {
        // Dismissing with state loss allowed lets the dialog close even after the activity state
        // has been saved.
        dialog.dismissAllowingStateLoss();
        getAttachActivity().finish();
        // If no download record matches the path, nothing is removed.
        DownloadQuery.DownloadInfo downloadInfo = DownloadQuery.findByPath(mFilePath);
        if (downloadInfo != null) {
            DownloadManager.remove(downloadInfo);
        }
    }
}
