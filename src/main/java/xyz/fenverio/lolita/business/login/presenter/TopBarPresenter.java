/*
 * Presenter paired with the top bar view proxy. It does nothing beyond the base presenter binding.
 */
package xyz.fenverio.lolita.business.login.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.login.viewproxy.TopBarViewProxy;

public class TopBarPresenter extends BasePresenter<TopBarViewProxy> {

    public TopBarPresenter(TopBarViewProxy viewProxy) {
        super(viewProxy);
    }

}
