/*
 * One page per feed tab of the tab presenter; each page gets its position, tab name and tab id as
 * arguments (HOME_FEED_FRAGMENT_INDEX, HOME_FEED_TAG_NAME, HOME_FEED_TAB_ID).
 */
package xyz.fenverio.lolita.business.main.home.launcher.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import xyz.fenverio.lolita.business.main.home.feed.follow.FollowFeedFragment;
import xyz.fenverio.lolita.business.main.home.feed.hot.HotFeedFragment;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.ViewPagerPresenter;

public class LauncherPagerAdapter extends FragmentPagerAdapter {
  private final ViewPagerPresenter mPresenter;

  public LauncherPagerAdapter(ViewPagerPresenter presenter, FragmentManager fm) {
    super(fm);
    mPresenter = presenter;
  }

  @Override
  public Fragment getItem(int position) {
    Bundle args = new Bundle();
    args.putInt("HOME_FEED_FRAGMENT_INDEX", position);
    args.putString("HOME_FEED_TAG_NAME", mPresenter.getTabName(position));
    args.putInt("HOME_FEED_TAB_ID", mPresenter.getTabId(position));
    // The follow tab (by name) lists the followed users' works; every other tab is a hot feed.
    Fragment fragment = "follow".equalsIgnoreCase(mPresenter.getTabName(position))
        ? new FollowFeedFragment() : new HotFeedFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public long getItemId(int position) {
    return mPresenter.getTabId(position);
  }

  @Override
  public int getCount() {
    return mPresenter.mTabLayoutPresenter.getTabCount();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return mPresenter.getTabName(position);
  }
}
