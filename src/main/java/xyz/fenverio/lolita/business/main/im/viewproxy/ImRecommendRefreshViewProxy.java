/*
 * Connects the recommendation screen's swipe-refresh layout to its presenter: a pull asks for
 * fresh recommendations, and setRefreshing lets callers show or stop the spinner.
 */
package xyz.fenverio.lolita.business.main.im.viewproxy;

import android.support.v4.widget.SwipeRefreshLayout;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.im.presenter.recommend.ImRecommendRefreshPresenter;

public class ImRecommendRefreshViewProxy extends
        ViewProxy<ImRecommendRefreshPresenter, SwipeRefreshLayout> {
    public ImRecommendRefreshViewProxy(BaseFragment baseFragment, int viewId) {
        super(baseFragment, viewId);
    }

    @Override
    public void findViews() {
        // Only the base lookup is needed, because the refresh layout itself is mView.
        super.findViews();
    }

    @Override
    public void setListener() {
        this.mView.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public final void onRefresh() {
                        ImRecommendRefreshViewProxy.this.refresh();
                    }
                });
    }

    public final void setRefreshing(boolean refreshing) {
        this.mView.setRefreshing(refreshing);
    }

    private void refresh() {
        ((ImRecommendRefreshPresenter) this.mPresenter).refresh();
    }
}
