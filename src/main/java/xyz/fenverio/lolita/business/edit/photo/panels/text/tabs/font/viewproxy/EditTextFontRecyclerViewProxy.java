/*
 * Drives the font list. It builds the adapter and a vertical layout manager with adjusted scroll
 * and fling speeds, and it watches scrolling to trigger paging. onScrolled records in the
 * presenter whether the last move went downward. onScrollStateChanged reads that flag, together
 * with the loader's isLoading and isNoMoreData state, to decide when to append a load-more footer
 * and request the next page from mPcursor. The listener is added in setListener and removed in
 * onDestroy.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.adapter.EditTextFontAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontLoadMoreBean;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter.EditTextFontLoadDataPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter.EditTextFontPageCallback;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter.EditTextFontRecyclerPresenter;

public class EditTextFontRecyclerViewProxy extends ViewProxy<EditTextFontRecyclerPresenter, KwaiRecyclerView> {

    /**
     * Public so the scroll listener can reach it through presenter.mView; it is null until
     * initObjects runs, which the listener checks before diffing.
     */
    public EditTextFontAdapter mFontAdapter;

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            EditTextFontRecyclerPresenter presenter = EditTextFontRecyclerViewProxy.this.mPresenter;
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // These three states are all the states the check accepts, so the near-end test runs
            // on every scroll state change.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING
                    || newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The threshold is itemCount - 2 when there is more than one item. With 10 items,
                // paging triggers once the last fully visible position reaches 8. With a single
                // item, the threshold is 0.
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                // load more once the list is scrolled down close to its end
                if (lastVisiblePosition >= itemCount - 1 - (1 < itemCount ? 1 : 0)
                        && presenter.isSlidingToLast && !presenter.mLoadDataPresenter.isLoading
                        && !presenter.mLoadDataPresenter.isNoMoreData()) {
                    // A one-element list holding FontLoadMoreBean(true) is diffed into the adapter
                    // as the footer, so a loading row appears before the request goes out.
                    if (presenter.mView.mFontAdapter != null) {
                        List list = new ArrayList<>();
                        list.add(new FontLoadMoreBean(true));
                        KwaiDiffUtil.Instance.newIns()
                            .calculateDiffFooterAndUpdate(presenter.mView.mFontAdapter, list)
                            .dispatchUpdatesToAdapter();
                    }
                    EditTextFontLoadDataPresenter loadDataPresenter = presenter.mLoadDataPresenter;
                    // isLoading is set true before the fetch is issued, so later scroll events see
                    // a load in progress and skip both the footer and another request.
                    if (!loadDataPresenter.isLoading && !loadDataPresenter.isNoMoreData()) {
                        loadDataPresenter.isLoading = true;
                        // The next page starts from the loader's stored mPcursor, and the result
                        // is handed to an EditTextFontPageCallback built around the same
                        // loader.
                        loadDataPresenter.mFontService.fetchFontListMore(30, loadDataPresenter.mPcursor,
                            new EditTextFontPageCallback(loadDataPresenter));
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            EditTextFontRecyclerPresenter presenter = EditTextFontRecyclerViewProxy.this.mPresenter;
            // A positive dy means the content moved toward the end. A zero or upward delta clears
            // the flag, so the next state change does not page.
            if (dy > 0) {
                presenter.isSlidingToLast = true;
                return;
            }
            presenter.isSlidingToLast = false;
        }
    };

    public EditTextFontRecyclerViewProxy(BaseFragment fragment, int viewId) {
        super(fragment, viewId);
    }

    @Override
    public void initObjects() {
        mFontAdapter = new EditTextFontAdapter(mPresenter);
        mView.setAdapter(mFontAdapter);
        KwaiLinearLayoutManager linearLayoutManager =
            new KwaiLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // The scroll speed on the layout manager and the fling speed on the list are scaled by
        // separate factors.
        linearLayoutManager.setScrollVectorSpeedRate(0.85f);
        mView.setFlingVectorSpeedRate(0.9f);
        mView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void setListener() {
        mView.addOnScrollListener(mOnScrollListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops scroll events from reaching the presenter after the view is
        // destroyed.
        mView.removeOnScrollListener(mOnScrollListener);
    }
}
