/*
 * Presenter paired with the Facebook login button view proxy. It only hands that view to the base
 * presenter and adds no behaviour of its own.
 */
package xyz.fenverio.lolita.business.login.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.login.viewproxy.FacebookLoginBtnViewProxy;

public class FacebookLoginBtnPresenter extends BasePresenter<FacebookLoginBtnViewProxy> {

    public FacebookLoginBtnPresenter(FacebookLoginBtnViewProxy viewProxy) {
        super(viewProxy);
    }

}
