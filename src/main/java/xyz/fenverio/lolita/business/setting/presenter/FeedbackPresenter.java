/*
 * Presenter for the feedback row that only binds its view to BasePresenter.
 */
package xyz.fenverio.lolita.business.setting.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.setting.viewproxy.FeedbackViewProxy;

public class FeedbackPresenter extends BasePresenter<FeedbackViewProxy> {
    public FeedbackPresenter(FeedbackViewProxy feedbackViewProxy) {
        super(feedbackViewProxy);
    }
}
