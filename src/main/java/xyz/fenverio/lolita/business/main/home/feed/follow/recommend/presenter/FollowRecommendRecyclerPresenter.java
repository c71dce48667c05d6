/*
 * Keeps the follow tab's recommendation list in sync through events whose names carry the tab id.
 * These events deliver cache refreshes and load-more pages; the list also reacts to login and to
 * results returned by feed and profile screens. Each UserFeed row holds up to three feeds, so a
 * flat feed position maps to row position/3 and slot position%3. Every change is applied to a
 * fresh copy of the adapter list, diffed into the adapter and saved to FollowFeedCache under
 * mTabId. onCreate registers the listeners, and onDestroy must remove them under the same keys.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.recommend.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.event.UnConsumedEventListener;

import com.google.gson.Gson;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.User;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.UserFeed;
import xyz.fenverio.lolita.business.main.home.feed.follow.cache.FollowFeedCache;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.BaseFollowRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.tracker.FollowFeedTracker;

public class FollowRecommendRecyclerPresenter extends BaseFollowRecyclerPresenter<UserFeed> {

	/**
	 * A single listener instance is kept so that unRegister removes the same object that was
	 * registered.
	 */
	private IEventListener mFeedLoadDoneListener = (eventName, data) -> handleEvent(eventName, data);

	public FollowRecommendRecyclerPresenter(FollowRecyclerPresenter parent, int tabId) {
		super(parent, tabId);
	}

	/**
	 * Always returns true; events arriving before an adapter is attached are dropped.
	 */
	private boolean handleEvent(String eventName, Object data) {
		if (mAdapter == null) {
			return true;
		}

		if (eventName.equals("EVENT_REQUEST_USER_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId)) {
			// Null data marks a failed refresh; the error event fires only when nothing is shown,
			// so existing rows stay visible.
			if (data == null) {
				mView.finishRefresh();
				// 网络异常处理
				if (mAdapter.getInnerItemDataList().isEmpty()) {
					EventPublish.publish("EVENT_ON_FEED_NETWORK_ERROR" + mTabId);
				}
				return true;
			}

			// The list is read back from the cache through a callback rather than taken from data.
			FollowFeedCache.load(mTabId, feedList -> updateFeedList(feedList));
		} else {
			if (eventName.equals("EVENT_REQUEST_USER_FEED_LOAD_MORE_DATA_TO_ADAPTER" + mTabId)) {
				// Non-list payloads are ignored, and an empty page changes nothing and is not
				// saved.
				if (!(data instanceof List)) {
					return true;
				}

				if (!((List) data).isEmpty()) {
					// The new page is appended to a copy of the current rows, so for example 5
					// rows plus 3 gives 8 rows, which are diffed, logged and saved.
					List<UserFeed> origin = mAdapter.getInnerItemDataListBeNewone();
					origin.addAll((List<UserFeed>) data);
					KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, origin).dispatchUpdatesToAdapter();
					FollowFeedTracker.logFeeds(origin);
					FollowFeedCache.save(mTabId, origin);
				}
			}
		}
		return true;
	}

	private void updateFeedList(List<UserFeed> feedList) {
		// Results that arrive while the tab is not selected are not applied.
		if (mAdapter == null || !mFollowRecyclerPresenter.isPageSelected()) {
			return;
		}

		if (feedList == null || feedList.isEmpty()) {
			EventPublish.publish("EVENT_FOLLOW_FEED_NO_DATA_VISIBLE");
		} else {
			EventPublish.publish("EVENT_FOLLOW_FEED_NO_DATA_GONE");
			// These two tracker events fire only on the first fill, while the adapter still holds
			// no rows.
			if (mAdapter.getInnerItemDataList().isEmpty()) {
				FollowFeedTracker.logEvent(1);
				FollowFeedTracker.logEvent(3);
			}
		}

		mAdapter.setInnerItemDataList(feedList);
		List<String> headerDataList = new ArrayList<>();
		// A single empty entry makes the adapter show one header row.
		headerDataList.add("");// header title
		mAdapter.setHeaderDataList(headerDataList);

		// When finishRefresh returns false, no header refresh took place, so a full notify is
		// needed to redraw.
		if (!mView.finishRefresh()) {
			// 当前不存在头部更新，则调用全量刷新
			mAdapter.notifyDataSetChanged();
		}
		FollowFeedTracker.logFeeds(feedList);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		EventPublish.register("EVENT_REQUEST_USER_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId, mFeedLoadDoneListener);
		EventPublish.register("EVENT_REQUEST_USER_FEED_LOAD_MORE_DATA_TO_ADAPTER" + mTabId, mFeedLoadDoneListener);
		EventPublish.register("EVENT_ON_LOGIN_SUCCESS", mLoginSuccess);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventPublish.unRegister("EVENT_REQUEST_USER_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId, mFeedLoadDoneListener);
		EventPublish.unRegister("EVENT_REQUEST_USER_FEED_LOAD_MORE_DATA_TO_ADAPTER" + mTabId, mFeedLoadDoneListener);
		EventPublish.unRegister("EVENT_ON_LOGIN_SUCCESS", mLoginSuccess);
	}

	/**
	 * Removes in place every row whose user id equals the logged-in id and reports whether any was
	 * removed. Returns false for a null or empty list or when no user is logged in.
	 */
	private static boolean removeSelfFeeds(List<UserFeed> dataList) {
		if (dataList == null || dataList.isEmpty()) {
			return false;
		}

		boolean removed = false;
		String loginUserId = LoginHelper.LoginManager.get().getUserId();
		if (TextUtils.isEmpty(loginUserId)) {
			return false;
		}
		for (Iterator<UserFeed> it = dataList.iterator(); it.hasNext(); ) {
			UserFeed userFeed = it.next();
			if (loginUserId.equals(userFeed.getUser().getId())) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	/**
	 * After login the diff is always dispatched, but the cache save and the tab refresh request
	 * happen only when an own row was removed.
	 */
	private UnConsumedEventListener mLoginSuccess = new UnConsumedEventListener() {
		@Override
		public final void onUnconsumedEvent(String eventName, Object data) {
			if (!eventName.equals("EVENT_ON_LOGIN_SUCCESS")) {
				return;
			}
			if (mAdapter == null) {
				return;
			}
			if (TextUtils.isEmpty(LoginHelper.LoginManager.get().getUserId())) {
				return;
			}
			List<UserFeed> dataList = mAdapter.getInnerItemDataListBeNewone();
			boolean removed = removeSelfFeeds(dataList);
			KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, dataList).dispatchUpdatesToAdapter();
			if (removed) {
				FollowFeedCache.save(mTabId, dataList);
				EventPublish.publish("EVENT_REQUEST_FEED_REFRESH" + mTabId);
			}
		}
	};

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (mAdapter == null) {
			return;
		}

		// Codes 1000 and 1010 read the flat index from RESULT_EXTRA_KEY_FEED_INDEX, while 1001
		// reads it from RESULT_EXTRA_KEY_POSITION.
		if ((requestCode == 1000 || requestCode == 1010) && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// Any exception from parsing or list access is printed and leaves the adapter
				// unchanged.
				try {
					String feedStr = data.getStringExtra("RESULT_EXTRA_KEY_FEED");
					Feed feed = new Gson().fromJson(feedStr, Feed.class);
					int position = data.getIntExtra("RESULT_EXTRA_KEY_FEED_INDEX", -1);
					if (position == -1) {
						return;
					}
					// A missing tab id defaults to 0, so results for other tabs are ignored.
					if (data.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0) != mTabId) {
						return;
					}
					boolean deleteFlag =
							data.getBooleanExtra("RESULT_EXTRA_KEY_DELETE_FLAG", false);

					if (deleteFlag) {
						// 删除作品
						List<UserFeed> dataList = mAdapter.getInnerItemDataListBeNewone();
						UserFeed userFeed = findUserFeed(dataList, feed, position);
						if (userFeed != null) {
							// For example, position 7 gives row 2; the row is replaced by its
							// clone at that index rather than being edited in place.
							int index = position / 3;

							UserFeed cloneUserFeed = userFeed.clone();
							// 同步 follow 状态
							syncFollowState(cloneUserFeed, feed);

							// The deleted feed is found through Feed.equals.
							cloneUserFeed.getFeeds().remove(feed);
							dataList.remove(index);
							dataList.add(index, cloneUserFeed);
						}
						// The logged-in user's own rows are stripped after every result, even when
						// the row lookup failed.
						removeSelfFeeds(dataList);
						KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, dataList).dispatchUpdatesToAdapter();
						FollowFeedCache.save(mTabId, dataList);
					} else {
						// 其他处理
						List<UserFeed> dataList = mAdapter.getInnerItemDataListBeNewone();
						UserFeed userFeed = findUserFeed(dataList, feed, position);
						if (userFeed != null) {
							int index = position / 3;
							UserFeed cloneUserFeed = userFeed.clone();
							syncFollowState(cloneUserFeed, feed);
							// On this path the row is replaced by a synced clone, and slot
							// position%3 is synced.
							syncFeedStats(cloneUserFeed.getFeeds().get(position % 3), feed);
							dataList.remove(index);
							dataList.add(index, cloneUserFeed);
						}
						removeSelfFeeds(dataList);
						KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, dataList).dispatchUpdatesToAdapter();
						FollowFeedCache.save(mTabId, dataList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				try {
					String feedStr = data.getStringExtra("RESULT_EXTRA_KEY_FEED");
					Feed feed = new Gson().fromJson(feedStr, Feed.class);

					int position = data.getIntExtra("RESULT_EXTRA_KEY_POSITION", -1);
					if (position == -1) {
						return;
					}
					if (data.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0) != mTabId) {
						return;
					}

					List<UserFeed> dataList = mAdapter.getInnerItemDataListBeNewone();
					UserFeed userFeed = findUserFeed(dataList, feed, position);
					if (userFeed != null) {
						// For example, position 5 gives row 1 and slot 2.
						int index = position / 3;
						int posFeed = position % 3;

						UserFeed cloneUserFeed = userFeed.clone();

						// 同步 follow 状态
						syncFollowState(cloneUserFeed, feed);

						// 同步 feed 状态
						Feed feedInUserFeed = cloneUserFeed.getFeeds().get(posFeed);
						syncFeedStats(feedInUserFeed, feed);

						dataList.remove(index);
						dataList.add(index, cloneUserFeed);
					}
					removeSelfFeeds(dataList);
					KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, dataList).dispatchUpdatesToAdapter();
					FollowFeedCache.save(mTabId, dataList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The source user's follow flag is copied onto the row's user and onto the user of every feed
	 * in the row, so all of them show the same state.
	 */
	private static void syncFollowState(UserFeed target, Feed source) {
		// 用户状态
		copyFollowing(target.getUser(), source.getUser());
		for (Feed feed : target.getFeeds()) {
			copyFollowing(feed.getUser(), source.getUser());
		}
	}

	private static void copyFollowing(User target, User from) {
		target.setFollowing(from.isFollowing());
	}

	private static void syncFeedStats(Feed target, Feed source) {
		// Stats are copied only when both are the same feed by equals, which protects against a
		// slot that has shifted.
		if (!target.equals(source)) {
			return;
		}
		target.setCount(source.getCount());
		target.setComments(source.getComments());
		target.getPhoto().liked = source.getPhoto().liked;
	}

	/**
	 * Returns the row only if it exists, belongs to the feed's user and holds that same feed at
	 * the slot; otherwise it returns null. For example, position 4 with a one-row list gives row
	 * 1, which is past the end, so null is returned.
	 */
	private static UserFeed findUserFeed(final List<UserFeed> dataList, final Feed feed,
										 final int feedPosition) {
		if (dataList == null || feed == null) {
			return null;
		}
		int tagIndex = feedPosition / 3;
		int innerIndex = feedPosition % 3;
		if (dataList.size() <= tagIndex) {
			return null;
		}
		UserFeed userFeed = dataList.get(tagIndex);
		if (userFeed == null || !userFeed.getUser().equals(feed.getUser())) {
			return null;
		}
		if (userFeed.getFeeds().size() <= innerIndex) {
			return null;
		}
		Feed feedFocus = userFeed.getFeeds().get(innerIndex);
		if (feedFocus == null || !feedFocus.equals(feed)) {
			return null;
		}
		return userFeed;
	}
}
