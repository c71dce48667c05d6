/*
 * Runs the top bar, whose content comes from a PickTopBarAdapter built in initObjects and attached
 * in initData. A centre click toggles the navigator, but only when the presenter holds navigation
 * data for the bottom bar's current tab. A start click finishes the activity when the adapter
 * cannot go back. Otherwise it publishes a back-pressed event for other code to handle.
 */
package xyz.fenverio.lolita.business.main.pick.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.main.pick.adapter.PickTopBarAdapter;
import xyz.fenverio.lolita.business.main.pick.presenter.PickTopBarPresenter;

/**
 * TopBar UI的ViewProxy
 */
public class PickTopBarViewProxy extends ViewProxy<PickTopBarPresenter, TopBarView> {
  private final boolean isMultipleSelect;
  public PickTopBarAdapter mPickTopBarAdapter;

  public PickTopBarViewProxy(BaseActivity baseActivity, int fragmentLayout, boolean isMultipleSelect) {
    super(baseActivity, fragmentLayout);
    this.isMultipleSelect = isMultipleSelect;
  }

  @Override
  public void initObjects() {
    // getContext() is cast to Activity, so this proxy must be created with an activity context.
    mPickTopBarAdapter = new PickTopBarAdapter((Activity) getContext(), mPresenter, isMultipleSelect);
  }

  @Override public void initData() {
    mView.setAdapter(mPickTopBarAdapter);
  }

  private void onCenterClick(View v) {
    PickTopBarPresenter presenter = mPresenter;
    // 只有当前Tab有导航数据时才响应
    if (presenter.mTopBarNavDataMap.get(presenter.mPickBottomBarPresenter.getCurrentTab()) != null) {
      presenter.toggleNavigator(mPickTopBarAdapter);
    }
  }

  @Override public void setListener() {
    mView.setOnCenterClickListener(it -> onCenterClick(it));
    mView.setOnStartClickListener(it -> onStartClick(it));
  }

  private void onStartClick(View v) {
    PickTopBarPresenter presenter = mPresenter;
    // The activity is finished only at the top level. The cast again assumes the presenter's
    // context is a BaseActivity.
    if (!mPickTopBarAdapter.canNavigateBack()) {
      ((BaseActivity) presenter.getContext()).finish();
      return;
    }
    // Back navigation inside the adapter is not done here; it is signalled only through this
    // event.
    EventPublish.publish("EVENT_PICK_NAV_BACK_PRESSED");
  }
}
