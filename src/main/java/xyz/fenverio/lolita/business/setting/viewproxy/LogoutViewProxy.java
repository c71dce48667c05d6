/*
 * Makes a tap on the logout row ask the presenter to show its logout dialog; the proxy itself
 * performs no logout.
 */
package xyz.fenverio.lolita.business.setting.viewproxy;

import android.view.View;
import android.widget.LinearLayout;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.setting.presenter.LogoutPresenter;

/**
 * 退出登录
 */
public class LogoutViewProxy extends ViewProxy<LogoutPresenter, LinearLayout> {

    public LogoutViewProxy(BaseActivity activity, int layoutResId) {
        super(activity, layoutResId);
    }

    /**
     * Takes a raw View visibility constant (VISIBLE, INVISIBLE or GONE) and passes it straight to
     * the row.
     */
    public final void setVisible(int visible) {
        mView.setVisibility(visible);
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(this::onLogoutClick);
    }

    private void onLogoutClick(View view) {
        mPresenter.showLogoutDialog();
    }
}
