/*
 * Sends clicks anywhere on the edit button view to the presenter, which opens the comment dialog.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.detail.presenter.DetailEditBtnPresenter;

public class DetailEditBtnViewProxy extends ViewProxy<DetailEditBtnPresenter, View> {
    public DetailEditBtnViewProxy(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    private void onEditBtnClick(View v) {
        this.mPresenter.showCommentDialog();
    }

    public void setListener() {
        // The click handler is set on the root view itself, not on a child found by id.
        this.mView.setOnClickListener(v -> onEditBtnClick(v));
    }
}
