/*
 * Drives the IM recommended-users list: onCreate sets one header and starts the first fetch
 * through the paired ImRecommendRefreshPresenter, whose responses come back through
 * appendRecommendUsers and are diffed into the adapter. Scroll callbacks ask that presenter for
 * the next page and show or hide the loading footer from its answer. Item clicks open a guest
 * profile or, once the login check passes, a single chat.
 */
package xyz.fenverio.lolita.business.main.im.presenter.recommend;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.im.api.bean.ImUserBean;
import xyz.fenverio.lolita.business.main.im.api.bean.ImUserListBean;
import xyz.fenverio.lolita.business.main.im.logger.ImMessageEvents;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImRecommendListViewProxy;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;

/**
 * im 推荐列表 功能实现
 */

public class ImRecommendListPresenter extends BasePresenter<ImRecommendListViewProxy> {

  /**
   * Must be set before onCreate, which calls refresh on it without a null check.
   */
  public ImRecommendRefreshPresenter mImRecommendRefreshPresenter;

  public boolean isSlidingDown;

  public ImRecommendListPresenter(ImRecommendListViewProxy view) {
    super(view);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    //首次打开会自动后台拉取一次
    mImRecommendRefreshPresenter.refresh();
    // A one-element header list holding TRUE gives the adapter exactly one header entry.
    List<Boolean> imRecommendHeaderWrapperList = new ArrayList<>();
    imRecommendHeaderWrapperList.add(Boolean.TRUE);
    mView.mImRecommendListAdapter.setHeaderDataList(imRecommendHeaderWrapperList);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  // Loads more once the last visible item is within four items of the end
  public final void loadMoreWhenNearEnd(RecyclerView recyclerView, int newState) {
    // Nothing happens unless isSlidingDown is true, and all three scroll states are accepted, so a
    // list resting near the end also loads. With 20 items the check passes once the last visible
    // position reaches 16.
    if (isSlidingDown) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
      if (newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_DRAGGING
          || newState == RecyclerView.SCROLL_STATE_IDLE) {
        if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 4) {
          // loadMore returns false when a request is already running or the cursor says there is
          // no more, and the footer is then hidden.
          if (mImRecommendRefreshPresenter.loadMore()) {
            showLoadingFooter();
          } else {
            hideLoadingFooter();
          }
        }
      }
    }
  }

  public final void appendRecommendUsers(ImUserListBean imUserListBean) {
    // Results from both refresh and loadMore land here and are added after the items already
    // shown; the ids recorded below cover the whole combined list, not only the new page.
    List<ImUserBean> dataList = mView.mImRecommendListAdapter.getInnerItemDataListBeNewone();
    dataList.addAll(imUserListBean.getImUserBeanList());
    List<String> recoList = new ArrayList<>();
    for (ImUserBean imUserBean:dataList){
      recoList.add(imUserBean.getTarget());
    }
    ImMessageEvents.setRecoUserIds(recoList);
    KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mView.mImRecommendListAdapter, dataList)
        .dispatchUpdatesToAdapter();
  }

  protected final void showLoadingFooter() {
    List<Boolean> loadingWrapperList = new ArrayList<>();
    loadingWrapperList.add(Boolean.TRUE);
    // The footer data is a one-element list, and TRUE here versus FALSE in hideLoadingFooter is
    // the only difference between the two methods.
    KwaiDiffUtil.Instance.newIns().calculateDiffFooterAndUpdate(mView.mImRecommendListAdapter, loadingWrapperList)
        .dispatchUpdatesToAdapter();
  }

  protected final void hideLoadingFooter() {
    List<Boolean> loadingWrapperList = new ArrayList<>();
    loadingWrapperList.add(Boolean.FALSE);
    KwaiDiffUtil.Instance.newIns().calculateDiffFooterAndUpdate(mView.mImRecommendListAdapter, loadingWrapperList)
        .dispatchUpdatesToAdapter();
  }

  public final void openGuestProfile(String userId) {
    GuestProfileActivity.startWithUserId(getContext(), userId);
  }

  public final void openSingleChat(ImUserBean imUserBean) {
    // A user without a target id does nothing, not even the click report.
    if (imUserBean.getTarget() != null) {
      ImMessageEvents.reportMiddleRecoClick(imUserBean.getTarget());
      Map<String, String> params = new HashMap<>();
      params.put("targetId", imUserBean.getTarget());
      params.put("targetUserName", imUserBean.getName());
      // getHead must not be null; only its first image becomes the avatar, and an empty list
      // leaves the key out.
      if (!imUserBean.getHead().isEmpty()) {
        params.put("targetUserAvatar", imUserBean.getHead().get(0).url);
      }
      LoginHelper.LoginManager.getInstance();
      // If ensureLogin returns false the method stops here; the callback handed to it opens the
      // same page with the same params.
      if (!LoginHelper.ensureLogin(0, () -> openChatSingle(params))) {
        return;
      }
      // 去flutter单聊页
      KwaiFlutterActivity.start(getContext(), "chat_single", params);
    }
  }

  private void openChatSingle(Map<String, String> params) {
    KwaiFlutterActivity.start(getContext(), "chat_single", params);
  }

}
