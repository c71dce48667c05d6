/*
 * Wires a TopBarView to a TopBarTextAdapter so the bar shows a back button and a title, and the
 * back button closes the current activity. The adapter is created in the constructor, and
 * setListener attaches it and registers the start click.
 */
package xyz.fenverio.lolita.framework.widge.topbar.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.framework.widge.topbar.adapter.TopBarTextAdapter;
import xyz.fenverio.lolita.framework.widge.topbar.presenter.ReturnableTopBarPresenter;

public class ReturnableTopBarViewProxy extends
  ViewProxy<ReturnableTopBarPresenter, TopBarView> {
  private TopBarTextAdapter mTopBarAdapter;

  public ReturnableTopBarViewProxy(BaseActivity baseActivity, int viewId) {
    super(baseActivity, viewId);
    mTopBarAdapter = new TopBarTextAdapter((Activity) getContext());
  }

  public final void setCenterTextRes(int centerTextRes) {
    mTopBarAdapter.setCenterTextStr(getResources().getString(centerTextRes));
  }

  public final void setCenterText(String text) {
    mTopBarAdapter.setCenterTextStr(text);
  }

  @Override
  public void setListener() {
    mView.setAdapter(mTopBarAdapter);
    mView.setOnStartClickListener(v -> finishActivity(v));
  }

  /**
   * The clicked view is ignored; the activity comes from the presenter's context, which must be an
   * Activity.
   */
  private void finishActivity(View v) {
    ((Activity) mPresenter.getContext()).finish();
  }
}
