/*
 * The follow tab shows one of two lists in the same recycler: the followed users' works
 * (FollowFeedAdapter) or, when there are none, the recommended users (FollowRecommendRecycleAdapter).
 * It builds both list presenters with their click presenters and adapters, and switches the
 * recycler's adapter on the refresh event of either kind (heard first, passed on).
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.presenter;

import android.os.Bundle;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;

import xyz.fenverio.lolita.business.main.home.feed.follow.feed.adapter.FollowFeedAdapter;
import xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter.FollowFeedRecyclerClickPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter.FollowFeedRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.recommend.adapters.FollowRecommendRecycleAdapter;
import xyz.fenverio.lolita.business.main.home.feed.follow.recommend.presenter.FollowRecommendRecyclerClickPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.recommend.presenter.FollowRecommendRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowRecyclerViewProxy;

/**
 * Owns both list adapters of one follow tab and decides which one the parent's recycler shows. The
 * parent's mAdapter field is kept equal to the recycler's adapter, so other code, such as the
 * footer update in FollowRecyclerViewProxy, always works on the list that is on screen.
 */
public class FollowSwitchListTypePresenter extends BasePresenter<FollowRecyclerViewProxy> {
    private final FollowRecyclerPresenter mParent;
    private final int mTabId;
    private final FollowFeedRecyclerPresenter mFeedPresenter;
    private final FollowFeedRecyclerClickPresenter mFeedClickPresenter;
    private final FollowRecommendRecyclerPresenter mRecommendPresenter;
    private final FollowRecommendRecyclerClickPresenter mRecommendClickPresenter;
    private FollowFeedAdapter mFeedAdapter;
    private FollowRecommendRecycleAdapter mRecommendAdapter;
    /**
     * True until the first event that picks the recommended list, which matches the feed adapter
     * set in onCreate.
     */
    private boolean mFeedListType = true;
    private final IEventListener mListener = (key, data) -> {
        // The event key alone picks the list and the event data is ignored. The feed refresh key
        // starts with EVENT_REQUEST_FEED_ and picks the works. EVENT_REQUEST_USER_FEED_... does
        // not match, because USER_ sits before FEED_, so it picks the recommended users.
        switchTo(key.startsWith("EVENT_REQUEST_FEED_"));
        return false;
    };

    public FollowSwitchListTypePresenter(FollowRecyclerPresenter parent, Bundle bundle) {
        super(parent);
        mParent = parent;
        // Without a bundle the tab id is -1, and a bundle lacking the key gives Bundle's default
        // of 0. Every child presenter and every event key below is tied to this id.
        mTabId = bundle != null ? bundle.getInt("HOME_FEED_TAB_ID") : -1;
        mFeedPresenter = new FollowFeedRecyclerPresenter(parent, mTabId);
        mFeedClickPresenter = new FollowFeedRecyclerClickPresenter(parent, mTabId);
        mRecommendPresenter = new FollowRecommendRecyclerPresenter(parent, mTabId);
        mRecommendClickPresenter = new FollowRecommendRecyclerClickPresenter(parent, mTabId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        super.onCreate();
        // Adapters are made here rather than in the constructor because they need getContext().
        // Each adapter is handed to both its click presenter and its list presenter, so all three
        // share one instance.
        mFeedAdapter = new FollowFeedAdapter(getContext(), mFeedClickPresenter, mTabId);
        mFeedClickPresenter.setAdapter(mFeedAdapter);
        mFeedPresenter.mAdapter = mFeedAdapter;
        mRecommendAdapter = new FollowRecommendRecycleAdapter(mRecommendClickPresenter);
        mRecommendClickPresenter.setAdapter(mRecommendAdapter);
        mRecommendPresenter.mAdapter = mRecommendAdapter;
        // The tab id suffix limits the listener to this tab's events, and both keys feed the same
        // listener.
        EventPublish.register("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId, mListener);
        EventPublish.register("EVENT_REQUEST_USER_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId, mListener);
        // The feed list is shown first, and the field is set alongside the recycler so the two
        // agree from the start.
        mParent.mView.mView.setAdapter(mFeedAdapter);
        mParent.mAdapter = mFeedAdapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The keys and the listener must match those registered in onCreate exactly, or the
        // listener stays registered after this presenter is gone.
        EventPublish.unRegister("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId, mListener);
        EventPublish.unRegister("EVENT_REQUEST_USER_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId, mListener);
    }

    private void switchTo(boolean feedList) {
        mFeedListType = feedList;
        KwaiRecyclerAdapter adapter = feedList ? mFeedAdapter : mRecommendAdapter;
        // setAdapter is skipped when the chosen adapter is already shown, so a repeated event of
        // the same kind does not reset the list. mFeedListType is still updated in that case.
        if (mParent.mView.mView.getAdapter() != adapter) {
            mParent.mView.mView.setAdapter(adapter);
            mParent.mAdapter = adapter;
        }
    }

    public boolean isFeedListType() {
        return mFeedListType;
    }
}
