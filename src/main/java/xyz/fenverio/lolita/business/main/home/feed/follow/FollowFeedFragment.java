/*
 * The follow tab of the home pager (arguments HOME_FEED_FRAGMENT_INDEX, HOME_FEED_TAB_ID,
 * HOME_FEED_TAG_NAME): the list (followed users' works or recommended users), its
 * pull-to-refresh, the no-data banner and the network error view. The refresh presenter does the
 * fetches; the list presenter and it are joined to each other.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow;

import cn.xuhao.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.presenter.NetworkErrorPresenter;
import xyz.fenverio.lolita.business.main.home.feed.base.viewproxy.NetworkErrorViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowNoDataPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowRefreshPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowNoDataViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowRecyclerViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowRefreshViewProxy;

public class FollowFeedFragment extends BaseFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.feed_follow_fragment_layout;
    }

    @Override
    public void initObjects() {
        FollowRefreshPresenter refreshPresenter = new FollowRefreshPresenter(
                new FollowRefreshViewProxy(this, R.id.feed_follow_refresh_layout), getArguments());
        refreshPresenter.mFollowRecyclerPresenter = new FollowRecyclerPresenter(
                new FollowRecyclerViewProxy(this, R.id.feed_follow_recycler_view), refreshPresenter,
                getArguments());
        new FollowNoDataPresenter(new FollowNoDataViewProxy(this, R.id.feed_follow_no_data_tv));
        new NetworkErrorPresenter(new NetworkErrorViewProxy(this, R.id.feed_network_error_root),
                getArguments());
    }
}
