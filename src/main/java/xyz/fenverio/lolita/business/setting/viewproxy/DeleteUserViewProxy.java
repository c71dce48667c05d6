/*
 * Makes a settings row open the account-deletion web page in the in-app web view, with a localized
 * title. setVisible lets callers show the row or hide it.
 */
package xyz.fenverio.lolita.business.setting.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.setting.presenter.DeleteUserPresenter;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

/**
 * 删除用户账号
 */
public class DeleteUserViewProxy extends ViewProxy<DeleteUserPresenter, View> {

    public DeleteUserViewProxy(BaseActivity activity, int layoutResId) {
        super(activity, layoutResId);
    }

    public final void setVisible(boolean visible) {
        // Hiding uses GONE rather than INVISIBLE, so a hidden row also gives up its space in the
        // layout.
        mView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(this::onDeleteClick);
    }

    private void onDeleteClick(View v) {
        String url = "https://m.app.example/logoff";
        KwaiWebViewActivity.start(
                mPresenter.getContext(),
                url,
                mPresenter.getString(R.string.setting_delete_user_text));
    }
}
