/*
 * Gives other presenters the caption in the edit area, reading the view proxy's EditText directly
 * on each call.
 */
package xyz.fenverio.lolita.business.upload.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.upload.viewproxy.UploadEditViewProxy;

/**
 * 上传界面编辑区域的Presenter
 */

public class UploadEditPresenter extends BasePresenter<UploadEditViewProxy> {

    public UploadEditPresenter(UploadEditViewProxy view) {
        super(view);
    }


    public final String getEditText() {
        return mView.mEditText.getText().toString();
    }
}
