/*
 * Handles taps on the mobile phone login button. When already logged in, it closes the hosting
 * activity. Otherwise it logs the click and asks LoginHelper to log in with code 1. Unlike the
 * other login buttons, it passes no callback. MobilePhoneLoginBtnPresenter.onActivityResult logs
 * the outcome under the same code 1.
 */
package xyz.fenverio.lolita.business.login.viewproxy;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.login.log.LoginEventLogger;
import xyz.fenverio.lolita.business.login.presenter.MobilePhoneLoginBtnPresenter;

public class MobilePhoneLoginBtnViewProxy
        extends ViewProxy<MobilePhoneLoginBtnPresenter, FrameLayout> {

    public MobilePhoneLoginBtnViewProxy(BaseActivity context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(this::onLoginButtonClick);
    }

    private void onLoginButtonClick(View v) {
        MobilePhoneLoginBtnPresenter presenter = mPresenter;

        LoginHelper loginHelper = LoginHelper.Holder.getInstance();
        boolean isLogin = loginHelper.isLoggedIn();

        // An already logged-in user just closes the screen, with no click log.
        if (isLogin) {
            ((BaseActivity) presenter.getContext()).finish();
        } else {
            LoginEventLogger.logLoginClick(1);

            // The callback is null, so nothing in this method reports success or failure. The
            // context must be a FragmentActivity for this cast.
            loginHelper.login((FragmentActivity) presenter.getContext(), 1, null);
        }
    }

}
