/*
 * Completes a mobile phone login once a result comes back to the activity. onActivityResult acts
 * only on request code 1000 with RESULT_OK. It reads a JSON login record from the result intent,
 * stores the login type, hands the record to the shared LoginHelper and reports success. Any
 * exception in that work clears LoginHelper's login info and reports failure. Outcomes are logged
 * under code 1, the same code MobilePhoneLoginBtnViewProxy logs when the button is tapped.
 */
package xyz.fenverio.lolita.business.login.presenter;

import android.app.Activity;
import android.content.Intent;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.CancelException;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.login.log.LoginEventLogger;
import xyz.fenverio.lolita.business.login.viewproxy.MobilePhoneLoginBtnViewProxy;

public class MobilePhoneLoginBtnPresenter extends BasePresenter<MobilePhoneLoginBtnViewProxy> {

    public MobilePhoneLoginBtnPresenter(MobilePhoneLoginBtnViewProxy viewProxy) {
        super(viewProxy);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final LoginHelper loginHelper = LoginHelper.Holder.getInstance();

        // The callback is built for every result, including unrelated ones, but it is only invoked
        // inside the matching branch below.
        LoginHelper.LoginCallback loginCallback = new LoginHelper.LoginCallback() {
            @Override
            public final void onSuccess() {
                KwaiToast.success(getContext(), R.string.toast_login_success).show();
                LoginEventLogger.logLoginSuccess(1);
                ((BaseActivity) getContext()).finish();
            }

            @Override
            public final void onFailure(Exception e) {
                // A cancel is logged with its message and shows no toast. Any other failure is
                // also shown as an error toast.
                if (e instanceof CancelException) {
                    LoginEventLogger.logLoginCancel(1, e.getMessage());
                } else {
                    LoginEventLogger.logLoginFail(1, e);
                    KwaiToast.error(getContext(), R.string.toast_login_failed).show();
                }
            }
        };

        // Other request codes, or a result that is not RESULT_OK, fall through and nothing is
        // done.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            try {
                String loginBeanJson = data.getStringExtra("RESULT_EXTRA_KEY_MOBILE_PHONE_LOGIN");
                // A null intent, a missing extra or unparsable JSON throws here or at getType
                // below. Gson returns null for a null string, so getType then throws, and every
                // one of these cases lands in the catch.
                LoginBean loginBean = new Gson().fromJson(loginBeanJson, LoginBean.class);

                // The login type is written before the login info is saved, so a failure in
                // saveLoginInfo leaves the type already stored.
                StorageManager.getInstance().put("login_type_key", loginBean.getType());
                loginHelper.saveLoginInfo(loginBean);

                loginCallback.onSuccess();

                // Published after onSuccess has already called finish on the activity.
                EventPublish.publish("EVENT_ON_LOGIN_SUCCESS");
            } catch (Exception e) {
                // Clears LoginHelper's login info before the failure is reported.
                loginHelper.clearLoginInfo();
                loginCallback.onFailure(e);
            }
        }
    }
}
