/*
 * Shared base for follow-tab feed presenters that keeps the parent FollowRecyclerPresenter, the
 * tab id and an adapter over items of type InnerItemData.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowRecyclerViewProxy;

/**
 *  主页中的基类Feed列表
 */
public abstract class BaseFollowRecyclerPresenter<InnerItemData>
    extends BasePresenter<FollowRecyclerViewProxy> {
  public KwaiRecyclerAdapter<KwaiViewHolder, String, InnerItemData, Boolean> mAdapter;
  public int mTabId = -1;
  /**
   * Kept with its concrete type so subclasses can call isPageSelected on it.
   */
  protected FollowRecyclerPresenter mFollowRecyclerPresenter;

  public BaseFollowRecyclerPresenter(FollowRecyclerPresenter followRecyclerPresenter, int tabId) {
    super(followRecyclerPresenter);
    this.mFollowRecyclerPresenter = followRecyclerPresenter;
    this.mTabId = tabId;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Subclasses check for a null adapter to ignore events and callbacks that arrive after this
    // point.
    mAdapter = null;
  }
}
