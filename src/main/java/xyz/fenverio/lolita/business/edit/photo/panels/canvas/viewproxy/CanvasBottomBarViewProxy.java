/*
 * Binds the canvas panel's bar to its adapter and its two buttons. initObjects creates the adapter
 * and initData hands it to the TopBarView, so initObjects must run first. The end button publishes
 * a back event through a static presenter method, and the start button asks the presenter to
 * commit the changes.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.edit.topbar.EditTopBarAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.presenter.CanvasBottomBarPresenter;

public class CanvasBottomBarViewProxy extends ViewProxy<CanvasBottomBarPresenter, TopBarView> {
  public EditTopBarAdapter mBottomBarAdapter;

  public CanvasBottomBarViewProxy(BaseFragment fragment, int id) {
    super(fragment, id);
  }

  @Override
  public void initObjects() {
    // The cast needs the proxy's context to be an Activity.
    mBottomBarAdapter = new EditTopBarAdapter((Activity) getContext());
  }

  @Override
  public void initData() {
    mView.setAdapter(mBottomBarAdapter);
  }

  private void onEndClick(View view) {
    CanvasBottomBarPresenter.publishBackEvent();
  }

  @Override
  public void setListener() {
    mView.setOnEndClickListener(this::onEndClick);
    mView.setOnStartClickListener(this::onStartClick);
  }

  private void onStartClick(View view) {
    mPresenter.commitChanges();
  }
}
