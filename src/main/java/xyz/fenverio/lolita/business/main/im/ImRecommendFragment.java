/*
 * The recommendation variant of the message screen's content. initObjects builds a network error
 * presenter, a refresh presenter and a recommendation list presenter, then links the refresh and
 * list presenters to each other. It follows ImConversationFragment but has no conversation list.
 */
package xyz.fenverio.lolita.business.main.im;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.presenter.ImNetworkErrorPresenter;
import xyz.fenverio.lolita.business.main.im.presenter.recommend.ImRecommendListPresenter;
import xyz.fenverio.lolita.business.main.im.presenter.recommend.ImRecommendRefreshPresenter;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImNetworkErrorViewProxy;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImRecommendListViewProxy;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImRecommendRefreshViewProxy;

public final class ImRecommendFragment extends BaseFragment implements IBaseView {
    private ImRecommendListPresenter listPresenter;
    private ImRecommendRefreshPresenter refreshPresenter;

    @Override
    public final int getLayoutResId() {
        return R.layout.im_recommend_fragment_layout;
    }

    @Override
    public final void initObjects() {
        super.initObjects();
        ImNetworkErrorViewProxy imNetworkErrorViewProxy = new ImNetworkErrorViewProxy(this, R.id.im_network_error_container);
        // Built only for its constructor's effects; no reference is kept.
        new ImNetworkErrorPresenter(imNetworkErrorViewProxy);

        ImRecommendRefreshViewProxy imRecommendRefreshViewProxy = new ImRecommendRefreshViewProxy(this, R.id.im_recommend_refresh_layout);
        this.refreshPresenter = new ImRecommendRefreshPresenter(imRecommendRefreshViewProxy);

        ImRecommendListViewProxy imRecommendListViewProxy = new ImRecommendListViewProxy(this, R.id.im_recommend_recommend_list);
        this.listPresenter = new ImRecommendListPresenter(imRecommendListViewProxy);
        // The two-way link is set only after both presenters exist; until then each one's field is
        // unset.
        this.refreshPresenter.mImRecommendListPresenter = this.listPresenter;
        this.listPresenter.mImRecommendRefreshPresenter = this.refreshPresenter;
    }
}
