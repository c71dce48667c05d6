/*
 * Owns the guest profile list: a single header row with the profile info, inner rows of the user's
 * feeds, and a footer. It seeds the header with placeholder info, partly filled from the opening
 * feed when there is one. GuestRefreshPresenter later replaces that header and fills the inner
 * rows. It also applies the results of feed detail screens: it shifts the header like count by the
 * change, then removes or replaces the returned feed. A registered event applies like deltas
 * pushed from elsewhere. onCreate must run before any of these, because it copies the adapter from
 * the view.
 */
package xyz.fenverio.lolita.business.guest.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.google.gson.Gson;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.Collections;
import xyz.fenverio.lolita.framework.base.beans.AvatarBean;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.adapter.GuestRecyclerAdapter;
import xyz.fenverio.lolita.business.guest.viewproxy.GuestRecyclerViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;

public class GuestRecyclerPresenter extends BasePresenter<GuestRecyclerViewProxy> implements
        IEventListener {
    public boolean isShowName;
    public boolean isSlidingDown;
    public GuestRecyclerAdapter mAdapter;
    public GuestRecyclerClickPresenter mClickPresenter;

    public GuestRefreshPresenter mRefreshPresenter;
    /**
     * Feed the screen was opened from, or null. GuestRefreshPresenter swaps this instance into
     * fetched lists, and a matching detail result replaces it.
     */
    public Feed mFeed;

    private String mUserId;

    /**
     * Filled in by GuestProfileInfoCallback from the profile response, falling back to the opening
     * feed's author name.
     */
    public String mUserName;

    public GuestRecyclerPresenter(GuestRecyclerViewProxy attachToView, String userId) {
        super(attachToView);
        mUserId = userId;
        mClickPresenter = new GuestRecyclerClickPresenter(this);
    }

    public GuestRecyclerPresenter(GuestRecyclerViewProxy attachToView, Feed feed) {
        super(attachToView);
        mFeed = feed;
        mUserId = feed.getUser().getId();
        mClickPresenter = new GuestRecyclerClickPresenter(this, mFeed);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every later diff goes through this adapter, so it and the click presenter must receive
        // it before any callback runs.
        mAdapter = mView.mAdapter;
        mClickPresenter.mAdapter = mAdapter;
        // Paired with the unRegister in onDestroy; events that arrive between the two change the
        // header like count.
        EventPublish.register("EVENT_GUEST_PROFILE_REFRESH_USER_LIKE_INFO", this);
        ProfileBean.ProfileInfo profileInfo = new ProfileBean.ProfileInfo();
        profileInfo.setUserId(mUserId);
        if (mFeed != null) {
            profileInfo.setFollowing(mFeed.getUser().isFollowing());
            profileInfo.setName(mFeed.getUser().getName());
            AvatarBean head = new AvatarBean();
            head.url = mFeed.getUser().getHead();
            profileInfo.setHead(Collections.singletonList(head));
        }
        // Marked as placeholder until the fetched profile replaces this header row.
        profileInfo.setPlaceHoldInfo(true);
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffHeaderAndUpdate(mAdapter, Collections.singletonList(profileInfo))
                .dispatchUpdatesToAdapter();
        FeedPlayerManager.getInstance().isAutoPlay = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_GUEST_PROFILE_REFRESH_USER_LIKE_INFO", this);
    }

    /**
     * Replaces the footer data with a single false entry, run after each load-more attempt whether
     * it succeeds or fails.
     */
    final void updateFooter() {
        List<Boolean> data = new ArrayList<>();
        data.add(false);
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffFooterAndUpdate(mAdapter, data)
                .dispatchUpdatesToAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from request codes 1000 or 1010 are handled, and only with RESULT_OK (-1)
        // and a non-null Intent. Any exception below, including a failed parse or an index out of
        // range, is caught and printed.
        if ((requestCode == 1000 || requestCode == 1010) && resultCode == Activity.RESULT_OK && data != null) {
            try {
                //反序列化
                String feedString = data.getStringExtra("RESULT_EXTRA_KEY_FEED");
                Feed currentFeed = new Gson().fromJson(feedString, Feed.class);
                int currentFeedIndex = data.getIntExtra("RESULT_EXTRA_KEY_FEED_INDEX", -1);
                // Without an index the old feed can't be located, so nothing changes, not even the
                // like count.
                if (currentFeedIndex == -1) {
                    return;
                }
                // The index is a layout position, used directly with findViewByPosition below. The
                // inner list sits one lower because the header row comes first.
                Feed feed = (Feed) mAdapter.getInnerItemDataList().get(currentFeedIndex - 1);
                if (!currentFeed.contentEquals(feed) && currentFeed.getCount().likeCount != feed.getCount().likeCount) {
                    ProfileBean.ProfileInfo info =
                            (ProfileBean.ProfileInfo) mAdapter.getHeaderDataList().get(0);
                    // A Gson round trip copies the header item, so the diff compares a new object
                    // and the old one stays unchanged.
                    ProfileBean.ProfileInfo profileInfo =
                            new Gson().fromJson(new Gson().toJson(info), ProfileBean.ProfileInfo.class);
                    // Adds the feed's like change to the user total. For example, a total of 10
                    // with the old feed at 3 likes and the returned one at 4 becomes 10 + 4 - 3 =
                    // 11.
                    profileInfo.setLikeCount(profileInfo.getLikeCount() + currentFeed.getCount().likeCount - feed.getCount().likeCount);
                    KwaiDiffUtil.Instance.newIns()
                            .calculateDiffHeaderAndUpdate(mAdapter, Collections.singletonList(profileInfo))
                            .dispatchUpdatesToAdapter();
                }
                int tabId = data.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0);
                // Removal and replacement only apply when the result's tab id equals the -9999
                // marker. Any other tab id stops here, after the like update.
                if (tabId != -9999) {
                    return;
                }
                boolean deleteFeed = data.getBooleanExtra("RESULT_EXTRA_KEY_DELETE_FLAG", false);
                if (deleteFeed) {
                    // Releasing the shared player keeps a deleted video from holding it.
                    if (currentFeed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                        FeedPlayerManager.getInstance().releasePlayer();
                    }
                    List<Feed> feeds = mAdapter.getInnerItemDataListBeNewone();
                    if (feeds != null) {
                        // Removal depends on Feed equality with the parsed copy, not on identity.
                        feeds.remove(currentFeed);
                        KwaiDiffUtil.Instance.newIns()
                                .calculateDiffInnerItemAndUpdate(mAdapter, feeds)
                                .dispatchUpdatesToAdapter();
                    }
                } else {
                    if (currentFeed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                        // Reattaches the shared player to the returning video's view if that row
                        // is still laid out. A null view or a missing player view skips this.
                        View child = mView.getAndroidView().getLayoutManager().findViewByPosition(currentFeedIndex);
                        if (child != null) {
                            KwaiPlayerView feedPlayerView = child.findViewById(R.id.feed_item_video_view);
                            if (feedPlayerView != null) {
                                FeedPlayerManager.getInstance().bindSurface(feedPlayerView, true);
                            }
                        }
                    }
                    List<Feed> feeds = mAdapter.getInnerItemDataListBeNewone();
                    // Replaces the item in place at the same index so its order is kept; if the
                    // feed isn't found, the list is left alone.
                    int index = feeds.indexOf(currentFeed);
                    if (index != -1) {
                        feeds.remove(index);
                        feeds.add(index, currentFeed);
                        KwaiDiffUtil.Instance.newIns()
                                .calculateDiffInnerItemAndUpdate(mAdapter, feeds)
                                .dispatchUpdatesToAdapter();
                    }
                    // Keeps the opening feed in step with the edited copy, so later fetches swap
                    // in the updated instance.
                    if (mFeed != null && mFeed.getPhoto().photoId.equals(currentFeed.getPhoto().photoId)) {
                        mFeed = currentFeed;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onEvent(String type, Object data) {
        if ("EVENT_GUEST_PROFILE_REFRESH_USER_LIKE_INFO".equalsIgnoreCase(type)) {
            // The event payload must be an Integer delta; another type throws ClassCastException
            // from this cast.
            int deltaValue = (int) data;
            ProfileBean.ProfileInfo info =
                    (ProfileBean.ProfileInfo) mAdapter.getHeaderDataList().get(0);
            ProfileBean.ProfileInfo profileInfo =
                    new Gson().fromJson(new Gson().toJson(info), ProfileBean.ProfileInfo.class);
            profileInfo.setLikeCount(profileInfo.getLikeCount() + deltaValue);
            KwaiDiffUtil.Instance.newIns()
                    .calculateDiffHeaderAndUpdate(mAdapter, Collections.singletonList(profileInfo))
                    .dispatchUpdatesToAdapter();
        }
        // Returns false whether or not the type matched.
        return false;
    }
}
