/*
 * Ties pull-to-refresh to the collapsing app bar and reports when the title should change. When
 * the bar's offset changes, swipe refresh is enabled only while the bar is fully expanded.
 * EVENT_PROFILE_CHANGE_TITLE_STATE is published each time the user-info area becomes fully
 * scrolled out or comes back. The last published state and the cached height are kept in the
 * presenter fields mOldTitleState and mUserInfoHeight.
 */
package xyz.fenverio.lolita.business.main.profile.viewproxy;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileRefreshPresenter;

public class ProfileRefreshViewProxy extends ViewProxy<ProfileRefreshPresenter, SwipeRefreshLayout> {
  private AppBarLayout mAppBarLayout;

  public ProfileRefreshViewProxy(BaseFragment baseFragmeng, int contentViewRes) {
    super(baseFragmeng, contentViewRes);
  }

  @Override
  public void findViews() {
    mAppBarLayout = (AppBarLayout) findViewById(R.id.profile_appbar_layout);
  }

  private void onRefresh() {
    mPresenter.refresh();
  }

  @Override
  public void setListener() {
    mView.setOnRefreshListener(() -> onRefresh());
    mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> onOffsetChanged(layout, verticalOffset));
  }

  private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    boolean swipeRefreshEnable;
    // The offset is zero when the bar is fully expanded and negative once it has scrolled up, so
    // any upward scroll turns pull-to-refresh off.
    if (verticalOffset >= 0) {
      swipeRefreshEnable = true;
    } else {
      swipeRefreshEnable = false;
    }
    mView.setEnabled(swipeRefreshEnable);

    // 这里使用传进来的 verticalOffset 正负值。来判断当前标题是原始状态，还是滑出去了的状态
    boolean showTitle;
    // A stored height of 0 means it is not known yet, so the layout is measured each time. With a
    // height of 300, an offset of -300 gives 0 and shows the title, while -299 does not.
    int finalUserInfoHeight = mPresenter.mUserInfoHeight == 0 ?
        mPresenter.mView.findViewById(R.id.profile_user_info_layout).getHeight() : mPresenter.mUserInfoHeight;
    showTitle = (verticalOffset + finalUserInfoHeight) == 0;

    // An event is published only when the state changes, so steady scrolling sends one event per
    // crossing.
    if (showTitle != mPresenter.mOldTitleState) {
      EventPublish.publish("EVENT_PROFILE_CHANGE_TITLE_STATE", showTitle);
      mPresenter.mOldTitleState = showTitle;
    }
  }
}
