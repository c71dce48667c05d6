/*
 * One hot feed tab of the home pager (arguments HOME_FEED_FRAGMENT_INDEX, HOME_FEED_TAB_ID,
 * HOME_FEED_TAG_NAME): the list, its pull-to-refresh and the network error view, each a view proxy
 * with its presenter. The list presenter is built first so that it hears the first data event;
 * the refresh and list presenters are then joined to each other.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot;

import cn.xuhao.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.presenter.NetworkErrorPresenter;
import xyz.fenverio.lolita.business.main.home.feed.base.viewproxy.NetworkErrorViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.HotRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.HotRefreshPresenter;
import xyz.fenverio.lolita.business.main.home.feed.hot.viewproxy.HotRecyclerViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.hot.viewproxy.HotRefreshViewProxy;

public class HotFeedFragment extends BaseFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.feed_hot_fragment_layout;
    }

    @Override
    public void initObjects() {
        HotRecyclerPresenter recyclerPresenter = new HotRecyclerPresenter(
                new HotRecyclerViewProxy(this, R.id.feed_hot_recycler_view), getArguments());
        HotRefreshPresenter refreshPresenter = new HotRefreshPresenter(
                new HotRefreshViewProxy(this, R.id.feed_hot_refresh_layout), getArguments());
        refreshPresenter.setHotRecyclerPresenter(recyclerPresenter);
        recyclerPresenter.mRefreshPresenter = refreshPresenter;
        new NetworkErrorPresenter(new NetworkErrorViewProxy(this, R.id.feed_network_error_root),
                getArguments());
    }
}
