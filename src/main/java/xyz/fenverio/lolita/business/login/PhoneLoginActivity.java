/*
 * The phone sign-in screen, opened by LoginHelper.login(activity, 1, …) for request 1000: asks the
 * phone sign-in service for an account token and trades it with the server for a LoginBean,
 * returned as JSON under RESULT_EXTRA_KEY_MOBILE_PHONE_LOGIN. A cancel returns RESULT_CANCELED; a
 * failure returns RESULT_OK without the bean, which the login screen reports as a failed login.
 */
package xyz.fenverio.lolita.business.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.Gson;
import com.kwai.middleware.login.SignIn;

import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.CancelException;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;

public class PhoneLoginActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginHelper.signIn(this, SignIn.PHONE, new IRpcService.CallbackAdapter<LoginBean>() {
            @Override
            public void onSuccess(LoginBean bean) {
                setResult(RESULT_OK, new Intent()
                        .putExtra("RESULT_EXTRA_KEY_MOBILE_PHONE_LOGIN", new Gson().toJson(bean)));
                finish();
            }

            @Override
            public void onFailure(Exception e, LoginBean data) {
                setResult(e instanceof CancelException ? RESULT_CANCELED : RESULT_OK);
                finish();
            }
        });
    }
}
