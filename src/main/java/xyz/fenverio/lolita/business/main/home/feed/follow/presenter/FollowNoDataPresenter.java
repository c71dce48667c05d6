/*
 * Shows or hides the follow page's no-data view in response to two global events. The event keys
 * carry no tab id, so a publish from any tab drives this view.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowNoDataViewProxy;

/**
 *  关注页面无数据提示
 */
public class FollowNoDataPresenter extends BasePresenter<FollowNoDataViewProxy> implements
    IEventListener {
  public FollowNoDataPresenter(FollowNoDataViewProxy rootViewProxy) {
    super(rootViewProxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // This presenter registers itself under both keys, and onDestroy removes both so the view is
    // not touched after teardown.
    EventPublish.register("EVENT_FOLLOW_FEED_NO_DATA_VISIBLE", this);
    EventPublish.register("EVENT_FOLLOW_FEED_NO_DATA_GONE", this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_FOLLOW_FEED_NO_DATA_VISIBLE", this);
    EventPublish.unRegister("EVENT_FOLLOW_FEED_NO_DATA_GONE", this);
  }

  @Override
  public boolean onEvent(String key, Object value) {
    // Only the key matters and the value is ignored; an unknown key does nothing but still returns
    // true.
    switch (key) {
      case "EVENT_FOLLOW_FEED_NO_DATA_VISIBLE": {
        mView.showNoData(true);
        break;
      }
      case "EVENT_FOLLOW_FEED_NO_DATA_GONE": {
        mView.showNoData(false);
        break;
      }
      default:
    }
    return true;
  }

}
