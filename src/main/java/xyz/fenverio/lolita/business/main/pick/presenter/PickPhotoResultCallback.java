/*
 * Receives the processed image file and adds its absolute path to the result Intent under the
 * compressed-path key when the file exists. It then dismisses the progress dialog and finishes the
 * presenter's activity with RESULT_OK.
 */
package xyz.fenverio.lolita.business.main.pick.presenter;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import xyz.fenverio.lolita.framework.image.ImageCompressor;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

/**
 * 图片文件处理完成后的回调，写入结果并关闭页面
 */
public final class PickPhotoResultCallback implements ImageCompressor.Callback {
    final BizProgressDialog dialog;
    final Intent intent;
    final PickTopBarPresenter presenter;

    /**
     * 构造器
     *
     * @param presenter {@link PickTopBarPresenter}
     * @param bizProgressDialog 进度弹窗
     * @param intent 执行结果返回的Intent
     */
    public PickPhotoResultCallback(PickTopBarPresenter presenter, Intent intent,
                                   BizProgressDialog bizProgressDialog) {
        this.presenter = presenter;
        this.intent = intent;
        this.dialog = bizProgressDialog;
    }

    @Override
    public final void onSuccess(File file) {
        // A missing file still ends with RESULT_OK, only without the compressed-path extra.
        if (file.exists()) {
            intent.putExtra(PickTopBarPresenter.compressedPhotoPathExtra, file.getAbsolutePath());
        }
        dialog.dismissAllowingStateLoss();
        presenter.getAttachActivity().setResult(Activity.RESULT_OK, intent);
        presenter.getAttachActivity().finish();
    }

    @Override
    public final void onFailure() {
        // No compressed file: the result carries the original path only.
        dialog.dismissAllowingStateLoss();
        presenter.getAttachActivity().setResult(Activity.RESULT_OK, intent);
        presenter.getAttachActivity().finish();
    }
}
