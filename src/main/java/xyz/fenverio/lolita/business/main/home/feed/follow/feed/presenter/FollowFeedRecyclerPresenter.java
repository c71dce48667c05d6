/*
 * Keeps one follow-tab feed list in step with events and with results from screens it started, and
 * writes every change back to FeedCache under the tab id. Listeners registered in onCreate and
 * removed in onDestroy handle the cache-refresh, load-more and deleted-upload events. Each edit
 * takes the list from getInnerItemDataListBeNewone, diffs it into the adapter, then saves that
 * same list. The no-data banner is switched through published events, and every handler returns
 * early once mAdapter has been cleared on destroy.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;

import com.google.gson.Gson;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.follow.data.FeedCache;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.BaseFollowRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowRecyclerPresenter;

public class FollowFeedRecyclerPresenter extends BaseFollowRecyclerPresenter<Feed> {
  private IEventListener mDeleteUploadFeedListener;
  /**
   * One listener serves both this tab's cache-refresh key and its load-more key, and the key
   * string decides which branch runs.
   */
  private IEventListener mFeedLoadDoneListener = (s, o) -> {
    if (mAdapter == null) {
      return true;
    }
    if (s.equals("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId)) {
      // A null refresh payload only ends the loading state, and if nothing is shown yet it
      // publishes this tab's network-error event instead of reading the cache.
      if (o == null) {
        mView.finishLoading();
        if (mAdapter.getInnerItemDataList().isEmpty()) {
          EventPublish.publish("EVENT_ON_FEED_NETWORK_ERROR" + mTabId);
        }
        return true;
      }
      // Any non-null payload just triggers a cache read; the payload itself is unused, and the
      // feeds reach the adapter through onCachedFeedsLoaded.
      FeedCache.load(mTabId, feeds -> onCachedFeedsLoaded(feeds));
    } else if (s.equals("EVENT_REQUEST_FEED_LOAD_MORE_DATA_TO_ADAPTER" + mTabId)) {
      // A null, non-List or empty load-more payload leaves both the adapter and the cache
      // untouched.
      if (!(o instanceof List)) {
        return true;
      }
      List<Feed> feeds = (List<Feed>) o;
      if (feeds.isEmpty()) {
        return true;
      }
      // New feeds go after the current ones, so 10 shown plus 5 loaded gives 15, and those 15 are
      // saved so the cache mirrors the visible list.
      List<Feed> dataList = mAdapter.getInnerItemDataListBeNewone();
      dataList.addAll(feeds);
      KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, dataList)
          .dispatchUpdatesToAdapter();
      FeedCache.save(mTabId, dataList);
    }
    return true;
  };

  public FollowFeedRecyclerPresenter(FollowRecyclerPresenter followRecyclerPresenter, int tabId) {
    super(followRecyclerPresenter, tabId);
    // Treats the payload as a Feed and removes it only if contains finds it, so Feed equality
    // decides which entry goes.
    mDeleteUploadFeedListener = (s, o) -> {
      Feed feed = (Feed) o;
      if (mAdapter != null) {
        List<Feed> list = mAdapter.getInnerItemDataListBeNewone();
        if (list.contains(feed)) {
          list.remove(feed);
          KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, list)
              .dispatchUpdatesToAdapter();
          FeedCache.save(mTabId, list);
          // Emptying the list asks for a fresh load of this tab; otherwise the no-data banner is
          // hidden.
          if (list.isEmpty()) {
            EventPublish.publish("EVENT_REQUEST_FEED_REFRESH" + mTabId);
          } else {
            EventPublish.publish("EVENT_FOLLOW_FEED_NO_DATA_GONE");
          }
        }
      }
      return false;
    };
  }

  /**
   * Drops the cached result if the presenter was destroyed or this tab is not the selected page,
   * so a tab in the background keeps its current list.
   */
  private void onCachedFeedsLoaded(List<Feed> feeds) {
    if (mAdapter == null) {
      return;
    }
    if (!mFollowRecyclerPresenter.isPageSelected()) {
      return;
    }
    // Null or empty cached data shows the no-data banner and anything else hides it; the adapter
    // receives the list in both cases, null included.
    List<Feed> noDataList = feeds;
    if (noDataList == null || noDataList.isEmpty()) {
      EventPublish.publish("EVENT_FOLLOW_FEED_NO_DATA_VISIBLE");
    } else {
      EventPublish.publish("EVENT_FOLLOW_FEED_NO_DATA_GONE");
    }

    mAdapter.setInnerItemDataList(feeds);
    // A full notifyDataSetChanged is issued only when finishLoading returns false.
    if (!mView.finishLoading()) {
      mAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (mAdapter == null) {
      return;
    }
    try {
      // Results for request codes 1000 and 1010 carry the feed as JSON plus its index and tab id.
      // An index of -1 or another tab's id ends handling, and a missing tab id reads as 0.
      if ((requestCode == 1000 || requestCode == 1010) && resultCode == Activity.RESULT_OK
          && data != null) {
        String feedJson = data.getStringExtra("RESULT_EXTRA_KEY_FEED");
        Feed feed = new Gson().fromJson(feedJson, Feed.class);
        int position = data.getIntExtra("RESULT_EXTRA_KEY_FEED_INDEX", -1);
        if (position == -1) {
          return;
        }
        int tabId = data.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0);
        if (tabId != mTabId) {
          return;
        }

        boolean needDelete = data.getBooleanExtra("RESULT_EXTRA_KEY_DELETE_FLAG", false);
        // With the delete flag set, the feed is removed by equality rather than by the returned
        // index, after releasing the shared player if the feed is a video.
        if (needDelete) {
          if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            FeedPlayerManager.getInstance().releasePlayer();
          }

          List<Feed> list = mAdapter.getInnerItemDataListBeNewone();
          if (list != null) {
            list.remove(feed);
            KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, list)
                .dispatchUpdatesToAdapter();
            FeedCache.save(mTabId, list);
          }
          return;
        }

        // A returned video resumes in the item view at the reported index, but only if
        // RecyclerView currently has that view laid out.
        if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
          View view = mView.getAndroidView().getLayoutManager()
              .findViewByPosition(position);
          if (view != null) {
            KwaiPlayerView kwaiPlayerView = view.findViewById(R.id.feed_follow_item_video_view);
            if (kwaiPlayerView != null) {
              FeedPlayerManager.getInstance().resumeWithSurface(kwaiPlayerView, true);
            }
          }
        }

        //只同步计数和评论
        List<Feed> list = mAdapter.getInnerItemDataListBeNewone();
        // The match is by equality, and every other field of the shown entry keeps its value. If
        // the feed is gone, nothing is diffed or saved.
        int pos = list.indexOf(feed);
        if (pos != -1) {
          Feed old = list.get(pos);
          if (old != null) {
            old.setCount(feed.getCount());
            old.setComments(feed.getComments());
          }
          KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, list)
              .dispatchUpdatesToAdapter();
          FeedCache.save(mTabId, list);
        }
      } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
        //按位置替换返回的Feed
        String feedJson = data.getStringExtra("RESULT_EXTRA_KEY_FEED");
        Feed feed = new Gson().fromJson(feedJson, Feed.class);
        // The entry at the returned position is swapped for the new feed, so position 3 removes
        // the fourth item and inserts the returned one there, keeping the length.
        int position = data.getIntExtra("RESULT_EXTRA_KEY_POSITION", -1);
        if (position == -1) {
          return;
        }
        if (data.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0) != mTabId) {
          return;
        }
        List<Feed> list = mAdapter.getInnerItemDataListBeNewone();
        list.remove(position);
        list.add(position, feed);
        KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, list)
            .dispatchUpdatesToAdapter();
        FeedCache.save(mTabId, list);
      }
    } catch (Exception e) {
      // Any exception from parsing or list edits is printed and swallowed, and the adapter keeps
      // whatever changes were already made.
      e.printStackTrace();
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The keys carry mTabId, and onDestroy must unregister these same keys with these same
    // listener objects.
    EventPublish.register("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId,
        mFeedLoadDoneListener);
    EventPublish.register("EVENT_REQUEST_FEED_LOAD_MORE_DATA_TO_ADAPTER" + mTabId,
        mFeedLoadDoneListener);
    // The delete-upload key has no tab suffix, so the presenter of every tab receives it.
    EventPublish.register("EVENT_DELETE_UPLOAD_FEED", mDeleteUploadFeedListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId,
        mFeedLoadDoneListener);
    EventPublish.unRegister("EVENT_REQUEST_FEED_LOAD_MORE_DATA_TO_ADAPTER" + mTabId,
        mFeedLoadDoneListener);
    EventPublish.unRegister("EVENT_DELETE_UPLOAD_FEED", mDeleteUploadFeedListener);
  }
}
