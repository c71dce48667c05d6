/*
 * Drives the list of recommended users shown with the conversations. On create it asks the shared
 * refresh presenter for recommendations and fills the adapter with five blank users. Fetched pages
 * arrive through appendRecommendUsers, which also hands the full id list to ImMessageEvents.
 * Scrolling to the end in the forward direction shows a load-more footer, and tapping a user logs
 * the click and opens a single chat, after login if needed. mImConversationRefreshPresenter must
 * be assigned before onCreate runs.
 */
package xyz.fenverio.lolita.business.main.im.presenter.conversation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.utils.RtlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.im.api.bean.ImUserBean;
import xyz.fenverio.lolita.business.main.im.api.bean.ImUserListBean;
import xyz.fenverio.lolita.business.main.im.logger.ImMessageEvents;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImConversationRecommendViewProxy;
import xyz.fenverio.lolita.framework.base.beans.AvatarBean;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;

public class ImConversationRecommendPresenter extends BasePresenter<ImConversationRecommendViewProxy> {

    public ImConversationRefreshPresenter mImConversationRefreshPresenter;
    /**
     * Never changed in this class; onRecommendScrolled reads isSlidingRight for left-to-right
     * locales and isSlidingLeft for right-to-left ones.
     */
    public boolean isSlidingRight = false;
    public boolean isSlidingLeft = false;

    public ImConversationRecommendPresenter(ImConversationRecommendViewProxy rootView) {
        super(rootView);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mImConversationRefreshPresenter.refreshRecommendList();

        List<ImUserBean> imTopUserList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            imTopUserList.add(new ImUserBean());
        }
        mView.mImConversationRecommendAdapter.setInnerItemDataList(imTopUserList);
    }

    public final void onRecommendScrolled(RecyclerView recyclerView, int newState) {
        if (RtlUtil.isRtlByLocale() ? isSlidingLeft : isSlidingRight) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The state check accepts dragging, settling and idle alike, so the footer depends on
            // reaching the last item while the refresh presenter allows more; for example, with 10
            // items a last visible index of 9 shows the footer but 8 does not.
            if ((newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_IDLE)
                    && manager.findLastVisibleItemPosition() >= (manager.getItemCount() - 1) && mImConversationRefreshPresenter.loadMoreRecommendList()) {
                showLoadMoreFooter();
            }
        }
    }

    public final void appendRecommendUsers(ImUserListBean imUserList) {
        // New users are added after the items already in the adapter, and ids are gathered from
        // the combined list, so the logged ids cover every item, not only this page.
        List<ImUserBean> dataList = mView.mImConversationRecommendAdapter.getInnerItemDataListBeNewone();
        dataList.addAll(imUserList.getImUserBeanList());
        List<String> userIds = new ArrayList<>();
        for (ImUserBean imUser : dataList) {
            userIds.add(imUser.getTarget());
        }
        ImMessageEvents.setRecoUserIds(userIds);
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffInnerItemAndUpdate(mView.mImConversationRecommendAdapter, dataList)
                .dispatchUpdatesToAdapter();
    }

    protected final void showLoadMoreFooter() {
        // The footer data is a single true entry, diffed into the adapter's footer list.
        List<Boolean> dataList = new ArrayList<>();
        dataList.add(true);
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffFooterAndUpdate(mView.mImConversationRecommendAdapter, dataList)
                .dispatchUpdatesToAdapter();
    }

    public final void openChat(ImUserBean imUserBean) {
        Map params = new HashMap();
        // Users without a target id are ignored entirely, so no click is logged and no chat params
        // are built.
        if (imUserBean.getTarget() != null) {
            ImMessageEvents.reportTopRecoClick(imUserBean.getTarget());
            params.put("targetId", imUserBean.getTarget());
            params.put("targetUserName", imUserBean.getName());
            // The avatar comes from the first head entry, cast to AvatarBean, and is left out when
            // the head list is empty.
            if (!imUserBean.getHead().isEmpty()) {
                params.put("targetUserAvatar", ((AvatarBean) imUserBean.getHead().get(0)).url);
            }
            LoginHelper.LoginManager.getInstance();
            // opens the chat right away when logged in, otherwise after login succeeds
            if (!LoginHelper.checkLogin(0, () -> openFlutterChat(params))) {
                // A false result means the login callback will open the chat later, so returning
                // here avoids opening it twice.
                return;
            }
            KwaiFlutterActivity.start(getContext(), "chat_single", params);
        }
    }

    /**
     * Runs as the login callback with the params map that was built before login.
     */
    private void openFlutterChat(Map params) {
        KwaiFlutterActivity.start(getContext(), "chat_single", params);
    }

}
