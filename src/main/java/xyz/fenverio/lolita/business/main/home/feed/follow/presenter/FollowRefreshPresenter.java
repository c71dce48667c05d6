/*
 * Does the follow tab's fetches. A refresh asks for the first page of the followed users' works:
 * when there are works they go to FeedCache and EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE
 * is published, otherwise the recommended users go to FollowFeedCache and
 * EVENT_REQUEST_USER_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE is (a failure publishes null under the
 * current kind). loadMore asks for the next page by the cursor of the last one and publishes it
 * with EVENT_REQUEST_FEED_LOAD_MORE_DATA_TO_ADAPTER. A refresh then shows the no-data banner
 * (EVENT_FOLLOW_FEED_NO_DATA_VISIBLE) when no followed user has works, and hides it (_GONE) when
 * followed works came. Pager selection (keyed by position) refreshes
 * and tells the list presenter; EVENT_REQUEST_FEED_REFRESH<tab id> refreshes.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.presenter;

import android.os.Bundle;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.business.main.home.feed.follow.cache.FollowFeedCache;
import xyz.fenverio.lolita.business.main.home.feed.follow.data.FeedCache;
import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowRefreshViewProxy;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.net.NetErrorHelper;

public class FollowRefreshPresenter extends BasePresenter<FollowRefreshViewProxy> implements IEventListener {
    private static final String NO_MORE = "no_more";
    private int mTabPosition = -1;
    private int mTabID = -1;
    private final IFeedService mFeedService;
    private String mPcursor = NO_MORE;
    private boolean isFeedList = true;
    private ICancelFeature mRefreshCancel;
    private ICancelFeature mLoadMoreCancel;
    public FollowRecyclerPresenter mFollowRecyclerPresenter;

    public FollowRefreshPresenter(FollowRefreshViewProxy viewProxy, Bundle arguments) {
        super(viewProxy);
        if (arguments != null) {
            mTabPosition = arguments.getInt("HOME_FEED_FRAGMENT_INDEX");
            mTabID = arguments.getInt("HOME_FEED_TAB_ID");
        }
        mFeedService = ApiFactory.create(getContext(), IFeedService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventPublish.register("EVENT_ON_FEED_PAGER_SELECTED" + mTabPosition, this);
        EventPublish.register("EVENT_ON_FEED_PAGER_UNSELECTED" + mTabPosition, this);
        EventPublish.register("EVENT_REQUEST_FEED_REFRESH" + mTabID, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_ON_FEED_PAGER_SELECTED" + mTabPosition, this);
        EventPublish.unRegister("EVENT_ON_FEED_PAGER_UNSELECTED" + mTabPosition, this);
        EventPublish.unRegister("EVENT_REQUEST_FEED_REFRESH" + mTabID, this);
        cancel();
    }

    private void cancel() {
        if (mRefreshCancel != null) {
            mRefreshCancel.cancel();
        }
        if (mLoadMoreCancel != null) {
            mLoadMoreCancel.cancel();
        }
    }

    @Override
    public boolean onEvent(String key, Object data) {
        if (key.equals("EVENT_ON_FEED_PAGER_SELECTED" + mTabPosition)) {
            EventPublish.removeStick(key);
            mFollowRecyclerPresenter.onPageSelected();
            refresh();
        } else if (key.equals("EVENT_ON_FEED_PAGER_UNSELECTED" + mTabPosition)) {
            cancel();
            mFollowRecyclerPresenter.onPageUnselected();
        } else if (key.equals("EVENT_REQUEST_FEED_REFRESH" + mTabID)) {
            refresh();
        }
        return false;
    }

    public final void refresh() {
        if (mRefreshCancel != null) {
            return;
        }
        if (mLoadMoreCancel != null) {
            mLoadMoreCancel.cancel();
        }
        mView.setRefreshing(true);
        mRefreshCancel = mFeedService.fetchFollow("", new IRpcService.Callback<FeedListBean>() {
            @Override
            public void onSuccess(FeedListBean bean) {
                mPcursor = bean.getPcursor();
                EventPublish.publish("EVENT_ON_FEED_NETWORK_FINE" + mTabID);
                isFeedList = !bean.getFeeds().isEmpty() || bean.getUserFeeds().isEmpty();
                if (isFeedList) {
                    FeedCache.save(mTabID, bean.getFeeds());
                    EventPublish.publish("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabID, mTabID);
                } else {
                    FollowFeedCache.save(mTabID, bean.getUserFeeds());
                    EventPublish.publish("EVENT_REQUEST_USER_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabID, mTabID);
                }
                // After the lists have shown what they read from their caches (which answer on the
                // main thread): the no-data banner shows while no followed user has works.
                mView.mView.post(() -> EventPublish.publish(bean.getFeeds().isEmpty()
                        ? "EVENT_FOLLOW_FEED_NO_DATA_VISIBLE" : "EVENT_FOLLOW_FEED_NO_DATA_GONE"));
            }

            @Override
            public void onFailure(Exception e, FeedListBean bean) {
                if (!NetErrorHelper.isCanceled(e)) {
                    EventPublish.publish((isFeedList ? "EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE"
                            : "EVENT_REQUEST_USER_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE") + mTabID);
                    KwaiToast.error(getContext(), R.string.toast_net_error).show();
                }
            }

            @Override
            public void onComplete(boolean success) {
                mRefreshCancel = null;
                mView.setRefreshing(false);
            }
        });
    }

    /** False while a fetch runs or after the last page; true once the next page is asked for. */
    public final boolean loadMore() {
        if (mRefreshCancel != null || mLoadMoreCancel != null || !isFeedList || NO_MORE.equals(mPcursor)) {
            return false;
        }
        mLoadMoreCancel = mFeedService.fetchFollow(mPcursor, new IRpcService.Callback<FeedListBean>() {
            @Override
            public void onSuccess(FeedListBean bean) {
                mPcursor = bean.getPcursor();
                EventPublish.publish("EVENT_REQUEST_FEED_LOAD_MORE_DATA_TO_ADAPTER" + mTabID, bean.getFeeds());
            }

            @Override
            public void onFailure(Exception e, FeedListBean bean) {
                if (!NetErrorHelper.isCanceled(e)) {
                    KwaiToast.error(getContext(), R.string.toast_net_error).show();
                }
            }

            @Override
            public void onComplete(boolean success) {
                mLoadMoreCancel = null;
                EventPublish.publish("EVENT_ON_PREFETCH_DONE" + mTabID);
            }
        });
        return true;
    }
}
