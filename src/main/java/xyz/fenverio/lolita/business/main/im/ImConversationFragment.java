/*
 * The conversation variant of the message screen's content. initObjects builds four view-proxy and
 * presenter pairs: network error, refresh, recommendation list and conversation list. It then
 * links the refresh presenter with both list presenters. The refresh presenter is the hub: it
 * holds both lists, and each list holds it back. The network error presenter stands alone and is
 * not kept.
 */
package xyz.fenverio.lolita.business.main.im;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.presenter.ImNetworkErrorPresenter;
import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationListPresenter;
import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationRecommendPresenter;
import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationRefreshPresenter;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImConversationListViewProxy;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImConversationRecommendViewProxy;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImConversationRefreshViewProxy;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImNetworkErrorViewProxy;

public final class ImConversationFragment extends BaseFragment implements IBaseView {
    /**
     * Held in fields so that the presenters linked below stay reachable from the fragment.
     */
    private ImConversationListPresenter listPresenter;
    private ImConversationRefreshPresenter refreshPresenter;
    private ImConversationRecommendPresenter recommendPresenter;

    @Override
    public final int getLayoutResId() {
        return R.layout.im_conversation_fragment_layout;
    }

    @Override
    public final void initObjects() {
        super.initObjects();
        ImNetworkErrorViewProxy imNetworkErrorViewProxy = new ImNetworkErrorViewProxy(this, R.id.im_network_error_container);
        new ImNetworkErrorPresenter(imNetworkErrorViewProxy);

        ImConversationRefreshViewProxy imConversationRefreshViewProxy = new ImConversationRefreshViewProxy(this, R.id.im_conversation_refresh_layout);
        // The refresh presenter is built before both list presenters, because each list presenter
        // is handed this reference as soon as it exists.
        this.refreshPresenter = new ImConversationRefreshPresenter(imConversationRefreshViewProxy);

        ImConversationRecommendViewProxy imConversationRecommendViewProxy = new ImConversationRecommendViewProxy(this, R.id.im_conversation_recommend_list);
        this.recommendPresenter = new ImConversationRecommendPresenter(imConversationRecommendViewProxy);
        // The link runs both ways. If either assignment is dropped, that presenter's field stays
        // unset.
        this.recommendPresenter.mImConversationRefreshPresenter = this.refreshPresenter;
        this.refreshPresenter.mImConversationRecommendPresenter = this.recommendPresenter;

        ImConversationListViewProxy imConversationListViewProxy = new ImConversationListViewProxy(this, R.id.im_conversation_list);
        this.listPresenter = new ImConversationListPresenter(imConversationListViewProxy);
        this.listPresenter.mImConversationRefreshPresenter = this.refreshPresenter;
        // This is the same two-way link as for the recommendation presenter, and it is done only
        // after the list presenter has been built.
        this.refreshPresenter.mImConversationListPresenter = this.listPresenter;
    }
}
