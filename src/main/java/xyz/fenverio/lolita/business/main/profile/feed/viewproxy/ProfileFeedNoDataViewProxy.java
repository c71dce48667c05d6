/*
 * Holds the profile feed's no-data placeholder view and switches it between shown and hidden.
 */
package xyz.fenverio.lolita.business.main.profile.feed.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.profile.feed.presenter.ProfileFeedNoDataPresenter;

public class ProfileFeedNoDataViewProxy extends ViewProxy<ProfileFeedNoDataPresenter, View> {

  public ProfileFeedNoDataViewProxy(BaseFragment fragment, int layoutId) {
    super(fragment, layoutId);
  }

  /**
   * INVISIBLE, not GONE, is used for false, so the placeholder keeps its layout space while
   * hidden.
   */
  public final void setVisible(boolean visible) {
    mView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }
}
