/*
 * Presenter paired with the feedback link view proxy. It only passes the view to the base
 * presenter and adds nothing else.
 */
package xyz.fenverio.lolita.business.login.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.login.viewproxy.FeedbackViewProxy;

public class FeedbackPresenter extends BasePresenter<FeedbackViewProxy> {

    public FeedbackPresenter(FeedbackViewProxy viewProxy) {
        super(viewProxy);
    }
}
