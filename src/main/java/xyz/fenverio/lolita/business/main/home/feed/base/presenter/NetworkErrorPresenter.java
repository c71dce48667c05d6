/*
 * Shows or hides the network error view for one tab by listening to tab-suffixed events, and asks
 * that tab to refresh when the user retries. Listeners are added in onCreate and removed in
 * onDestroy with the same names and the same listener object.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.presenter;

import android.os.Bundle;
import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.main.home.feed.base.viewproxy.NetworkErrorViewProxy;

/**
 * @description 网络错误视图的Presenter  该view仅在网络错误时显示，并提供重试按钮进行重试。
 * 使用方法：如果网络错误，通知这个view显现，等待重试。 网络恢复正常后，通知这个view消失。
 */
public class NetworkErrorPresenter extends BasePresenter<NetworkErrorViewProxy> {

  /**
   * @description tab的id，用于区分不同tab的事件
   */
  private int mTabID = -1;

  /**
   * @description 网络事件监听者
   */
  private IEventListener mEventListener = (eventName, data) -> onFeedNetworkEvent(eventName, data);

  public NetworkErrorPresenter(NetworkErrorViewProxy viewProxy) {
    super(viewProxy);
    // Without a bundle the tab id is fixed at -9998, so only events with that suffix arrive.
    mTabID = -9998;
  }

  public NetworkErrorPresenter(NetworkErrorViewProxy viewProxy, Bundle bundle) {
    super(viewProxy);
    if (bundle != null) {
      // A null bundle keeps -1; a bundle without the key gives 0, since getInt defaults to 0.
      mTabID = bundle.getInt("HOME_FEED_TAB_ID");
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // For example, tab 2 listens to EVENT_ON_FEED_NETWORK_ERROR2, so other tabs' events never
    // arrive.
    EventPublish.register("EVENT_ON_FEED_NETWORK_ERROR" + mTabID,
        mEventListener);
    EventPublish.register("EVENT_ON_FEED_NETWORK_FINE" + mTabID,
        mEventListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    EventPublish.unRegister("EVENT_ON_FEED_NETWORK_ERROR" + mTabID,
        mEventListener);
    EventPublish.unRegister("EVENT_ON_FEED_NETWORK_FINE" + mTabID,
        mEventListener);
  }

  /**
   * @description 当Feed网络事件发生的时候触发
   * @param eventName 事件的名字
   */
  private boolean onFeedNetworkEvent(String eventName, Object data) {
    // Only the error and fine names are registered, so any non-error event hides the view.
    if (eventName.equals("EVENT_ON_FEED_NETWORK_ERROR" + mTabID)) {
      mView.setVisible(View.VISIBLE);
    } else {
      mView.setVisible(View.GONE);
    }

    return true;
  }

  public final void requestRefresh() {
    EventPublish.publish("EVENT_REQUEST_FEED_REFRESH" + mTabID);
  }

}
