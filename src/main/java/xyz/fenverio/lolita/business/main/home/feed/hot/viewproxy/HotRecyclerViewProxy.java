/*
 * The hot tab's list: a vertical KwaiRecyclerView over HotFeedAdapter. Scrolling near the end asks
 * the refresh presenter for the next page (the footer spinner shows until EVENT_ON_PREFETCH_DONE),
 * and a settled scroll auto-plays the first fully shown item.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.viewproxy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.hot.adapter.HotFeedAdapter;
import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.HotRecyclerPresenter;

/**
 * Each scroll frame updates the presenter's direction flag and may page, and each settled scroll
 * replays; both paths read mLayoutManager and mHotRecycleAdapter, so they only work after
 * initObjects has run.
 */
public class HotRecyclerViewProxy extends ViewProxy<HotRecyclerPresenter, KwaiRecyclerView> {
    /** Items left below the last shown one when the next page is asked for. */
    private static final int PRELOAD_DISTANCE = 2;
    /**
     * Null until initObjects; its inner item list, which leaves out the footer, is what loadMore
     * checks for emptiness and autoPlayCurrentItem uses as the upper bound for a playable
     * position.
     */
    public HotFeedAdapter mHotRecycleAdapter;
    private LinearLayoutManager mLayoutManager;

    public HotRecyclerViewProxy(BaseFragment fragment, int viewId) {
        super(fragment, viewId);
    }

    @Override
    public void initObjects() {
        mLayoutManager = new LinearLayoutManager(getContext());
        mView.setLayoutManager(mLayoutManager);
        // The adapter shares this proxy's presenter and is bound to the presenter's tab id, so
        // items of different tabs never mix in one list.
        mHotRecycleAdapter = new HotFeedAdapter(getContext(), mPresenter, mPresenter.mTabId);
        mView.setAdapter(mHotRecycleAdapter);
    }

    @Override
    public void setListener() {
        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Reacting only to IDLE plays once per settled scroll, not on every frame of a
                // drag or fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoPlayCurrentItem();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Written on every frame: a positive dy (the list moving toward its end) sets the
                // flag, and zero or negative dy clears it.
                mPresenter.isSlidingDown = dy > 0;
                // With 20 items the threshold is 20 - 1 - 2 = 17, so a downward scroll that shows
                // position 17 or later calls loadMore. It can call it on every later frame, so
                // whether a new request starts is up to mRefreshPresenter.loadMore().
                if (dy > 0 && mLayoutManager.findLastVisibleItemPosition()
                        >= mHotRecycleAdapter.getItemCount() - 1 - PRELOAD_DISTANCE) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // Because of short-circuiting, mRefreshPresenter.loadMore() runs only when a refresh
        // presenter exists and the list already has items. An empty list never pages, and a false
        // return ends here without logging or showing a footer.
        if (mPresenter.mRefreshPresenter == null || mHotRecycleAdapter.getInnerItemDataList().isEmpty()
                || !mPresenter.mRefreshPresenter.loadMore()) {
            return;
        }
        // Logged only after the refresh presenter has taken the load request.
        FeedStatsReporter.logPullUp(mPresenter.mTabId);
        List<Object> footer = new ArrayList<>();
        footer.add(Boolean.TRUE);
        // Deferred with post so the adapter is not changed inside the scroll callback. The diff
        // only adds or updates the footer entry, so the shown items stay in place.
        mView.post(() -> KwaiDiffUtil.Instance.newIns()
                .calculateDiffFooterAndUpdate(mHotRecycleAdapter, footer).dispatchUpdatesToAdapter());
    }

    public void finishRefreshing() {
        // With no refresh presenter there is no spinner to stop, so the call does nothing.
        if (mPresenter.mRefreshPresenter != null) {
            mPresenter.mRefreshPresenter.mView.setRefreshing(false);
        }
    }

    /** Plays the first fully shown item (the first shown one when none is fully shown). */
    public void autoPlayCurrentItem() {
        // Posted so the positions are read after any pending layout, for example right after a
        // page becomes selected.
        mView.post(() -> {
            int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = mLayoutManager.findFirstVisibleItemPosition();
            }
            // A position that is not an inner item is skipped; for example, with 10 items position
            // 10 can only be the footer.
            if (position != RecyclerView.NO_POSITION
                    && position < mHotRecycleAdapter.getInnerItemDataList().size()) {
                mPresenter.autoPlayItem(mView, position);
            }
        });
    }

    public void stopPlay() {
        // The player comes from the FeedPlayerManager singleton, so releasing it ends whatever
        // feed video it is playing.
        FeedPlayerManager.getInstance().releasePlayer();
    }

    /**
     * Becoming the shown page starts playback, and leaving it releases the player, so only the
     * selected tab plays.
     */
    public void onPageSelected() {
        autoPlayCurrentItem();
    }

    public void onPageUnselected() {
        stopPlay();
    }
}
