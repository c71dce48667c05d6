/*
 * Fetches the profile header and the first page of the user's feeds when created, pushing both
 * into the adapter owned by mPresenter. The profile request goes to GuestProfileInfoCallback.
 * loadFeeds drives the pull-to-refresh spinner and stores the paging cursor that
 * GuestMoreFeedsCallback also updates. mPresenter must be assigned before onCreate's requests
 * complete, because every success path dereferences it.
 */
package xyz.fenverio.lolita.business.guest.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.log.FeedEventLogger;
import xyz.fenverio.lolita.business.guest.viewproxy.GuestRefreshViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.business.main.profile.apis.IProfileService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.framework.image.ImagePrefetchManager;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.net.NetErrorHelper;

public class GuestRefreshPresenter extends BasePresenter<GuestRefreshViewProxy> {

    /**
     * Both services are created in onCreate, so loadFeeds must not be called before it.
     */
    private IProfileService mProfileService;
    public IFeedService mFeedService;
    ImagePrefetchManager mImagePrefetchManager = null;
    public String mUserId;
    public GuestRecyclerPresenter mPresenter;

    /**
     * Paging cursor from the last successful page; a refresh restarts from an empty cursor and
     * overwrites it.
     */
    public String mPcursor;

    /**
     * loadFeeds returns false when this is true; the load callbacks clear it in onComplete.
     */
    public boolean isFeedLoading;
    public boolean isFeedLoadMore;
    /**
     * Counts the first-page loads, so a load-more page asked for before the latest one is dropped.
     */
    int mLoadGeneration;

    Feed mFeed;

    public GuestRefreshPresenter(GuestRefreshViewProxy attachToView, String userId) {
        super(attachToView);
        mUserId = userId;
    }

    public GuestRefreshPresenter(GuestRefreshViewProxy attachToView, Feed feed) {
        super(attachToView);
        mFeed = feed;
        mUserId = feed.getUser().getId();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mProfileService = ApiFactory.create(getContext(), IProfileService.class);
        mFeedService = ApiFactory.create(getContext(), IFeedService.class);
        mImagePrefetchManager = new ImagePrefetchManager(getContext());
        // The profile and first-page requests run independently, so either may finish first.
        mProfileService.fetchProfileUserInfo(mUserId, new GuestProfileInfoCallback(this));
        loadFeeds();
    }

    /**
     * Returns true when a request was issued. The spinner is turned off in onComplete whatever the
     * outcome.
     */
    public final boolean loadFeeds() {
        if (isFeedLoading) {
            return false;
        }
        isFeedLoading = true;
        mLoadGeneration++;
        FeedEventLogger.logPullDownClick();
        mView.getAndroidView().setRefreshing(true);
        // Starts from an empty cursor with a page size of 20, so a refresh always reloads the
        // first page.
        mFeedService.fetchUserPosts(mUserId, "", 20, new IRpcService.Callback<FeedListBean>() {
            @Override
            public void onFailure(Exception result, FeedListBean data) {
                if (!NetErrorHelper.isNetworkError(result)) {
                    // A toast is shown only when NetErrorHelper reports that it did not handle the
                    // error.
                    KwaiToast.error(getContext(), R.string.toast_net_error).show();
                }
            }

            @Override
            public void onSuccess(FeedListBean data) {
                mImagePrefetchManager.prefetch(data.getFeeds());
                mPcursor = data.getPcursor();
                GuestRecyclerPresenter presenter = mPresenter;
                List<Feed> feedList = data.getFeeds();
                // Puts the opening feed instance at the matching position, so the list and
                // GuestRecyclerPresenter.mFeed share one object. Only the first match is swapped.
                if (presenter.mFeed != null) {
                    for (int i = 0; i < feedList.size(); i++) {
                        Feed element = feedList.get(i);
                        if (element.equals(presenter.mFeed)) {
                            feedList.remove(i);
                            feedList.add(i, presenter.mFeed);
                            break;
                        }
                    }
                }
                // Replaces all inner rows with this page, discarding rows loaded earlier.
                KwaiDiffUtil.Instance.newIns()
                        .calculateDiffInnerItemAndUpdate(presenter.mAdapter, feedList)
                        .dispatchUpdatesToAdapter();
            }

            @Override
            public void onComplete(boolean success) {
                isFeedLoading = false;
                mView.getAndroidView().setRefreshing(false);
            }
        });
        return true;
    }
}
