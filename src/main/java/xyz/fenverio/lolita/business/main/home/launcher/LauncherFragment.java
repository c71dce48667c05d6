/*
 * The home feed page: the tab strip, the pager of feed tabs and the message entry, each a view
 * proxy with its presenter. The tab presenter gets the pager presenter before its onCreate.
 */
package xyz.fenverio.lolita.business.main.home.launcher;

import cn.xuhao.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.IMessagePresenter;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.TabLayoutPresenter;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.ViewPagerPresenter;
import xyz.fenverio.lolita.business.main.home.launcher.viewproxy.IMessageViewProxy;
import xyz.fenverio.lolita.business.main.home.launcher.viewproxy.TabLayoutViewProxy;
import xyz.fenverio.lolita.business.main.home.launcher.viewproxy.ViewPagerViewProxy;

public class LauncherFragment extends BaseFragment {

  @Override
  public int getLayoutResId() {
    return R.layout.launcher_fragment_layout;
  }

  @Override
  public void initObjects() {
    TabLayoutPresenter tabPresenter =
        new TabLayoutPresenter(new TabLayoutViewProxy(this, R.id.launcher_fragment_tab_layout));
    tabPresenter.mViewPagerPresenter = new ViewPagerPresenter(
        new ViewPagerViewProxy(this, R.id.launcher_fragment_view_pager), tabPresenter);
    new IMessagePresenter(new IMessageViewProxy(this, R.id.launcher_fragment_chat_root));
  }
}
