/*
 * Wraps the font tab's network-error view. It binds the retry button and lets the presenter toggle
 * the view's visibility. A retry click goes through the presenter's mLoadDataPresenter to run
 * loadData again.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter.EditTextFontNetworkPresenter;

public class EditTextFontNetworkViewProxy extends ViewProxy<EditTextFontNetworkPresenter, View> {

    private View mRefreshBtn;

    public EditTextFontNetworkViewProxy(BaseFragment fragment, int viewId) {
        super(fragment, viewId);
    }

    @Override
    public void findViews() {
        // setListener dereferences this field, so it must be assigned before the click handler is
        // attached.
        mRefreshBtn = findViewById(R.id.network_error_retry_btn);
    }

    @Override
    public void setListener() {
        mRefreshBtn.setOnClickListener(v -> {
            mPresenter.mLoadDataPresenter.loadData();
        });
    }

    public final void setContentVisible(boolean visible) {
        // INVISIBLE keeps the view's layout space, so showing the error view again does not shift
        // neighbouring views.
        mView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
