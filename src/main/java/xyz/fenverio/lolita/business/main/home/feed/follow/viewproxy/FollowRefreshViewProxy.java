/*
 * The follow tab's pull-to-refresh layout: a pull asks FollowRefreshPresenter for a refresh.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy;

import android.support.v4.widget.SwipeRefreshLayout;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowRefreshPresenter;

public class FollowRefreshViewProxy extends ViewProxy<FollowRefreshPresenter, SwipeRefreshLayout> {

    public FollowRefreshViewProxy(BaseFragment fragment, int viewId) {
        super(fragment, viewId);
    }

    @Override
    public void setListener() {
        // Each pull hands control to the presenter's refresh(). The layout keeps its spinner on
        // until setRefreshing(false) is called.
        mView.setOnRefreshListener(() -> mPresenter.refresh());
    }

    /**
     * Passes straight to the layout, where false hides the pull spinner.
     */
    public void setRefreshing(boolean refreshing) {
        mView.setRefreshing(refreshing);
    }
}
