/*
 * The hot tab's pull-to-refresh layout: a pull asks HotRefreshPresenter for a refresh, and the
 * presenter turns the spinner on and off with setRefreshing.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.viewproxy;

import android.support.v4.widget.SwipeRefreshLayout;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.HotRefreshPresenter;

public class HotRefreshViewProxy extends ViewProxy<HotRefreshPresenter, SwipeRefreshLayout> {

    public HotRefreshViewProxy(BaseFragment fragment, int viewId) {
        super(fragment, viewId);
    }

    @Override
    public void setListener() {
        mView.setOnRefreshListener(() -> mPresenter.refresh());
    }

    public void setRefreshing(boolean refreshing) {
        mView.setRefreshing(refreshing);
    }
}
