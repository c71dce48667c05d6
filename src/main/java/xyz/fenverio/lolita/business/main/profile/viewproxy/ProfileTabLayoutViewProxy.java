/*
 * Connects a two-tab layout to its presenter. Selecting index 0 switches to "page_post" and calls
 * ProfileHelper.onPostTabSelected. Selecting index 1 switches to "page_download" and logs a click
 * event. The selection listener is added in setListener and removed in onDestroy.
 */
package xyz.fenverio.lolita.business.main.profile.viewproxy;

import android.support.design.widget.TabLayout;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.logger.ProfileHelper;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileTabLayoutPresenter;

public class ProfileTabLayoutViewProxy extends
    ViewProxy<ProfileTabLayoutPresenter, TabLayout> {

  public ProfileTabLayoutViewProxy(BaseFragment baseFragmeng, int contentViewRes) {
    super(baseFragmeng, contentViewRes);
  }

  @Override
  public void findViews() {

  }

  @Override
  public void initObjects() {
    mView.getTabAt(0)
        .setCustomView(R.layout.profile_custom_tab_item_layout);
    mView.getTabAt(1)
        .setCustomView(R.layout.profile_custom_tab_item_layout);
  }

  /**
   * Kept in a field so the instance passed in setListener is the same one passed in onDestroy.
   */
  private TabLayout.OnTabSelectedListener mOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
      ProfileTabLayoutPresenter presenter = (ProfileTabLayoutPresenter) mPresenter;

      // Any index other than 0 or 1 is ignored.
      switch (tab.getPosition()) {
        case 0:
          presenter.switchPage("page_post");

          ProfileHelper.onPostTabSelected();
          break;
        case 1:
          presenter.switchPage("page_download");

          KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(30210).elementPackageAction2("PROFILE_MY_DOWNLOADED_TAB").log();
          break;
        default:
          break;
      }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
  };

  @Override
  public void initData() {

  }

  @Override
  public void setListener() {
    mView.addOnTabSelectedListener(mOnTabSelectedListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mView.removeOnTabSelectedListener(mOnTabSelectedListener);
  }
}
