/*
 * Builds the profile screen from a fixed layout. During initObjects, each region of that layout is
 * paired with a presenter: a view proxy is created from this fragment and one view id, then passed
 * to the presenter's constructor. ProfilePresenter instead receives the fragment itself, which
 * implements IBaseView. Only the top-bar presenter is kept in a field; the other presenters are
 * constructed without being stored here.
 */
package xyz.fenverio.lolita.business.main.profile;

import cn.xuhao.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileNotLoginPresenter;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfilePresenter;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileRefreshPresenter;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileTabLayoutPresenter;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileTopBarPresenter;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileUserInfoPresenter;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileNotLoginViewProxy;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileRefreshViewProxy;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileTabLayoutViewProxy;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileTopBarViewProxy;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileUserInfoViewProxy;
import xyz.fenverio.lolita.framework.base.BaseFragment2;

/**
 * 个人中心
 */
public final class ProfileFragment extends BaseFragment2 implements IBaseView {
    @Override
    public int getLayoutResId() {
        return R.layout.profile_launcher_fragment_layout;
    }

    @Override
    public int getTitleBarColor() {
        // The title bar color is read from a color resource, not hard-coded, so it follows the
        // profile top bar's themed background.
        return getResources().getColor(R.color.profile_topbar_background_color);
    }

    @Override
    public void initObjects() {
        // The base-class setup runs before any view proxy or presenter is created.
        super.initObjects();

        ProfileTopBarViewProxy topBarView =
                new ProfileTopBarViewProxy(this, R.id.profile_topbar_view);
        topBarPresenter = new ProfileTopBarPresenter(topBarView);

        ProfileNotLoginViewProxy notLoginView =
                new ProfileNotLoginViewProxy(this, R.id.profile_not_login);
        new ProfileNotLoginPresenter(notLoginView);

        new ProfilePresenter(this);

        ProfileUserInfoViewProxy userInfoView =
                new ProfileUserInfoViewProxy(this, R.id.profile_user_info_layout);
        new ProfileUserInfoPresenter(userInfoView);

        ProfileTabLayoutViewProxy tabLayoutView =
                new ProfileTabLayoutViewProxy(this, R.id.profile_tab_layout);
        new ProfileTabLayoutPresenter(tabLayoutView);

        ProfileRefreshViewProxy refreshView =
                new ProfileRefreshViewProxy(this, R.id.profile_refresh_view);
        new ProfileRefreshPresenter(refreshView);
    }

    /**
     * This is the one presenter reference the fragment keeps after initObjects returns.
     */
    private ProfileTopBarPresenter topBarPresenter;
}
