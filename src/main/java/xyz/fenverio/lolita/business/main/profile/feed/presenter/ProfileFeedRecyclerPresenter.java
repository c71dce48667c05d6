/*
 * Pages the signed-in user's own works into the works tab (newest first, 20 a page, cached
 * uploads merged into the first page) and reloads on EVENT_PROFILE_REFRESH.
 */
package xyz.fenverio.lolita.business.main.profile.feed.presenter;

import android.app.Activity;
import android.content.Intent;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.Gson;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.business.main.profile.feed.adapter.ProfileFeedAdapter;
import xyz.fenverio.lolita.business.main.profile.feed.apis.IProfileFeedService;
import xyz.fenverio.lolita.business.main.profile.feed.viewproxy.ProfileFeedRecyclerViewProxy;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.framework.net.ApiFactory;

/**
 * Loads the works list page by page through load. A generation counter makes replies from a
 * superseded refresh be dropped. The adapter is shared with the click presenter.
 */
public class ProfileFeedRecyclerPresenter extends BasePresenter<ProfileFeedRecyclerViewProxy>
        implements IEventListener {

    public final int mTabId;
    public final ProfileFeedClickPresenter mFeedClickPresenter;
    /**
     * The cursor starts as "", so loadMore does nothing until a loaded page supplies a non-empty
     * cursor.
     */
    public final Paging mRefreshPresenter = new Paging();
    public ProfileFeedAdapter mAdapter;
    public boolean isSlidingDown;
    private IProfileFeedService mFeedService;
    /**
     * Incremented by every first-page load. A reply whose captured value differs from it is
     * discarded.
     */
    private int mLoadGeneration;

    public ProfileFeedRecyclerPresenter(ProfileFeedRecyclerViewProxy view, int tabId) {
        super(view);
        mTabId = tabId;
        // The click presenter gets no adapter here. It receives the shared adapter in onCreate.
        mFeedClickPresenter = new ProfileFeedClickPresenter(this, tabId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The adapter is read from the view proxy here, so the proxy must have created it before
        // onCreate runs.
        mAdapter = mView.mProfileFeedRecycleAdapter;
        mFeedClickPresenter.mAdapter = mAdapter;
        mFeedService = ApiFactory.create(getContext(), IProfileFeedService.class);
        // Paired with the unRegister in onDestroy, so no refresh events reach this presenter after
        // it is destroyed.
        EventPublish.register("EVENT_PROFILE_REFRESH", this);
        load("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_PROFILE_REFRESH", this);
    }

    public void loadMore() {
        // This check prevents a second page request while one is in flight, and stops paging once
        // the cursor is empty.
        if (!mRefreshPresenter.loading && !mRefreshPresenter.isNoMoreData()) {
            load(mRefreshPresenter.pcursor);
        }
    }

    private void load(final String pcursor) {
        // When no user is logged in, nothing is requested, loading stays false and the list is
        // left as it is.
        if (!LoginHelper.Companion.getInstance().isLogin()) {
            return;
        }
        mRefreshPresenter.loading = true;
        // Worked example: a refresh raises the generation from 1 to 2. A page request started
        // under 1 that returns later sees 1 != 2 and is ignored. A loadMore reuses the current
        // generation, so any refresh started after it makes its reply stale.
        final int generation = pcursor.isEmpty() ? ++mLoadGeneration : mLoadGeneration;
        mFeedService.fetchUserPosts(LoginHelper.Companion.getInstance().getUserId(), pcursor, 20,
                new IRpcService.CallbackAdapter<FeedListBean>() {
                    @Override
                    public void onSuccess(FeedListBean bean) {
                        if (generation != mLoadGeneration) {
                            return;
                        }
                        mRefreshPresenter.loading = false;
                        boolean first = pcursor.isEmpty();
                        // A first page builds a new list that replaces everything shown. Later
                        // pages are appended to the adapter's current items.
                        List<Feed> items = first ? new ArrayList<>()
                                : mAdapter.getInnerItemDataListBeNewone();
                        // A null feed list counts as an empty page. The page is copied into a new
                        // list before any merge.
                        List<Feed> page = new ArrayList<>(bean.getFeeds() == null
                                ? new ArrayList<>() : bean.getFeeds());
                        if (first) {
                            // Cached uploads are merged only into the first page.
                            UploadCache.mergeCachedUploads(page);
                        }
                        items.addAll(page);
                        // A null cursor is stored as "", which isNoMoreData reads as the end of
                        // the list.
                        mRefreshPresenter.pcursor = bean.getPcursor() == null ? "" : bean.getPcursor();
                        KwaiDiffUtil.Instance.newIns()
                                .calculateDiffInnerItemAndUpdate(mAdapter, items)
                                .dispatchUpdatesToAdapter();
                        EventPublish.publish(items.isEmpty() ? "EVENT_PROFILE_FEED_NO_DATA_VISIBLE"
                                : "EVENT_PROFILE_FEED_NO_DATA_GONE");
                        EventPublish.publish("EVENT_PROFILE_REFRESH_USER_POST_INFO");
                    }

                    @Override
                    public void onFailure(Exception e, FeedListBean data) {
                        // A stale failure is ignored. A current failure clears loading, so the
                        // next loadMore retries with the same cursor.
                        if (generation != mLoadGeneration) {
                            return;
                        }
                        mRefreshPresenter.loading = false;
                    }
                });
    }

    /** The detail (1000) and full-screen (1010) pages return the work: deleted, or its new counts. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This handles only the 1000 and 1010 results with RESULT_OK and data, and only when the
        // returned tab id matches this tab. Tab id 0 is assumed when the extra is missing.
        if ((requestCode != 1000 && requestCode != 1010) || resultCode != Activity.RESULT_OK || data == null
                || data.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0) != mTabId) {
            return;
        }
        Feed feed = new Gson().fromJson(data.getStringExtra("RESULT_EXTRA_KEY_FEED"), Feed.class);
        List<Feed> items = mAdapter.getInnerItemDataListBeNewone();
        // The returned feed is a new object parsed from JSON, so the row is found through Feed's
        // equals. A work that is not in the list is ignored.
        int index = items.indexOf(feed);
        if (index < 0) {
            return;
        }
        if (data.getBooleanExtra("RESULT_EXTRA_KEY_DELETE_FLAG", false)) {
            items.remove(index);
            EventPublish.publish(items.isEmpty() ? "EVENT_PROFILE_FEED_NO_DATA_VISIBLE"
                    : "EVENT_PROFILE_FEED_NO_DATA_GONE");
            EventPublish.publish("EVENT_PROFILE_REFRESH_USER_INFO");
        } else {
            // Replacing the row with the returned copy lets the diff show updated counts.
            items.set(index, feed);
        }
        KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, items)
                .dispatchUpdatesToAdapter();
    }

    @Override
    public boolean onEvent(String category, Object parameter) {
        if ("EVENT_PROFILE_REFRESH".equals(category)) {
            load("");
        }
        return false;
    }

    /** The works list's paging state: the next cursor ("" once the server has no more). */
    public static class Paging {
        /**
         * Package-private, so the enclosing presenter reads and writes these fields directly.
         */
        String pcursor = "";
        boolean loading;

        public boolean isNoMoreData() {
            return pcursor.isEmpty();
        }
    }
}
