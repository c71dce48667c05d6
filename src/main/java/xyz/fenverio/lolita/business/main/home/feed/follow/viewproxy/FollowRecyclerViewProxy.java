/*
 * The follow tab's list (followed users' works, or the recommended users): a vertical
 * KwaiRecyclerView whose adapter FollowSwitchListTypePresenter sets. Scrolling near the end of the
 * works asks FollowRefreshPresenter for the next page by cursor, with the footer spinner shown
 * until EVENT_ON_PREFETCH_DONE.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.main.home.feed.base.decoration.SpaceItemDecoration;
import xyz.fenverio.lolita.business.main.home.feed.follow.feed.adapter.FollowFeedAdapter;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowRecyclerPresenter;

public class FollowRecyclerViewProxy extends ViewProxy<FollowRecyclerPresenter, KwaiRecyclerView> {
    private LinearLayoutManager mLayoutManager;

    public FollowRecyclerViewProxy(BaseFragment fragment, int viewId) {
        super(fragment, viewId);
    }

    @Override
    public void initObjects() {
        mLayoutManager = new LinearLayoutManager(getContext());
        mView.setLayoutManager(mLayoutManager);
        // The 8 dp spacing is converted to pixels and truncated, so density 2.0 gives 16 and
        // density 2.75 gives 22.
        mView.addItemDecoration(new SpaceItemDecoration(
                (int) (8 * getResources().getDisplayMetrics().density)));
    }

    @Override
    public void setListener() {
        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This is set on every scroll callback, so a scroll up or a dy of 0 marks it
                // false.
                mPresenter.isSlidingDown = dy > 0;
                RecyclerView.Adapter adapter = mView.getAdapter();
                // Only the works list pages, so the recommended adapter never triggers a load.
                // With 20 items the check passes once the last visible position reaches 17.
                // loadMore() is tested last, so it is called only near the end, and the footer
                // appears only when it returns true.
                if (dy > 0 && adapter != null && adapter instanceof FollowFeedAdapter
                        && mLayoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 3
                        && mPresenter.mFollowRefreshPresenter.loadMore()) {
                    // A one-item footer list holding TRUE is diffed into the presenter's adapter,
                    // which FollowSwitchListTypePresenter keeps equal to the recycler's adapter.
                    List<Object> footer = new ArrayList<>();
                    footer.add(Boolean.TRUE);
                    // The update is posted so the adapter change runs after the current scroll
                    // callback rather than inside it.
                    mView.post(() -> KwaiDiffUtil.Instance.newIns()
                            .calculateDiffFooterAndUpdate(mPresenter.mAdapter, footer)
                            .dispatchUpdatesToAdapter());
                }
            }
        });
    }

    /** Stops the refresh spinner; false: the caller redraws the list itself. */
    public boolean finishLoading() {
        // Hides the spinner through the refresh presenter's view and leaves the list itself
        // unchanged.
        mPresenter.mFollowRefreshPresenter.mView.setRefreshing(false);
        return false;
    }

    /**
     * Has the same effect and the same false result as finishLoading.
     */
    public boolean finishRefresh() {
        return finishLoading();
    }
}
