/*
 * Builds the profile works tab. It inflates the layout, then creates the works list presenter
 * (with its view proxy and TAB_ID) and the empty-state presenter. The two presenters are not
 * linked directly: the list side publishes the no-data visible or gone events, and the empty-state
 * side reacts to them.
 */
package xyz.fenverio.lolita.business.main.profile.feed;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.feed.presenter.ProfileFeedNoDataPresenter;
import xyz.fenverio.lolita.business.main.profile.feed.presenter.ProfileFeedRecyclerPresenter;
import xyz.fenverio.lolita.business.main.profile.feed.viewproxy.ProfileFeedNoDataViewProxy;
import xyz.fenverio.lolita.business.main.profile.feed.viewproxy.ProfileFeedRecyclerViewProxy;

/** The profile's works tab: the user's own works and their empty state. */
public final class ProfilePostFragment extends BaseFragment implements IBaseView {
    /**
     * ProfileFeedRecyclerPresenter compares this id with the tab id carried in a detail page's
     * result, so only results addressed to this tab are applied.
     */
    public static final int TAB_ID = -9998;

    @Override
    public int getLayoutResId() {
        return R.layout.profile_post_fragment_layout;
    }

    @Override
    public void initObjects() {
        ProfileFeedRecyclerViewProxy recyclerView =
                new ProfileFeedRecyclerViewProxy(this, R.id.profile_post_recycler_list);
        new ProfileFeedRecyclerPresenter(recyclerView, TAB_ID);
        ProfileFeedNoDataViewProxy noDataView =
                new ProfileFeedNoDataViewProxy(this, R.id.profile_post_no_data);
        new ProfileFeedNoDataPresenter(noDataView);
    }
}
