/*
 * Handles the pull-to-refresh gesture by asking GuestRefreshPresenter to reload feeds. It stops
 * the spinner at once when no load is started.
 */
package xyz.fenverio.lolita.business.guest.viewproxy;

import android.support.v4.widget.SwipeRefreshLayout;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.guest.presenter.GuestRefreshPresenter;

public class GuestRefreshViewProxy extends ViewProxy<GuestRefreshPresenter, SwipeRefreshLayout> {

    /**
     * Constructor.
     *
     * @param attachActivity attachActivity.
     * @param viewId         viewId.
     */
    public GuestRefreshViewProxy(BaseActivity attachActivity, int viewId) {
        super(attachActivity, viewId);
    }

    @Override
    public void setListener() {
        super.setListener();

        mView.setOnRefreshListener(() -> finishRefreshing());
    }

    private void finishRefreshing() {
        GuestRefreshPresenter presenter = mPresenter;
        // loadFeeds returning false means nothing was started, so no callback will clear the
        // spinner the gesture turned on. It is cleared here instead.
        if (!presenter.loadFeeds()) {
            presenter.mView.getAndroidView().setRefreshing(false);
        }
    }
}
