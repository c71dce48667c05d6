/* The upload screen's submit button: a tap submits; once submitted it stays disabled. */
package xyz.fenverio.lolita.business.upload.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.upload.presenter.UploadCommitPresenter;

/**
 * Binds the submit view to UploadCommitPresenter.
 */
public class UploadCommitViewProxy extends ViewProxy<UploadCommitPresenter, View> {

    public UploadCommitViewProxy(BaseActivity activity, int viewId) {
        super(activity, viewId);
    }

    /**
     * Nothing here re-enables the view, so once this runs, no further tap reaches the presenter.
     */
    public final void onSubmitted() {
        mView.setEnabled(false);
    }

    @Override
    public void setListener() {
        // Every tap before onSubmitted reaches submit. Disabling is left to whoever calls
        // onSubmitted.
        mView.setOnClickListener(v -> mPresenter.submit());
    }
}
