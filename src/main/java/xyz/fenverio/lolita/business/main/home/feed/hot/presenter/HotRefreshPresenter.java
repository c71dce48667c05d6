/*
 * Drives pull-to-refresh and load-more for one tab of the hot feed. Data comes from an RPC feed
 * service, an in-memory CacheStorage and a JSON copy kept in StorageManager. Results never go
 * straight to the view: an event is published with a cache key, and the adapter side reads the
 * list from that key. Load-more shows the page fetched by the previous call and fetches the next
 * one into a prefetch slot. Pager events start refreshes and update the linked recycler presenter,
 * so setHotRecyclerPresenter must run before any pager event, and onCreate must run before any
 * fetch.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.presenter;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.hot.viewproxy.HotRefreshViewProxy;
import xyz.fenverio.lolita.framework.image.ImagePrefetchManager;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.net.NetErrorHelper;

public class HotRefreshPresenter extends BasePresenter<HotRefreshViewProxy> implements IEventListener {

  /**
   * Stays -1 only without arguments. Bundle.getInt returns 0 for a missing key, so a bundle
   * without the index gives position 0.
   */
  protected int mTabPosition = -1;
  protected String mTabName = "";
  protected int mTabID = -1;
  protected IFeedService mFeedService;
  /**
   * Both flags guard against overlapping requests. isRefreshing also blocks loadMore, so only one
   * kind of fetch is started at a time.
   */
  protected boolean isLoadingMore = false;
  protected boolean isRefreshing = false;
  /**
   * These handles are non-null only while a call is pending. They are cleared when the call
   * completes, so a later cancel() never targets a finished request.
   */
  protected ICancelFeature mRefreshCancel;
  protected ICancelFeature mLoadMoreCancel;
  protected ImagePrefetchManager mImagePrefetchManager = null;

  /**
   * Despite its name, this holds the recycler presenter. onEvent dereferences it without a null
   * check.
   */
  protected HotRecyclerPresenter mHotRefreshPresenter;

  public HotRefreshPresenter(HotRefreshViewProxy viewProxy, Bundle arguments) {
    super(viewProxy);
    if (arguments != null) {
      mTabPosition = arguments.getInt("HOME_FEED_FRAGMENT_INDEX");
      mTabName = arguments.getString("HOME_FEED_TAG_NAME");
      mTabID = arguments.getInt("HOME_FEED_TAB_ID");
    }
    // The service is built in the constructor, so both fetch paths can use it without checking for
    // null.
    mFeedService = ApiFactory.create(getContext(), IFeedService.class);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Pager events are keyed by tab position and refresh requests by tab id. Each instance
    // therefore hears only its own tab. onDestroy must unregister with the same keys.
    EventPublish.register("EVENT_ON_FEED_PAGER_SELECTED" + mTabPosition, this);
    EventPublish.register("EVENT_ON_FEED_PAGER_UNSELECTED" + mTabPosition, this);
    EventPublish.register("EVENT_REQUEST_FEED_REFRESH" + mTabID, this);
    // The fetch callbacks call this manager without a null check, so a refresh before onCreate
    // would fail on success.
    mImagePrefetchManager = new ImagePrefetchManager(getContext());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_ON_FEED_PAGER_SELECTED" + mTabPosition, this);
    EventPublish.unRegister("EVENT_ON_FEED_PAGER_UNSELECTED" + mTabPosition, this);
    EventPublish.unRegister("EVENT_REQUEST_FEED_REFRESH" + mTabID, this);
    if (mRefreshCancel != null) {
      mRefreshCancel.cancel();
    }
    if (mLoadMoreCancel != null) {
      mLoadMoreCancel.cancel();
    }
  }

  /**
   * Does nothing while a refresh is pending. It uses a prefetched page if one exists, otherwise it
   * calls the network. On a non-cancelled failure it falls back to cached data.
   */
  private void refreshFeed() {
    if (isRefreshing) {
      // 正在刷新
      return;
    }
    // Dropping a pending load-more stops its page from landing in the prefetch slot while the list
    // is being replaced.
    if (mLoadMoreCancel != null) {
      mLoadMoreCancel.cancel();
    }
    FeedStatsReporter.logPullDown(mTabID);
    mView.setRefreshing(true);
    isRefreshing = true;

    // A page already prefetched by loadMore becomes the refreshed list with no network call. The
    // slot is emptied and the refresh counts as successful right away.
    if (CacheStorage.getInstance().contains("CACHE_PREFETCH_FEED_DATA_LIST" + mTabID)) {
      L.i("RefreshFeed", "precache loaded to adapter");
      List<Feed> feeds =
          (List<Feed>) CacheStorage.getInstance().get("CACHE_PREFETCH_FEED_DATA_LIST" + mTabID);
      cacheRefreshList(feeds);
      CacheStorage.getInstance().remove("CACHE_PREFETCH_FEED_DATA_LIST" + mTabID);
      onRefreshFinished(true);
    } else {
      L.i("RefreshFeed", "precache is null");

      final Map<String, Object> params = new HashMap<>();
      params.put("tab_id", mTabID);
      // A pending app link is sent as target_url and tracked. It is deleted only after a
      // successful fetch, so a failed request sends it again next time.
      String uri = StorageManager.get("app_link_info").getString("app_link_data");
      if (!TextUtils.isEmpty(uri)) {
        params.put("target_url", uri);
        StorageManager.get("app_link_info").putString("APP_LINK_LOG",
            "uri:" + uri + " 读取到,准备数据上报");
        Map<String, String> kvDataBundle = new HashMap<>();
        kvDataBundle.put("timestamp", System.currentTimeMillis() + "");
        kvDataBundle.put("url", uri);
        KwaiEvent.getIns().trackEvent("media_source_campaign", kvDataBundle);
      }
      mRefreshCancel = mFeedService.fetchHot(params, new IRpcService.Callback<FeedListBean>() {
        @Override
        public void onSuccess(FeedListBean feedListBean) {
          mImagePrefetchManager.prefetch(feedListBean.getFeeds());
          EventPublish.publish("EVENT_ON_FEED_NETWORK_FINE" + mTabID);
          cacheRefreshList(feedListBean.getFeeds());
          // This shared key is overwritten by both refresh and load-more, so it always holds the
          // latest response's value.
          CacheStorage.getInstance().put("CACHE_LLSID_CACHE", feedListBean.getLlsid());
          if (params.containsKey("target_url")) {
            StorageManager.get("app_link_info").remove("app_link_data");
          }
        }

        @Override
        public void onFailure(Exception e, FeedListBean feedListBean) {
          e.printStackTrace();
          // Cancelled requests, such as those dropped on tab unselect, skip both the fallback and
          // the toast.
          if (!NetErrorHelper.isCanceled(e)) {
            List<Feed> feeds = (List<Feed>) CacheStorage.getInstance().get("CACHE_REFRESH_FEED_DATA_LIST"
                + mTabID);
            // Fallback order: the in-memory list first, then the persisted JSON parsed and copied
            // into memory. When neither is usable, null is published instead of a key.
            if (feeds == null) {
              String data = StorageManager.get("feed")
                  .getString("feed_cache_key_" + mTabID, null);
              if (TextUtils.isEmpty(data)) {
                requestRefreshFromCache(null);
              } else {
                try {
                  List<Feed> feedsCache =
                      new Gson().fromJson(data, new TypeToken<List<Feed>>() {
                      }.getType());
                  CacheStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" + mTabID,
                      feedsCache);
                  requestRefreshFromCache("CACHE_REFRESH_FEED_DATA_LIST" + mTabID);
                } catch (JsonSyntaxException e2) {
                  e2.printStackTrace();
                  StorageManager.get("feed")
                      .remove("feed_cache_key_" + mTabID);
                  requestRefreshFromCache(null);
                }
              }
            } else {
              requestRefreshFromCache("CACHE_REFRESH_FEED_DATA_LIST" + mTabID);
            }
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
          }
        }

        @Override
        public void onComplete(boolean success) {
          onRefreshFinished(success);
        }
      });
    }
  }

  /**
   * Stores the list in memory and as JSON under the tab id, then points the adapter at the memory
   * key. The JSON copy is what the failure path and tab selection read when memory is empty.
   */
  private void cacheRefreshList(final List<Feed> feeds) {
    CacheStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" + mTabID,
        feeds);
    StorageManager.get("feed")
        .putString("feed_cache_key_" + mTabID, new Gson().toJson(feeds));
    requestRefreshFromCache("CACHE_REFRESH_FEED_DATA_LIST" + mTabID);
  }

  /**
   * Resets the refresh state whatever the outcome. Only a successful refresh publishes the done
   * event.
   */
  private void onRefreshFinished(boolean success) {
    mView.setRefreshing(false);
    mRefreshCancel = null;
    isRefreshing = false;
    if (success) {
      EventPublish.publish("EVENT_ON_FEED_REFRESH_DONE" + mTabID);
    }
  }

  /**
   * Returns false if any request is pending, and true once a fetch has been issued. Example: the
   * first call with an empty slot shows nothing and fetches page A into the slot. The second call
   * publishes A, empties the slot and fetches page B.
   */
  public final boolean loadMore() {
    if (isLoadingMore || isRefreshing) {
      return false;
    }
    isLoadingMore = true;
    if (CacheStorage.getInstance().contains("CACHE_PREFETCH_FEED_DATA_LIST" + mTabID)) {
      L.i("RefreshFeed", "precache loaded to adapter and prefetch more");
      EventPublish.publish("EVENT_REQUEST_FEED_LOADMORE_DATA_TO_ADAPTER_FROM_CACHE"
          + mTabID, "CACHE_PREFETCH_FEED_DATA_LIST" + mTabID);
      CacheStorage.getInstance().remove("CACHE_PREFETCH_FEED_DATA_LIST" + mTabID);
    } else {
      L.i("RefreshFeed", "precache is null in more");
    }
    // The network fetch runs whether or not a prefetched page was just published, which keeps the
    // slot one page ahead.
    final Map<String, Object> params = new HashMap<>();
    params.put("tab_id", mTabID);
    String uri = StorageManager.get("app_link_info").getString("app_link_data");
    if (!TextUtils.isEmpty(uri)) {
      params.put("target_url", uri);
      StorageManager.get("app_link_info").putString("APP_LINK_LOG",
          "uri:" + uri + " 读取到,准备数据上报");
      Map<String, String> kvDataBundle = new HashMap<>();
      kvDataBundle.put("timestamp", System.currentTimeMillis() + "");
      kvDataBundle.put("url", uri);
      KwaiEvent.getIns().trackEvent("media_source_campaign", kvDataBundle);
    }
    mLoadMoreCancel = mFeedService.fetchHot(params, new IRpcService.Callback<FeedListBean>() {
      @Override
      public void onSuccess(FeedListBean feedListBean) {
        mImagePrefetchManager.prefetch(feedListBean.getFeeds());
        CacheStorage.getInstance().put("CACHE_LLSID_CACHE", feedListBean.getLlsid());
        // The new page replaces anything in the slot, ready for the next loadMore or refreshFeed.
        CacheStorage.getInstance()
            .put("CACHE_PREFETCH_FEED_DATA_LIST" + mTabID, feedListBean.getFeeds());
        if (params.containsKey("target_url")) {
          StorageManager.get("app_link_info").remove("app_link_data");
        }
      }

      @Override
      public void onFailure(Exception e, FeedListBean feedListBean) {
        e.printStackTrace();
        if (!NetErrorHelper.isCanceled(e)) {
          KwaiToast.error(getContext(), R.string.toast_net_error).show();
        }
        // The slot is cleared on every failure, so the next loadMore only fetches and shows
        // nothing first.
        CacheStorage.getInstance().remove("CACHE_PREFETCH_FEED_DATA_LIST" + mTabID);
      }

      @Override
      public void onComplete(boolean success) {
        mLoadMoreCancel = null;
        isLoadingMore = false;
        // Published on every completion, even after a failure, so listeners learn the prefetch
        // attempt has ended.
        EventPublish.publish("EVENT_ON_PREFETCH_DONE" + mTabID);
      }
    });
    return true;
  }

  /**
   * Listeners look the list up in CacheStorage under this key. Callers pass null when no usable
   * cached list exists.
   */
  protected final void requestRefreshFromCache(String cacheID) {
    EventPublish.publish("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE"
        + mTabID, cacheID);
  }

  @Override
  public boolean onEvent(String event, Object param) {
    if (event.equals("EVENT_ON_FEED_PAGER_SELECTED" + mTabPosition)) {
      EventPublish.removeStick(event);

      // A list already in memory is shown with no network refresh. Otherwise the persisted copy is
      // shown if it parses, and a network refresh always follows. Example: on the first selection
      // after a restart, memory is empty and the JSON exists, so the JSON is shown and then the
      // list is refreshed.
      if (CacheStorage.getInstance().contains("CACHE_REFRESH_FEED_DATA_LIST" + mTabID)) {
        requestRefreshFromCache("CACHE_REFRESH_FEED_DATA_LIST" + mTabID);
      } else {
        if (StorageManager.get("feed").contains("feed_cache_key_" + mTabID)) {
          try {
            String data = StorageManager.get("feed")
                .getString("feed_cache_key_" + mTabID, null);
            if (!TextUtils.isEmpty(data)) {
              List<Feed> feedsCache =
                  new Gson().fromJson(data, new TypeToken<List<Feed>>() {
                  }.getType());
              CacheStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" + mTabID,
                  feedsCache);
              // 放入缓存后再进行读取缓存加载到界面
              requestRefreshFromCache("CACHE_REFRESH_FEED_DATA_LIST" + mTabID);
            }
          } catch (Exception e) {
            e.printStackTrace();
            // 缓存读取异常，直接删除该缓存键值对 加载缓存数据到界面
            StorageManager.get("feed")
                .remove("feed_cache_key_" + mTabID);
            requestRefreshFromCache(null);
          }
          // 刷新网络数据
          refreshFeed();
        } else {
          refreshFeed();
        }
      }
      // Selection state is mirrored onto the recycler presenter and its click presenter, and read
      // there.
      HotRecyclerPresenter recyclerPresenter = mHotRefreshPresenter;
      recyclerPresenter.isPageSelected = true;
      if (recyclerPresenter.mHotRecyclerClickPresenter != null) {
        recyclerPresenter.mHotRecyclerClickPresenter.isPageSelected = true;
      }
      // This is the start time for the stay-duration report sent when the tab is unselected.
      recyclerPresenter.mEnterTabTimestamp = SystemClock.elapsedRealtime();
      recyclerPresenter.mView.onPageSelected();
      // The mute flag is reloaded from the default preferences on every selection, defaulting to
      // false.
      FeedPlayerManager.getInstance().muted =
          StorageManager.getDefault().getBoolean("mute_enable", false);
      L.i("RecyclerPresenter", "onPageSelected" + recyclerPresenter.mTabId);
    } else if (event.equals("EVENT_ON_FEED_PAGER_UNSELECTED" + mTabPosition)) {
      // Leaving the tab cancels both pending fetches. Their failure paths then skip the toast and
      // the fallback.
      if (mRefreshCancel != null) {
        mRefreshCancel.cancel();
      }
      if (mLoadMoreCancel != null) {
        mLoadMoreCancel.cancel();
      }
      HotRecyclerPresenter recyclerPresenter = mHotRefreshPresenter;
      recyclerPresenter.isPageSelected = false;
      if (recyclerPresenter.mHotRecyclerClickPresenter != null) {
        recyclerPresenter.mHotRecyclerClickPresenter.isPageSelected = false;
      }
      FeedPlayerManager.getInstance().pause(false);
      // report how long the tab was shown
      if (recyclerPresenter.mEnterTabTimestamp != 0L) {
        FeedStatsReporter.logTabUseDuration(recyclerPresenter.mTabId,
            SystemClock.elapsedRealtime() - recyclerPresenter.mEnterTabTimestamp);
        // Zero marks that no start time is recorded, so a repeated unselect does not report the
        // stay twice.
        recyclerPresenter.mEnterTabTimestamp = 0L;
      }
      recyclerPresenter.mView.onPageUnselected();
    } else if (event.equals("EVENT_REQUEST_FEED_REFRESH" + mTabID)) {
      // Refresh requests from elsewhere pass through the same pending-refresh guard.
      refreshFeed();
    }
    // Always returns false, whichever event was handled.
    return false;
  }

  /**
   * This public entry point runs the same guarded refresh as pull-down and refresh events.
   */
  public final void refresh() {
    refreshFeed();
  }

  public final void setHotRecyclerPresenter(HotRecyclerPresenter recyclerPresenter) {
    this.mHotRefreshPresenter = recyclerPresenter;
  }
}
