/*
 * Makes the feedback view open the feedback web page in the in-app web view, then log the click
 * under code 6.
 */
package xyz.fenverio.lolita.business.login.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.log.LoginEventLogger;
import xyz.fenverio.lolita.business.login.presenter.FeedbackPresenter;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

public class FeedbackViewProxy extends ViewProxy<FeedbackPresenter, View> {

    public FeedbackViewProxy(BaseActivity context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void setListener() {
        // The base listener setup runs first, unlike the login button proxies, which replace
        // setListener outright.
        super.setListener();

        mView.setOnClickListener(this::onFeedbackClick);
    }

    private void onFeedbackClick(View v) {
        FeedbackPresenter presenter = mPresenter;

        // No parameter map is passed, unlike the privacy and agreement pages, which add a region.
        KwaiWebViewActivity.start(
                presenter.getContext(),
                "https://m.service.example/feedback",
                presenter.getString(R.string.activity_label_feedback));
        LoginEventLogger.logClick("login_popup_window_feedback_link", 6);
    }

}
