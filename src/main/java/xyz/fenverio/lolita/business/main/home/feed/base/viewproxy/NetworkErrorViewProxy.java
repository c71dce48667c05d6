/*
 * Binds the retry button and root layout of the network error view and forwards clicks to
 * NetworkErrorPresenter, which calls setVisible to show or hide the view.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.viewproxy;

import android.view.View;
import android.widget.TextView;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.presenter.NetworkErrorPresenter;
import xyz.fenverio.lolita.framework.ui.view.ViewHelper;

/**
 * @description NetworkErrorView的代理层
 */
public class NetworkErrorViewProxy
    extends ViewProxy<NetworkErrorPresenter, View> {

  private TextView mRetryBtn;
  private View mRootLayout;

  public NetworkErrorViewProxy(BaseFragment baseFragment, int layoutId) {
    super(baseFragment, layoutId);
  }

  @Override
  public void findViews() {
    mRetryBtn = (TextView) findViewById(R.id.network_error_retry_btn);
    mRootLayout = findViewById(R.id.network_error_layout);
  }

  @Override
  public void initData() {
    // Uses mRetryBtn from findViews, so findViews must have run first.
    ViewHelper.initItemView(mRetryBtn);
  }

  @Override
  public void setListener() {

    // Each listener is attached only when its view was found, so a null lookup is skipped instead
    // of throwing.
    if (mRetryBtn != null) {
      mRetryBtn.setOnClickListener(this::onRetryClick);
    }

    if (mRootLayout != null) {
      mRootLayout.setOnClickListener(this::onRootClick);
    }
  }

  private void onRetryClick(View v) {
    mPresenter.requestRefresh();
  }

  private void onRootClick(View v) {
    // 点击屏幕任何地方，都等效于点击retryBtn
    mPresenter.requestRefresh();
  }

  public final void setVisible(int visible) {
    // Acts on mView from the base class rather than on mRootLayout.
    mView.setVisibility(visible);
  }

}
