/*
 * Coordinates the follow tab's recycler. It tracks whether its page is selected, times each visit
 * for FeedStatsReporter and sends FollowFeedTracker codes on entering and leaving when
 * the list has feed items. Page selection, resume, pause and the pager hidden-changed event open
 * and close the interval held in mEnterTabTimestamp, where 0 means none is open. Listeners
 * registered in onCreate handle scroll-to-top and prefetch completion for this tab id, and the
 * cache is prepared for the tab at creation. It also offers helpers that move the header, read the
 * decoration spacing and shift the shadow.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.presenter;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.decoration.SpaceItemDecoration;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter;
import xyz.fenverio.lolita.business.main.home.feed.follow.data.FeedCache;
import xyz.fenverio.lolita.business.main.home.feed.follow.data.FollowListHelper;
import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowRecyclerViewProxy;

public class FollowRecyclerPresenter extends BasePresenter<FollowRecyclerViewProxy> {
  protected boolean isPageSelected;//当前页面是否被选中
  public boolean isSlidingDown;
  public KwaiRecyclerAdapter mAdapter;
  /**
   * Elapsed-realtime start of the open interval. Every report first checks it is non-zero and then
   * resets it to 0, so each span is reported at most once.
   */
  private long mEnterTabTimestamp;
  public int mTabID = -1;
  private IEventListener<Boolean> mHiddenChangedListener = new IEventListener<Boolean>() {
    @Override
    public boolean onEvent(String key, Boolean value) {
      if (!isPageSelected) {
        return false;
      }

      if (value) {
        if (mEnterTabTimestamp != 0) {
          FeedStatsReporter.logTabUseDuration(mTabID, SystemClock.elapsedRealtime() - mEnterTabTimestamp);
          mEnterTabTimestamp = 0;
        }
      } else {
        mEnterTabTimestamp = SystemClock.elapsedRealtime();
      }

      return false;
    }
  };
  private IEventListener mScrollToTopListener = (s, o) -> {
    // Jumps straight to the first item, without smooth scrolling.
    mView.mView.getLayoutManager().scrollToPosition(0);
    return true;
  };
  private IEventListener mFetchMoreDoneListener = this::onPrefetchDone;
  public FollowRefreshPresenter mFollowRefreshPresenter;
  private FollowSwitchListTypePresenter mFollowSwitchListTypePresenter;

  public FollowRecyclerPresenter(FollowRecyclerViewProxy followRecyclerViewProxy,
      FollowRefreshPresenter followRefreshPresenter, Bundle bundle) {
    super(followRecyclerViewProxy);
    mFollowRefreshPresenter = followRefreshPresenter;
    mFollowSwitchListTypePresenter = new FollowSwitchListTypePresenter(this, bundle);
    // The tab id comes from HOME_FEED_TAB_ID. With no bundle it stays -1, a bundle lacking the key
    // gives 0, and every event key is built from this value.
    if (bundle != null) {
      mTabID = bundle.getInt("HOME_FEED_TAB_ID");
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_REQUEST_FEED_SCROLL_TO_TOP" + mTabID, mScrollToTopListener);
    EventPublish.register("EVENT_ON_PREFETCH_DONE" + mTabID, mFetchMoreDoneListener);
    EventPublish.register("EVENT_ON_FEED_PAGER_HIDDEN_CHANGED", mHiddenChangedListener);
    // If prepare yields a non-empty list, the tab's cache is loaded again, and
    // FollowListHelper.onCacheEmpty runs only if that second load is null or empty.
    FeedCache.prepare(mTabID, feeds -> onFeedListLoaded(feeds));
  }

  private void onFeedListLoaded(List<Feed> feeds) {
    if (feeds == null || feeds.isEmpty()) {
      return;
    }
    FeedCache.load(mTabID, feedList -> handleEmptyFeedList(feedList));
  }

  private static void handleEmptyFeedList(List<Feed> feedList) {
    if (feedList == null || feedList.isEmpty()) {
      FollowListHelper.onCacheEmpty();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Resume opens an interval only for the selected page and then sends code 3 if there are feed
    // items, which matches onPause closing it.
    if (isPageSelected) {
      mEnterTabTimestamp = SystemClock.elapsedRealtime();
      if (hasFeedItems()) {
        xyz.fenverio.lolita.business.main.home.feed.follow.tracker.FollowFeedTracker.logEvent(3);
      }
    }
  }

  /**
   * True only in feed-list mode with an adapter that holds at least one inner item. Every
   * FollowFeedTracker call here depends on it.
   */
  final boolean hasFeedItems() {
    return mFollowSwitchListTypePresenter.isFeedListType()
        && (mAdapter != null) && mAdapter.getInnerItemDataList().size() > 0;
  }

  @Override
  public void onPause() {
    super.onPause();
    if (isPageSelected) {
      if (mEnterTabTimestamp != 0) {
        FeedStatsReporter.logTabUseDuration(mTabID, SystemClock.elapsedRealtime() - mEnterTabTimestamp);
        mEnterTabTimestamp = 0;
      }
      if (hasFeedItems()) {
        xyz.fenverio.lolita.business.main.home.feed.follow.tracker.FollowFeedTracker.logEvent(2);
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_REQUEST_FEED_SCROLL_TO_TOP" + mTabID, mScrollToTopListener);
    EventPublish.unRegister("EVENT_ON_PREFETCH_DONE" + mTabID, mFetchMoreDoneListener);
    EventPublish.unRegister("EVENT_ON_FEED_PAGER_HIDDEN_CHANGED", mHiddenChangedListener);
  }

  final void onPageSelected() {
    isPageSelected = true;
    mEnterTabTimestamp = SystemClock.elapsedRealtime();
    if (hasFeedItems()) {
      // Selection sends code 1 and then code 3, while pause and unselect send code 2.
      xyz.fenverio.lolita.business.main.home.feed.follow.tracker.FollowFeedTracker.logEvent(1);
      xyz.fenverio.lolita.business.main.home.feed.follow.tracker.FollowFeedTracker.logEvent(3);
    }
    // Clears the player's stopped flag here; onPageUnselected stops the player with stop(false).
    FeedPlayerManager.getInstance().paused = false;
  }

  final void onPageUnselected() {
    isPageSelected = false;
    FeedPlayerManager.getInstance().pause(false);
    if (mEnterTabTimestamp != 0) {
      FeedStatsReporter.logTabUseDuration(mTabID, SystemClock.elapsedRealtime() - mEnterTabTimestamp);
      mEnterTabTimestamp = 0;
    }
    if (hasFeedItems()) {
      xyz.fenverio.lolita.business.main.home.feed.follow.tracker.FollowFeedTracker.logEvent(2);
    }
  }

  public final boolean isPageSelected() {
    return isPageSelected;
  }

  public final void translateHeader(int offset, boolean animate) {
    FollowRecyclerViewProxy proxy = mView;
    if (animate) {
      // An animated move runs for one second with deceleration, and otherwise the offset applies
      // at once. In both cases offset is the absolute translationY, not an amount added to the
      // current one.
      proxy.mView.animate().translationY(offset).setDuration(TimeUnit.SECONDS.toMillis(1L))
          .setInterpolator(new DecelerateInterpolator()).start();
    } else {
      proxy.mView.setTranslationY(offset);
    }
  }

  public final int getDecorationOffset() {
    FollowRecyclerViewProxy proxy = this.mView;
    // With no item decorations the offset is 0. Otherwise the first decoration must be a
    // SpaceItemDecoration, and its space is returned.
    if (proxy.mView.getItemDecorationCount() == 0) {
      return 0;
    }
    SpaceItemDecoration itemDecorationAt = (SpaceItemDecoration) proxy.mView.getItemDecorationAt(0);
    return itemDecorationAt.space;
  }

  public final void setShadowTranslateY(int offset) {
    this.mView.mView.getShadowToy().setTranslateY(offset);
  }

  private boolean onPrefetchDone(String key, Object value) {
    // After this tab's prefetch finishes, the footer data is diffed to a single FALSE entry.
    // Nothing happens if no adapter has been set.
    if (mAdapter != null) {
      List<Object> list = new ArrayList<>();
      list.add(Boolean.FALSE);
      KwaiDiffUtil.Instance.newIns().calculateDiffFooterAndUpdate(mAdapter, list).dispatchUpdatesToAdapter();
    }
    return false;
  }
}
