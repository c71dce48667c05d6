/*
 * Handles taps on the Facebook login button. If LoginHelper reports a user already logged in, the
 * tap just closes the hosting activity. Otherwise it logs the click and starts LoginHelper's login
 * with code 3, passing a callback that shows a toast and logs the outcome. On success the activity
 * closes. A CancelException is logged without a toast; any other failure is logged and shown as an
 * error toast.
 */
package xyz.fenverio.lolita.business.login.viewproxy;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.CancelException;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.login.log.LoginEventLogger;
import xyz.fenverio.lolita.business.login.presenter.FacebookLoginBtnPresenter;

public class FacebookLoginBtnViewProxy extends ViewProxy<FacebookLoginBtnPresenter, FrameLayout> {

    public FacebookLoginBtnViewProxy(BaseActivity context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void setListener() {
        // The whole FrameLayout view is the tap target, and this listener replaces whatever the
        // base setListener would set.
        mView.setOnClickListener(this::onLoginButtonClick);
    }

    private void onLoginButtonClick(View v) {
        // Captured once so that the callback later uses this same presenter for its context.
        FacebookLoginBtnPresenter presenter = mPresenter;

        LoginHelper loginHelper = LoginHelper.Holder.getInstance();
        boolean isLogin = loginHelper.isLoggedIn();

        // When already logged in, nothing is logged; the screen simply closes.
        if (isLogin) {
            ((BaseActivity) presenter.getContext()).finish();
        } else {
            LoginEventLogger.logLoginClick(3);

            // The context must be a FragmentActivity (else ClassCastException). Code 3 is used
            // for every log call in this flow and must stay in step.
            loginHelper.login((FragmentActivity) presenter.getContext(), 3, new LoginHelper.LoginCallback() {
                @Override
                public final void onSuccess() {
                    // The presenter's context is used for the toast and is then cast to
                    // BaseActivity to finish it.
                    KwaiToast.success(presenter.getContext(), R.string.toast_login_success).show();
                    LoginEventLogger.logLoginSuccess(3);

                    ((BaseActivity) presenter.getContext()).finish();
                }

                @Override
                public final void onFailure(Exception exception) {
                    // Cancellation is told apart only by the CancelException type. Its message is
                    // logged and no toast is shown.
                    if (exception instanceof CancelException) {
                        LoginEventLogger.logLoginCancel(3, exception.getMessage());
                    } else {
                        LoginEventLogger.logLoginFail(3, exception);
                        KwaiToast.error(presenter.getContext(), R.string.toast_login_failed).show();
                    }
                }
            });
        }
    }

}
