/*
 * Sets up the guest profile post list as a vertical recycler with slowed scroll and fling, 8dp
 * item spacing and an adapter built from the presenter. One scroll listener drives two behaviours
 * through flags on GuestRecyclerPresenter. Scroll deltas set the direction and decide whether the
 * page title shows the user name. Scroll state changes trigger loading the next page near the list
 * end. That pagination reads and sets the loading flags and cursor on the presenter's
 * GuestRefreshPresenter. The listener is added in setListener and removed in onDestroy, so both
 * must run for it to be detached.
 */
package xyz.fenverio.lolita.business.guest.viewproxy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;
import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.guest.adapter.GuestRecyclerAdapter;
import xyz.fenverio.lolita.business.guest.decoration.SpacingItemDecoration;
import xyz.fenverio.lolita.business.guest.presenter.GuestRecyclerPresenter;
import xyz.fenverio.lolita.business.guest.presenter.GuestRefreshPresenter;
import xyz.fenverio.lolita.business.guest.presenter.GuestMoreFeedsCallback;
import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter;

public class GuestRecyclerViewProxy extends ViewProxy<GuestRecyclerPresenter, KwaiRecyclerView> {

    /**
     * Built in initObjects from the presenter; null until then.
     */
    public GuestRecyclerAdapter mAdapter;

    /**
     * Constructor.
     *
     * @param attachActivity attachActivity.
     * @param viewId         viewId.
     */
    public GuestRecyclerViewProxy(BaseActivity attachActivity, int viewId) {
        super(attachActivity, viewId);
    }

    @Override
    public void initObjects() {
        super.initObjects();

        KwaiLinearLayoutManager layoutManager =
                new KwaiLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Values below 1 appear to slow programmatic scrolls and flings on this list relative to
        // the widget's defaults.
        layoutManager.setScrollVectorSpeedRate(0.85f);
        mView.setFlingVectorSpeedRate(0.9f);
        mView.setLayoutManager(layoutManager);

        // Converts 8dp to whole pixels, truncating; at density 2.0 this gives 16px, at 2.75 it
        // gives 22px.
        int itemOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        mView.addItemDecoration(
                new SpacingItemDecoration(getContext(), itemOffset));

        mAdapter = new GuestRecyclerAdapter(mPresenter);
        mView.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        super.setListener();

        mView.addOnScrollListener(mOnScrollListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mView.removeOnScrollListener(mOnScrollListener);
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            GuestRecyclerPresenter presenter = mPresenter;
            // A zero dy, such as a purely horizontal or no-op scroll, counts as not sliding down
            // and so blocks pagination until the next downward move.
            if (dy > 0) {
                presenter.isSlidingDown = true;
            } else {
                presenter.isSlidingDown = false;
            }

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // Once the first item is no longer the first visible one, the title switches to the
            // user name. The isShowName guard publishes that only on the transition, not on every
            // scroll frame.
            if (firstVisibleItemPosition != 0) {
                if (!presenter.isShowName) {
                    EventPublish.publish("EVENT_GUEST_PROFILE_CHANGE_TITLE_CONTENT", presenter.mUserName);
                }
                presenter.isShowName = true;
            } else {
                // While the first item is at the top, an empty title is published on every scroll
                // callback; there is no guard here, unlike the name branch.
                EventPublish.publish("EVENT_GUEST_PROFILE_CHANGE_TITLE_CONTENT", "");
                presenter.isShowName = false;
            }
        }

        /**
         * Loads the next page when the list is scrolled down near its end.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            GuestRecyclerPresenter presenter = mPresenter;
            // The three states checked are all of RecyclerView's scroll states, so in practice
            // only the last observed scroll direction gates this block.
            if (presenter.isSlidingDown
                    && (newState == RecyclerView.SCROLL_STATE_DRAGGING
                    || newState == RecyclerView.SCROLL_STATE_SETTLING
                    || newState == RecyclerView.SCROLL_STATE_IDLE)) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int guestItemCount = layoutManager.getItemCount();
                // Trigger when within two items of the end, or at the last item for short lists.
                // With 10 items the threshold is 2 and loading starts once position 7 is visible.
                // With 2 items it is 0 and loading starts at position 1.
                final int triggerThreshold = 2 >= guestItemCount ? 0 : 2;
                if (lastVisibleItemPosition >= guestItemCount - 1 - triggerThreshold) {
                    GuestRefreshPresenter refreshPresenter = presenter.mRefreshPresenter;
                    boolean loadingMore = false;
                    // An empty cursor means there is no further page. The two flags keep this from
                    // overlapping a full reload or a load-more already in flight.
                    if (!TextUtils.isEmpty(refreshPresenter.mPcursor) && !refreshPresenter.isFeedLoading
                            && !refreshPresenter.isFeedLoadMore) {
                        // Set before the request so that later scroll-state callbacks during the
                        // fetch fail the check above and do not issue duplicate requests.
                        refreshPresenter.isFeedLoadMore = true;
                        KwaiEvent.getIns().legacy().clickEvent().type(9).urlPackagePage(4)
                                .elementPackageName("pull_up").elementPackageAction(801).log();
                        // Requests 20 posts after the current cursor, with the result handled by a
                        // callback bound to refreshPresenter.
                        refreshPresenter.mFeedService.fetchUserPosts(refreshPresenter.mUserId,
                                refreshPresenter.mPcursor, 20, new GuestMoreFeedsCallback(refreshPresenter));
                        loadingMore = true;
                    }
                    if (loadingMore) {
                        // Show the loading footer while the next page is fetched.
                        List<Object> extraFooter = new ArrayList<>();
                        // A one-element footer list holding TRUE is diffed against the presenter's
                        // adapter, so only the footer change is dispatched.
                        extraFooter.add(Boolean.TRUE);
                        KwaiDiffUtil.Instance.newIns()
                                .calculateDiffFooterAndUpdate(presenter.mAdapter, extraFooter)
                                .dispatchUpdatesToAdapter();

                        FeedStatsReporter.logPullUp(-9999);
                    }
                }
            }
        }
    };
}
