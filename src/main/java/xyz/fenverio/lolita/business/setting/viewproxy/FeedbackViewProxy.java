/*
 * Makes a tap on the feedback settings row open the feedback web page in the in-app web view,
 * titled with the feedback activity label. The base class's setListener runs before the row's own
 * click listener is attached.
 */
package xyz.fenverio.lolita.business.setting.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.setting.presenter.FeedbackPresenter;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

public class FeedbackViewProxy extends ViewProxy<FeedbackPresenter, View> {

    public FeedbackViewProxy(BaseActivity activity, int layoutResId) {
        super(activity, layoutResId);
    }

    @Override
    public void setListener() {
        super.setListener();
        mView.setOnClickListener(this::openFeedback);
    }

    private void openFeedback(View v) {
        String url = "https://m.app.example/feedback";
        KwaiWebViewActivity.start(
                mPresenter.getContext(),
                url,
                mPresenter.getString(R.string.activity_label_feedback));
    }
}
