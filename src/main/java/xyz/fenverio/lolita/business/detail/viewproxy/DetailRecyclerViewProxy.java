/*
 * Drives the comment list. initObjects builds a vertical layout manager and a CommentAdapter bound
 * to the presenter, and initData attaches both to the list. A scroll listener registered in
 * setListener forwards scroll events to the presenter's optional listener and loads the next page
 * of comments near the end of the list. Paging state (isSlidingToLast, isFetching,
 * mLastCommentsBean) lives on the presenter and is shared with the fetch callbacks. scrollAppBarBy
 * moves the app bar and the list together by a pixel offset.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewParent;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.detail.topbar.CommentAdapter;
import xyz.fenverio.lolita.business.detail.presenter.DetailRecyclerPresenter;
import xyz.fenverio.lolita.business.detail.presenter.DetailMoreCommentsCallback;

public class DetailRecyclerViewProxy extends ViewProxy<DetailRecyclerPresenter, KwaiRecyclerView> {
    public CommentAdapter mAdapter;
    public KwaiLinearLayoutManager mLinearLayoutManager;
    /**
     * Held in a field so the same instance can be removed again in onDestroy.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            DetailRecyclerPresenter detailRecyclerPresenter = (DetailRecyclerPresenter) DetailRecyclerViewProxy.this.mPresenter;
            if (detailRecyclerPresenter.mRecyclerListener != null) {
                detailRecyclerPresenter.mRecyclerListener.onScrollStateChanged(recyclerView, newState);
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // 0, 1 and 2 are RecyclerView's idle, dragging and settling states, so every state
            // change is checked.
            if (newState == 1 || newState == 2 || newState == 0) {
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                // Lists longer than three items start loading three items before the end. For
                // example, with 20 items a fetch can start once item 16 is completely visible,
                // while a 3-item list waits for item 2. When nothing is completely visible the
                // position is -1, so a non-empty list starts no load.
                int visibleThreshold = itemCount > 3 ? 3 : 0;
                // A page is requested only when all of these hold: the last scroll moved downward,
                // no fetch is in flight, a previous page exists, and its cursor is not no_more.
                // The first page must therefore be loaded elsewhere before paging can begin.
                if (lastVisibleItem >= (itemCount - 1) - visibleThreshold && detailRecyclerPresenter.isSlidingToLast && !detailRecyclerPresenter.isFetching && detailRecyclerPresenter.mLastCommentsBean != null && !"no_more".equals(detailRecyclerPresenter.mLastCommentsBean.getPcursor())) {
                    Map<String, String> params = new HashMap();
                    params.put("photo_id", detailRecyclerPresenter.mFeed.getPhoto().photoId);
                    // Each page asks for 20 comments, continuing from the previous response's
                    // cursor.
                    params.put("count", "20");
                    if (detailRecyclerPresenter.mLastCommentsBean != null) {
                        params.put("pcursor", detailRecyclerPresenter.mLastCommentsBean.getPcursor());
                    }
                    // Set before the request so further scroll events cannot start a duplicate
                    // fetch; both callbacks clear it again.
                    detailRecyclerPresenter.isFetching = true;
                    detailRecyclerPresenter.showLoadingFooter();
                    // The returned handle replaces whatever was stored on the presenter before.
                    detailRecyclerPresenter.mICancelFeature = detailRecyclerPresenter.mCommentServices.fetchComments(params, new DetailMoreCommentsCallback(detailRecyclerPresenter));
                }
            }
        }

        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            DetailRecyclerPresenter detailRecyclerPresenter = (DetailRecyclerPresenter) DetailRecyclerViewProxy.this.mPresenter;
            if (detailRecyclerPresenter.mRecyclerListener != null) {
                detailRecyclerPresenter.mRecyclerListener.onScrolled(recyclerView, dx, dy);
            }
            // Only a positive dy counts as moving down. A zero or upward delta clears the flag,
            // which blocks paging on the next state change.
            if (dy > 0) {
                detailRecyclerPresenter.isSlidingToLast = true;
            } else {
                detailRecyclerPresenter.isSlidingToLast = false;
            }
        }
    };

    public DetailRecyclerViewProxy(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    public void initObjects() {
        Context context = getContext();
        // Orientation 1 is vertical, and false means the list is not reversed.
        this.mLinearLayoutManager = new KwaiLinearLayoutManager(context, 1, false);
        this.mLinearLayoutManager.setScrollVectorSpeedRate(0.85f);
        this.mView.setFlingVectorSpeedRate(0.9f);
        getContext();
        // The adapter is given the presenter, so mPresenter must be set before initObjects runs.
        this.mAdapter = new CommentAdapter(this.mPresenter);
    }

    public void initData() {
        RecyclerView.ItemAnimator animator = this.mView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        this.mView.setLayoutManager(this.mLinearLayoutManager);
        this.mView.setAdapter(this.mAdapter);
    }

    public void setListener() {
        this.mView.addOnScrollListener(this.mOnScrollListener);
    }

    public void onDestroy() {
        super.onDestroy();
        this.mView.removeOnScrollListener(this.mOnScrollListener);
    }

    /**
     * Walks up the parent chain to the nearest CoordinatorLayout ancestor, returning null when the
     * list is not inside one.
     */
    private CoordinatorLayout findCoordinatorLayout() {
        ViewParent parent = this.mView.getParent();
        while (parent != null) {
            if (parent instanceof CoordinatorLayout) {
                return (CoordinatorLayout) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Checks only direct children and returns the first AppBarLayout, or null.
     */
    private static AppBarLayout findAppBarLayout(CoordinatorLayout coordinatorLayout) {
        for (int i = 0; i < coordinatorLayout.getChildCount(); i++) {
            View view = coordinatorLayout.getChildAt(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        return null;
    }

    /**
     * Scrolls the app bar and the list as one non-touch nested scroll, and does nothing when
     * either ancestor is missing. The coordinator's behaviours first consume what they can of the
     * vertical offset, then the list scrolls by the remainder. For example, an offset of 100 with
     * 60 consumed scrolls the list by 40.
     */
    public final void scrollAppBarBy(int offset) {
        CoordinatorLayout coordinatorLayout = findCoordinatorLayout();
        if (coordinatorLayout != null) {
            AppBarLayout appBarLayout = findAppBarLayout(coordinatorLayout);
            if (appBarLayout != null) {
                // Axis 2 is vertical and type 1 is the non-touch type; the same type goes to the
                // pre-scroll and to stopNestedScroll so the session is closed.
                this.mView.startNestedScroll(2, 1);
                // The coordinator writes the x and y amounts it used into consumed[0] and
                // consumed[1].
                int[] consumed = new int[2];
                coordinatorLayout.onNestedPreScroll(appBarLayout, 0, offset, consumed, 1);
                int unconsumedX = 0 - consumed[0];
                int unconsumedY = offset - consumed[1];
                this.mView.scrollBy(unconsumedX, unconsumedY);
                this.mView.stopNestedScroll(1);
            }
        }
    }
}
