/*
 * Sets up the horizontal recommendation strip on the conversation screen and forwards its
 * scrolling to the presenter. initData hands the custom recycler view the presenter's refresh
 * presenter, so touches on the strip can switch pull-to-refresh off. It then attaches the
 * decoration, layout manager and adapter. The scroll listener reports scroll state changes to the
 * presenter and keeps its two direction flags up to date.
 */
package xyz.fenverio.lolita.business.main.im.viewproxy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import xyz.fenverio.lolita.business.main.im.adapter.ImConversationRecommendAdapter;
import xyz.fenverio.lolita.business.main.im.decoration.ImConversationRecommendItemDecoration;
import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationRecommendPresenter;
import xyz.fenverio.lolita.business.main.im.view.ImConversationRecommendRecyclerView;

public class ImConversationRecommendViewProxy extends
        ViewProxy<ImConversationRecommendPresenter, ImConversationRecommendRecyclerView> {
    public ImConversationRecommendAdapter mImConversationRecommendAdapter;
    private KwaiLinearLayoutManager mKwaiLinearLayoutManager;
    /**
     * Registered only in setListener, so the presenter's direction flags are not updated before
     * that.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            ((ImConversationRecommendPresenter) ImConversationRecommendViewProxy.this.mPresenter).onRecommendScrolled(recyclerView, newState);
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            ImConversationRecommendPresenter imConversationRecommendPresenter =
                    (ImConversationRecommendPresenter) ImConversationRecommendViewProxy.this.mPresenter;
            // Direction comes from dx alone. dx 12 or dx 0 marks sliding right, and dx -8 marks
            // sliding left. The two flags are always set opposite each other, so exactly one is
            // true after any scroll callback.
            if (dx >= 0) {
                imConversationRecommendPresenter.isSlidingRight = true;
                imConversationRecommendPresenter.isSlidingLeft = false;
                return;
            }
            imConversationRecommendPresenter.isSlidingLeft = true;
            imConversationRecommendPresenter.isSlidingRight = false;
        }
    };

    public ImConversationRecommendViewProxy(BaseFragment baseFragment, int viewId) {
        super(baseFragment, viewId);
    }

    @Override
    public void initData() {
        // After the base setup, the recycler view receives the refresh presenter. It must be set
        // before the first touch, since dispatchTouchEvent calls it on every down, up and move.
        super.initData();
        ((ImConversationRecommendRecyclerView) this.mView).setImConversationRefreshPresenter(
                ((ImConversationRecommendPresenter) this.mPresenter).mImConversationRefreshPresenter);
        this.mKwaiLinearLayoutManager = new KwaiLinearLayoutManager(getContext());
        this.mImConversationRecommendAdapter = new ImConversationRecommendAdapter(
                (ImConversationRecommendPresenter) this.mPresenter);
        this.mKwaiLinearLayoutManager.setScrollHorizontalSpeedRate(0.85f);
        // The horizontal layout matches the dx-based direction tracking in the scroll listener.
        this.mKwaiLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.mView.addItemDecoration(new ImConversationRecommendItemDecoration(getContext()));
        this.mView.setLayoutManager(this.mKwaiLinearLayoutManager);
        this.mView.setAdapter(this.mImConversationRecommendAdapter);
    }

    @Override
    public void setListener() {
        this.mView.addOnScrollListener(this.mOnScrollListener);
    }
}
