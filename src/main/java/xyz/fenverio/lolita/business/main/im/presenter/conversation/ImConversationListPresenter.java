/*
 * Keeps the conversation list adapter in step with new data and hands refreshing to a separate
 * ImConversationRefreshPresenter. That presenter must be assigned to the public field before
 * onResume or setRefreshEnabled runs. Each resume calls refreshConversations(false), and each update diffs the
 * new items into the adapter, then jumps to the top when the refresh view reports that its app bar
 * is visible.
 */
package xyz.fenverio.lolita.business.main.im.presenter.conversation;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.List;

import xyz.fenverio.lolita.business.main.im.model.ImConversationItem;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImConversationListViewProxy;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImConversationRefreshViewProxy;

public class ImConversationListPresenter extends BasePresenter<ImConversationListViewProxy> {

    public ImConversationRefreshPresenter mImConversationRefreshPresenter;

    public ImConversationListPresenter(ImConversationListViewProxy rootView) {
        super(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        mImConversationRefreshPresenter.refreshConversations(false);
    }

    // 更新会话列表
    public final void updateConversations(List<ImConversationItem> dataList) {
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffInnerItemAndUpdate(mView.mImConversationListAdapter, dataList)
                .dispatchUpdatesToAdapter();

        // The scroll comes after the diff is dispatched, so position 0 is already the updated
        // first conversation.
        if (((ImConversationRefreshViewProxy) mImConversationRefreshPresenter.getView()).isAppBarVisible) {
            mView.getAndroidView().scrollToPosition(0);
        }
    }

    public final void setRefreshEnabled(boolean enabled) {
        mImConversationRefreshPresenter.setRefreshEnabled(enabled);
    }
}
