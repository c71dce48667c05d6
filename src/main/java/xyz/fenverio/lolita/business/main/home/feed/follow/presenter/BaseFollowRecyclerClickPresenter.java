/*
 * Base for follow-list click presenters. It holds the tab id given to the constructor and an
 * adapter that stays null until setAdapter supplies it; the -1 default is always replaced by the
 * constructor.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;

import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowRecyclerViewProxy;

public abstract class BaseFollowRecyclerClickPresenter<Adapter extends KwaiRecyclerAdapter>
    extends BasePresenter<FollowRecyclerViewProxy> {
  public Adapter mAdapter;
  public int mTabId = -1;

  public BaseFollowRecyclerClickPresenter(BasePresenter<FollowRecyclerViewProxy> rootPresenter, int tabId) {
    super(rootPresenter);
    this.mTabId = tabId;
  }

  public void setAdapter(Adapter adapter) {
    this.mAdapter = adapter;
  }
}
