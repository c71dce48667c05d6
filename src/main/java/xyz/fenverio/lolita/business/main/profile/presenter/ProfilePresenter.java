/*
 * Presenter for the profile page. It stores the post tab's id as the current tab in the cache
 * storage when created and each time the page is shown, and it publishes a page-changed event on
 * show. It pauses the feed player when the page is hidden and requests a switch to the feed page
 * on back press.
 */
package xyz.fenverio.lolita.business.main.profile.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.mvp.IBaseView;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;

import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.profile.feed.ProfilePostFragment;

public class ProfilePresenter extends BasePresenter {

  public ProfilePresenter(IBaseView iBaseView) {
    super(iBaseView);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    CacheStorage.init();
    CacheStorage.put("CACHE_CURRENT_TAB_ID", Integer.valueOf(ProfilePostFragment.TAB_ID));
  }


  @Override
  public void onBackPressed() {
    super.onBackPressed();
    EventPublish.publish("EVENT_REQUEST_PAGE_SWITCH", "page_feed");
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (hidden) {
      // Hiding the profile page pauses feed playback, with true passed through to pause.
      FeedPlayerManager.getInstance().pause(true);
    } else {
      EventPublish.publish("EVENT_ON_PAGE_CHANGED", "page_profile");
      // CacheStorage.init is called again before the put, the same order used in onCreate.
      CacheStorage.init();
      CacheStorage.put("CACHE_CURRENT_TAB_ID", Integer.valueOf(ProfilePostFragment.TAB_ID));
    }
  }
}
