/*
 * Drives the conversation screen's swipe-refresh layout from two sources: the app bar's collapse
 * offset and the refresh gesture. Each offset change updates isAppBarVisible and switches the
 * presenter's swipe refresh. A pull asks the presenter to reload the conversations. findViews must
 * run before setListener, because the app bar is looked up there and used when the listeners are
 * added.
 */
package xyz.fenverio.lolita.business.main.im.viewproxy;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationRefreshPresenter;

public class ImConversationRefreshViewProxy extends
        ViewProxy<ImConversationRefreshPresenter, SwipeRefreshLayout> {
    /**
     * Starts true and is rewritten on every offset change. It becomes false only once the bar is
     * fully collapsed.
     */
    public boolean isAppBarVisible = true;
    private AppBarLayout mAppBarLayout;

    public ImConversationRefreshViewProxy(BaseFragment baseFragment, int viewId) {
        super(baseFragment, viewId);
    }

    @Override
    public void findViews() {
        super.findViews();
        this.mAppBarLayout = (AppBarLayout) findViewById(R.id.im_conversation_appbar_layout);
    }

    @Override
    public void setListener() {
        this.mAppBarLayout.addOnOffsetChangedListener(
                new AppBarLayout.OnOffsetChangedListener() {

                    @Override
                    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        ImConversationRefreshViewProxy.this.handleAppBarOffset(appBarLayout, verticalOffset);
                    }
                });
        this.mView.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public final void onRefresh() {
                        ImConversationRefreshViewProxy.this.refresh();
                    }
                });
    }

    private void handleAppBarOffset(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is zero when the bar is fully shown and becomes negative as it collapses.
        // With a total scroll range of 200, offset -200 means not visible, while -150 still counts
        // as visible.
        if (Math.abs(verticalOffset) >= this.mAppBarLayout.getTotalScrollRange()) {
            this.isAppBarVisible = false;
        } else {
            this.isAppBarVisible = true;
        }
        // pull-to-refresh only while the app bar is fully expanded
        if (verticalOffset >= 0) {
            ((ImConversationRefreshPresenter) this.mPresenter).setRefreshEnabled(true);
        } else {
            ((ImConversationRefreshPresenter) this.mPresenter).setRefreshEnabled(false);
        }
    }

    private void refresh() {
        ((ImConversationRefreshPresenter) this.mPresenter).reload();
    }

    /**
     * Lets callers show or stop the refresh spinner of the wrapped layout.
     */
    public final void setRefreshing(boolean refreshing) {
        this.mView.setRefreshing(refreshing);
    }
}
