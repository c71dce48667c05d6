/*
 * Sets up the vertical recommendation list and feeds its scrolling back to the presenter. initData
 * builds the adapter around the presenter and attaches the decoration, layout manager and adapter.
 * setListener then adds the scroll listener, which forwards state changes and records whether the
 * last scroll moved downward.
 */
package xyz.fenverio.lolita.business.main.im.viewproxy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import xyz.fenverio.lolita.business.main.im.adapter.ImRecommendListAdapter;
import xyz.fenverio.lolita.business.main.im.decoration.ImRecommendListItemDecoration;
import xyz.fenverio.lolita.business.main.im.presenter.recommend.ImRecommendListPresenter;

public class ImRecommendListViewProxy extends
        ViewProxy<ImRecommendListPresenter, KwaiRecyclerView> {
    /**
     * Null until initData runs.
     */
    public ImRecommendListAdapter mImRecommendListAdapter;
    private KwaiLinearLayoutManager mKwaiLinearLayoutManager;
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            ((ImRecommendListPresenter) ImRecommendListViewProxy.this.mPresenter).loadMoreWhenNearEnd(recyclerView, newState);
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            ImRecommendListPresenter imRecommendListPresenter = (ImRecommendListPresenter) ImRecommendListViewProxy.this.mPresenter;
            // Only a positive dy counts as downward. dy 30 sets isSlidingDown to true, while dy 0
            // or -30 set it to false, so a callback with no vertical move clears the flag.
            if (dy > 0) {
                imRecommendListPresenter.isSlidingDown = true;
            } else {
                imRecommendListPresenter.isSlidingDown = false;
            }
        }
    };

    public ImRecommendListViewProxy(BaseFragment baseFragment, int viewId) {
        super(baseFragment, viewId);
    }

    @Override
    public void initData() {
        super.initData();
        this.mImRecommendListAdapter = new ImRecommendListAdapter((ImRecommendListPresenter) this.mPresenter);
        this.mKwaiLinearLayoutManager = new KwaiLinearLayoutManager(getContext());
        this.mKwaiLinearLayoutManager.setScrollHorizontalSpeedRate(0.85f);
        // The list is vertical, which is why the scroll listener only looks at dy.
        this.mKwaiLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The decoration is added before the layout manager and adapter, so it applies from the
        // first layout pass.
        this.mView.addItemDecoration(new ImRecommendListItemDecoration(getContext()));
        this.mView.setLayoutManager(this.mKwaiLinearLayoutManager);
        this.mView.setAdapter(this.mImRecommendListAdapter);
    }

    @Override
    public void setListener() {
        this.mView.addOnScrollListener(this.mOnScrollListener);
    }
}
