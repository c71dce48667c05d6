/*
 * Wraps the sticker board's pull-to-refresh layout. A swipe is forwarded to the presenter's
 * onRefresh, and the presenter later calls setRefreshing to show or hide the spinner. The
 * indicator is drawn white on a black disc.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.viewproxy;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.presenter.StickerRefreshPresenter;

public class StickerRefreshViewProxy extends ViewProxy<StickerRefreshPresenter, SwipeRefreshLayout> {


    public StickerRefreshViewProxy(BaseFragment fragment, int rootRes) {
        super(fragment, rootRes);
    }

    @Override
    public void initData() {
        mView.setColorSchemeColors(Color.WHITE);
        mView.setProgressBackgroundColorSchemeColor(Color.BLACK);
    }

    @Override
    public void setListener() {
        // Every swipe goes through requestRefresh, so refresh handling stays with the presenter.
        mView.setOnRefreshListener(this::requestRefresh);
    }

    private void requestRefresh() {
        mPresenter.requestRefresh();
    }

    @Override
    public void findViews() {

    }

    @Override
    public void initObjects() {

    }

    /**
     * Pass false once loading ends to stop the spinner, and true to show it without a swipe.
     */
    public final void setRefreshing(boolean isRefreshing) {
        mView.setRefreshing(isRefreshing);
    }
}
