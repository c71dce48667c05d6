/* The caption field of the upload screen. */
package xyz.fenverio.lolita.business.upload.viewproxy;

import android.view.View;
import android.widget.EditText;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.upload.presenter.UploadEditPresenter;

public class UploadEditViewProxy extends ViewProxy<UploadEditPresenter, View> {
    /**
     * It is public so the presenter can read the caption directly. It stays null until findViews
     * has run.
     */
    public EditText mEditText;

    public UploadEditViewProxy(BaseActivity activity, int viewId) {
        super(activity, viewId);
    }

    @Override
    public void findViews() {
        // Nothing here checks the lookup, so a layout without upload_edit_text leaves the field
        // null.
        mEditText = findViewById(R.id.upload_edit_text);
    }
}
