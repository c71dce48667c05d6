/*
 * Makes a settings row open SuperPageActivity on tap, after initData styles it with the shared
 * item-view helper. setVisible lets callers show the row or remove it from the layout.
 */
package xyz.fenverio.lolita.business.setting.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.setting.presenter.SuperPresenter;
import xyz.fenverio.lolita.business.superpage.SuperPageActivity;
import xyz.fenverio.lolita.framework.ui.view.ViewHelper;

public class SuperViewProxy extends ViewProxy<SuperPresenter, View> {

    public SuperViewProxy(BaseActivity activity, int layoutResId) {
        super(activity, layoutResId);
    }

    @Override
    public void initData() {
        ViewHelper.initItemView(mView);
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(this::openSuperPage);
    }

    private void openSuperPage(View v) {
        SuperPageActivity.start(mPresenter.getContext());
    }

    public final void setVisible(boolean visible) {
        // false maps to GONE, so a hidden row takes no space.
        if (visible) {
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
        }
    }
}
