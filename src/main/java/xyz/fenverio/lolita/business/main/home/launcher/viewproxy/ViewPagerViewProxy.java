/*
 * Hosts the launcher's ViewPager. It creates the pager adapter over the launcher fragment's child
 * fragment manager, makes the presenter the page-change listener and ties the presenter's tab
 * layout to this pager. refreshPager defers an adapter refresh followed by a jump back to the
 * default tab.
 */
package xyz.fenverio.lolita.business.main.home.launcher.viewproxy;

import android.support.v4.view.ViewPager;

import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.home.launcher.LauncherFragment;
import xyz.fenverio.lolita.business.main.home.launcher.pager.LauncherPagerAdapter;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.TabLayoutPresenter;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.ViewPagerPresenter;

public class ViewPagerViewProxy extends ViewProxy<ViewPagerPresenter, ViewPager> {

  private LauncherPagerAdapter mPagerAdapter;
  /**
   * Kept as a LauncherFragment because the adapter needs its child fragment manager.
   */
  private LauncherFragment mFeedLauncherFragment;

  public ViewPagerViewProxy(LauncherFragment fragment, int viewId) {
    super(fragment, viewId);
    mFeedLauncherFragment = fragment;
  }

  @Override
  public void initObjects() {
    mPagerAdapter = new LauncherPagerAdapter(mPresenter, mFeedLauncherFragment.getChildFragmentManager());
  }

  @Override
  public void setListener() {
    mView.addOnPageChangeListener(mPresenter);
    // This needs mPagerAdapter from initObjects; if that has not run, a null adapter is set.
    mView.setAdapter(mPagerAdapter);
    mPresenter.mTabLayoutPresenter.getView().getAndroidView().followViewPager(mPresenter.mView.getAndroidView());
  }

  public final void refreshPager() {
    // Posted rather than run directly, so the refresh happens after the current call returns.
    post(this::updatePages);
  }

  private void updatePages() {
    mPagerAdapter.notifyDataSetChanged();
    // Passing false switches to the default tab without the scroll animation.
    mView.setCurrentItem(TabLayoutPresenter.getDefaultTabIndex(), false);
  }
}
