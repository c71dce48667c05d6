/*
 * Binds the network error panel: a retry button that calls the presenter's static retry, and a
 * setter that shows or hides the whole panel.
 */
package xyz.fenverio.lolita.business.main.im.viewproxy;

import android.view.View;
import android.widget.TextView;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.presenter.ImNetworkErrorPresenter;

public class ImNetworkErrorViewProxy extends ViewProxy<ImNetworkErrorPresenter, View> {
    private TextView mRetryBtn;

    public ImNetworkErrorViewProxy(BaseFragment baseFragment, int viewId) {
        super(baseFragment, viewId);
    }

    @Override // cn.xuhao.android.lib.mvp.ViewProxy
    public void findViews() {
        this.mRetryBtn = (TextView) findViewById(R.id.network_error_retry_btn);
    }

    @Override // cn.xuhao.android.lib.mvp.ViewProxy
    public void setListener() {
        TextView textView = this.mRetryBtn;
        // The listener is added only when findViews found the retry button, so a layout without
        // one simply has no retry action.
        if (textView != null) {
            textView.setOnClickListener(
                    new View.OnClickListener() {

                        public final void onClick(View view) {
                            ImNetworkErrorViewProxy.this.onRetryClick(view);
                        }
                    });
        }
    }

    private void onRetryClick(View view) {
        // publishNetworkErrorRetry is static, so the click does not use this proxy's presenter instance, and the
        // clicked view is ignored.
        ImNetworkErrorPresenter.publishNetworkErrorRetry();
    }

    /**
     * Takes View visibility constants, for example 0 to show the panel and 8 to remove it.
     */
    public final void setViewVisibility(int visibility) {
        this.mView.setVisibility(visibility);
    }
}
