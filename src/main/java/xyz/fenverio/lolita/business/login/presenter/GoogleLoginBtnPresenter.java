/*
 * Presenter paired with the Google login button view proxy. It adds no behaviour beyond binding
 * that view through the base presenter.
 */
package xyz.fenverio.lolita.business.login.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.login.viewproxy.GoogleLoginBtnViewProxy;

public class GoogleLoginBtnPresenter extends BasePresenter<GoogleLoginBtnViewProxy> {

    public GoogleLoginBtnPresenter(GoogleLoginBtnViewProxy viewProxy) {
        super(viewProxy);
    }

}
